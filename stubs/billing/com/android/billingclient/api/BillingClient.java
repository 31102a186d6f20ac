/*
 * Stand-in for Play Billing's BillingClient (not served by the registries here). There is no store behind it:
 * every request answers BILLING_UNAVAILABLE, so no purchase ever succeeds.
 */
package com.android.billingclient.api;


import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class ProductType {
        public static final String SUBS = "subs";
    }

    private static final BillingResult UNAVAILABLE = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Calls back at once with BILLING_UNAVAILABLE, unlike Play Billing, which binds to the Play
     * Store service and reports setup later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(UNAVAILABLE);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        responseListener.onProductDetailsResponse(UNAVAILABLE, new ArrayList<>());
    }

    /**
     * Shows no purchase screen; the listener gets BILLING_UNAVAILABLE and null purchases at once.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(UNAVAILABLE, null);
        return UNAVAILABLE;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(UNAVAILABLE);
    }

    public static class Builder {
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
}
