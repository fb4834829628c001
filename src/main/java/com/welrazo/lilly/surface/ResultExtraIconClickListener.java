/*
 * Click listener that hands each click and its view to the result screen's extraIconClicked
 * handler.
 */
package com.welrazo.lilly.surface;

import android.view.View;

public final class ResultExtraIconClickListener implements View.OnClickListener {
    private final ResultActivity activity;

    public ResultExtraIconClickListener(ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.extraIconClicked(view);
    }
}
