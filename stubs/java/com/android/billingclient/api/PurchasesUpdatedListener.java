// Stand-in for Google Play Billing (com.android.billingclient:billing, SkuDetails-era API), which is not served here.
// Never called: no purchase flow ever starts.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
