/*
 * Click listener that forwards each click and the clicked view to the result screen's
 * onEditExtrasClicked handler.
 */
package com.welrazo.lilly.surface;

import android.view.View;

public final class ResultEditExtrasClickListener implements View.OnClickListener {
    private final ResultActivity activity;

    public ResultEditExtrasClickListener(ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onEditExtrasClicked(view);
    }
}
