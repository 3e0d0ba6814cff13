/* Stand-in for Play Billing's connection listener (com.android.billingclient.api), not the real library. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
