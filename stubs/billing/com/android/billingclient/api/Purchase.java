/*
 * Stand-in for Play Billing's Purchase (not served by the registries here). None is ever made.
 */
package com.android.billingclient.api;


public abstract class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public abstract int getPurchaseState();

    public abstract String getPurchaseToken();
}
