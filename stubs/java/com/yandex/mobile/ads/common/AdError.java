// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads), which is not served here.
// Error of a failed show; never produced, since no ad is ever loaded.
package com.yandex.mobile.ads.common;

public class AdError {
    private AdError() {
    }
}
