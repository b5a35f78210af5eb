// Stand-in for Google Play Billing (com.android.billingclient:billing, SkuDetails-era API), which is not served here.
// Product details; never produced, since no product is offered.
package com.android.billingclient.api;

public class SkuDetails {
    private SkuDetails() {
    }

    public String getSku() {
        return "";
    }
}
