package com.welrazo.lilly.surface;

import android.view.View;

/**
 * Click listener that hands buy button clicks to the waiter, which receives the clicked view.
 */
public final class _$$Lambda$PurchaseActivity$Waiter$g3gCpK_HgNSrK5_bOn5vxZnLxuU implements View.OnClickListener {
    private final PurchaseActivity.Waiter waiter;

    public _$$Lambda$PurchaseActivity$Waiter$g3gCpK_HgNSrK5_bOn5vxZnLxuU(PurchaseActivity.Waiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public final void onClick(View view) {
        this.waiter.onBuyClicked(view);
    }
}
