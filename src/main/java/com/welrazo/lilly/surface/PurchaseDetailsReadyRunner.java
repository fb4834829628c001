package com.welrazo.lilly.surface;

import android.widget.ImageView;

/**
 * Runnable that ends the waiting on the loader ImageView captured when it was built: the waiter
 * hides it and offers the product or an error.
 */
public final class PurchaseDetailsReadyRunner implements Runnable {
    private final PurchaseActivity.Waiter waiter;
    private final ImageView loader;

    public PurchaseDetailsReadyRunner(PurchaseActivity.Waiter waiter, ImageView loader) {
        this.waiter = waiter;
        this.loader = loader;
    }

    @Override
    public final void run() {
        this.waiter.onDetailsReady(this.loader);
    }
}
