// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads), which is not served here.
// A banner request; carries nothing.
package com.yandex.mobile.ads.common;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
