// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads), which is not served here.
// A reward; never produced, since no ad is ever shown.
package com.yandex.mobile.ads.rewarded;

public interface Reward {
}
