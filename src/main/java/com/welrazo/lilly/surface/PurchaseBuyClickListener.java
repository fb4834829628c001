package com.welrazo.lilly.surface;

import android.view.View;

/**
 * Click listener that hands buy button clicks to the waiter, which receives the clicked view.
 */
public final class PurchaseBuyClickListener implements View.OnClickListener {
    private final PurchaseActivity.Waiter waiter;

    public PurchaseBuyClickListener(PurchaseActivity.Waiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public final void onClick(View view) {
        this.waiter.onBuyClicked(view);
    }
}
