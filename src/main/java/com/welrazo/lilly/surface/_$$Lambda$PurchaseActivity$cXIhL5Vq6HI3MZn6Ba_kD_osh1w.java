package com.welrazo.lilly.surface;

import android.view.View;

/**
 * Click listener that sends back button clicks to the purchase screen.
 */
public final class _$$Lambda$PurchaseActivity$cXIhL5Vq6HI3MZn6Ba_kD_osh1w implements View.OnClickListener {
    private final PurchaseActivity activity;

    public _$$Lambda$PurchaseActivity$cXIhL5Vq6HI3MZn6Ba_kD_osh1w(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackClicked(view);
    }
}
