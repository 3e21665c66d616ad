/*
 * Stand-in for Google Play Billing's BillingClientStateListener: the connection's changes.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
