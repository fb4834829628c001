package com.welrazo.lilly.surface;

import android.widget.ImageView;

/**
 * Runnable that turns the captured loader icon one step further. Its angle lives in the captured
 * one-element array, held by reference, so each run goes on from the angle the last one left.
 */
public final class PurchaseLoaderRotator implements Runnable {
    private final int[] angle;
    private final ImageView loader;

    public PurchaseLoaderRotator(int[] angle, ImageView loader) {
        this.angle = angle;
        this.loader = loader;
    }

    @Override
    public final void run() {
        PurchaseActivity.Waiter.rotateLoader(this.angle, this.loader);
    }
}
