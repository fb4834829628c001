package com.welrazo.lilly.surface;

import android.widget.ImageView;

/**
 * Runnable that shows the animated icon on the one ImageView captured when it was built.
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
        this.waiter.showAnimatedIcon(this.icon);
    }
}
