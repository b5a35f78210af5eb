// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served here.
// Every load ends with one of these: no ad is ever filled.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
