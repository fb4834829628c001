package com.welrazo.lilly.surface;

import android.widget.ImageView;

/**
 * Runnable that turns the captured loader icon one step further. Its angle lives in the captured
 * one-element array, held by reference, so each run goes on from the angle the last one left.
 */
public final class _$$Lambda$PurchaseActivity$Waiter$tffKa_UvsQxazEtS0vHkQ_c5bmo implements Runnable {
    private final int[] frames;
    private final ImageView icon;

    public _$$Lambda$PurchaseActivity$Waiter$tffKa_UvsQxazEtS0vHkQ_c5bmo(int[] frames, ImageView icon) {
        this.frames = frames;
        this.icon = icon;
    }

    @Override
    public final void run() {
        PurchaseActivity.Waiter.rotateLoader(this.frames, this.icon);
    }
}
