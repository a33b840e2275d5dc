// Stand-in for Google Play Billing, which is not served here: only what GooglePayClass calls; it answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    protected final PurchasesUpdatedListener listener;

    protected BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /** Nobody pays the stand-in: the flow starts, and the buyer cancels it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Unlike Google Play Billing, which opens the purchase screen, this stub reports
        // USER_CANCELED with no purchases to the listener within this call, yet still returns OK.
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "no payment in the stand-in"), null);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        // Every consume fails with ITEM_NOT_OWNED, whatever the token.
        consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "no purchase held"), params.getPurchaseToken());
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>());
    }
}
