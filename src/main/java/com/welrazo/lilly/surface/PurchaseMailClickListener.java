/*
 * Click listener that forwards each click and its view to the purchase screen's sendMail method.
 */
package com.welrazo.lilly.surface;

import android.view.View;

public final class PurchaseMailClickListener implements View.OnClickListener {
    private final PurchaseActivity activity;

    public PurchaseMailClickListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.sendMail(view);
    }
}
