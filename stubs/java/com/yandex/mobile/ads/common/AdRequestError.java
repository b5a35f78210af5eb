// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads), which is not served here.
// No ad is ever filled: every load reports an AdRequestError with code 3, which the app shows as
// "ads switched off".
package com.yandex.mobile.ads.common;

public class AdRequestError {
    private final int code;

    public AdRequestError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
