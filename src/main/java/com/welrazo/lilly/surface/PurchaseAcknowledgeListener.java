/*
 * Billing client callback that forwards the result of acknowledging a purchase to the purchase
 * screen's onPurchaseAcknowledged method.
 */
package com.welrazo.lilly.surface;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public final class PurchaseAcknowledgeListener implements AcknowledgePurchaseResponseListener {
    private final PurchaseActivity activity;

    public PurchaseAcknowledgeListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        // The result is passed on unchanged; this listener does not inspect the response code
        // itself.
        this.activity.onPurchaseAcknowledged(result);
    }
}
