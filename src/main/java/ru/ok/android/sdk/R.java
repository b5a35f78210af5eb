package ru.ok.android.sdk;

public final class R {

    private R() {
    }

    public static final class id {

        public static final int web_view = 2131362710;

        private id() {
        }
    }

    public static final class layout {

        public static final int oksdk_webview_activity = 2131558603;

        private layout() {
        }
    }

    public static final class string {

        public static final int api_method_cant_be_empty = 2131886249;
        public static final int authorization_canceled = 2131886257;
        public static final int cancel = 2131886283;
        public static final int error_connect = 2131886338;
        public static final int error_failed_ssl_handshake = 2131886339;
        public static final int error_host_lookup = 2131886340;
        public static final int error_ssl_date_invalid = 2131886342;
        public static final int error_ssl_expired = 2131886343;
        public static final int error_ssl_id_mismatch = 2131886344;
        public static final int error_ssl_not_yet_valid = 2131886345;
        public static final int error_ssl_untrusted = 2131886346;
        public static final int error_timeout = 2131886347;
        public static final int error_unknown = 2131886348;
        public static final int invite_canceled = 2131886499;
        public static final int no_application_data = 2131886704;
        public static final int no_ok_application_installed = 2131886705;
        public static final int no_valid_token = 2131886706;
        public static final int posting_canceled = 2131886732;
        public static final int retry = 2131886753;
        public static final int suggest_canceled = 2131886798;

        private string() {
        }
    }
}
