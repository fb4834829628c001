package com.welrazo.lilly.surface;

import android.widget.ImageView;

/**
 * Runnable that ends the waiting on the loader ImageView captured when it was built: the waiter
 * hides it and offers the product or an error.
 */
public final class _$$Lambda$PurchaseActivity$Waiter$WaZJTwRhcpSZILwPNvXxwEVVUnQ implements Runnable {
    private final PurchaseActivity.Waiter waiter;
    private final ImageView icon;

    public _$$Lambda$PurchaseActivity$Waiter$WaZJTwRhcpSZILwPNvXxwEVVUnQ(PurchaseActivity.Waiter waiter, ImageView icon) {
        this.waiter = waiter;
        this.icon = icon;
    }

    @Override
    public final void run() {
        this.waiter.onDetailsReady(this.icon);
    }
}
