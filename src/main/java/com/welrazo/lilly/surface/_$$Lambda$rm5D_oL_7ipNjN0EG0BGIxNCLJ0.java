package com.welrazo.lilly.surface;

import android.view.View;

/**
 * Click listener that sends clicks to the home screen's extra icon handler.
 */
public final class _$$Lambda$rm5D_oL_7ipNjN0EG0BGIxNCLJ0 implements View.OnClickListener {
    private final HomeActivity activity;

    public _$$Lambda$rm5D_oL_7ipNjN0EG0BGIxNCLJ0(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.extraIconClicked(view);
    }
}
