package com.welrazo.lilly.surface;

/**
 * Runnable that tells the waiter that loading the product timed out, each time it is run.
 */
public final class PurchaseTimeoutRunner implements Runnable {
    private final PurchaseActivity.Waiter waiter;

    public PurchaseTimeoutRunner(PurchaseActivity.Waiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public final void run() {
        this.waiter.onTimeout();
    }
}
