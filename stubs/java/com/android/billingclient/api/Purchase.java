// Stand-in for Google Play Billing (com.android.billingclient:billing, SkuDetails-era API), which is not served here.
// A purchase; never produced, since nothing is ever bought.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private Purchase() {
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>();
    }

    public int getPurchaseState() {
        return PurchaseState.UNSPECIFIED_STATE;
    }

    public String getPurchaseToken() {
        return "";
    }

    public boolean isAcknowledged() {
        return false;
    }
}
