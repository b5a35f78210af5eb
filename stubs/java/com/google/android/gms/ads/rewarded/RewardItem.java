// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served here.
// A reward; never produced, since no ad is ever shown.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
