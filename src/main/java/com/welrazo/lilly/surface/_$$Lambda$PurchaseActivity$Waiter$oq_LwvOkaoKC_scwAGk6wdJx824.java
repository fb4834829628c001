package com.welrazo.lilly.surface;

/**
 * Runnable that tells the waiter that loading the product timed out, each time it is run.
 */
public final class _$$Lambda$PurchaseActivity$Waiter$oq_LwvOkaoKC_scwAGk6wdJx824 implements Runnable {
    private final PurchaseActivity.Waiter waiter;

    public _$$Lambda$PurchaseActivity$Waiter$oq_LwvOkaoKC_scwAGk6wdJx824(PurchaseActivity.Waiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public final void run() {
        this.waiter.onTimeout();
    }
}
