/*
 * Billing client callback that relays the result and product list of a SKU details query to the
 * purchase screen.
 */
package com.welrazo.lilly.surface;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public final class PurchaseSkuDetailsListener implements SkuDetailsResponseListener {
    private final PurchaseActivity activity;

    public PurchaseSkuDetailsListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult result, List list) {
        // The raw list is passed on as received, without any check on its contents.
        this.activity.onSkuDetailsResponse(result, list);
    }
}
