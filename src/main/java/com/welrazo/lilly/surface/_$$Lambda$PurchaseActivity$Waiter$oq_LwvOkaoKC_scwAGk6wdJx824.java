package com.welrazo.lilly.surface;

/**
 * Runnable that starts the waiter's animation each time it is run.
 */
public final class _$$Lambda$PurchaseActivity$Waiter$oq_LwvOkaoKC_scwAGk6wdJx824 implements Runnable {
    private final PurchaseActivity.Waiter waiter;

    public _$$Lambda$PurchaseActivity$Waiter$oq_LwvOkaoKC_scwAGk6wdJx824(PurchaseActivity.Waiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public final void run() {
        this.waiter.startAnimation();
    }
}
