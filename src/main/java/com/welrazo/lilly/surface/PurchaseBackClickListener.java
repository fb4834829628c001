package com.welrazo.lilly.surface;

import android.view.View;

/**
 * Click listener that sends back button clicks to the purchase screen.
 */
public final class PurchaseBackClickListener implements View.OnClickListener {
    private final PurchaseActivity activity;

    public PurchaseBackClickListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackClicked(view);
    }
}
