// Stand-in for Google Play Billing, which is not served here: only what GooglePayClass calls; it answers unpaid.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
