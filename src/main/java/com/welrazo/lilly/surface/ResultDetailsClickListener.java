/*
 * Click listener that passes each click, with its view, to the result screen's showDetails method.
 */
package com.welrazo.lilly.surface;

import android.view.View;

public final class ResultDetailsClickListener implements View.OnClickListener {
    private final ResultActivity activity;

    public ResultDetailsClickListener(ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showDetails(view);
    }
}
