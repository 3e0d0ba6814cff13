/* Stand-in for Play Billing's purchase query listener (com.android.billingclient.api), not the real library. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
