// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads), which is not served here.
// A full-screen ad request; carries nothing here.
package com.yandex.mobile.ads.common;

public class AdRequestConfiguration {
    private AdRequestConfiguration() {
    }

    public static class Builder {
        public Builder(String adUnitId) {
        }

        public AdRequestConfiguration build() {
            return new AdRequestConfiguration();
        }
    }
}
