package com.welrazo.lilly.surface;

import android.widget.ImageView;

/**
 * Runnable that animates the captured icon through the captured frame array. The array is held by
 * reference, so changes made to it later show up in the animation.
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
        PurchaseActivity.Waiter.animateIcon(this.frames, this.icon);
    }
}
