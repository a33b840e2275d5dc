// Stand-in for Google Play Billing, which is not served here: only what GooglePayClass calls; it answers unpaid.
package com.android.billingclient.api;

public final class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
