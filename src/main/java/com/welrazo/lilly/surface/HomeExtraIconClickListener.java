/*
 * Click listener that hands each click, with the clicked view, to the home screen's
 * extraIconClicked handler given at construction.
 */
package com.welrazo.lilly.surface;

import android.view.View;

public final class HomeExtraIconClickListener implements View.OnClickListener {
    private final HomeActivity activity;

    public HomeExtraIconClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.extraIconClicked(view);
    }
}
