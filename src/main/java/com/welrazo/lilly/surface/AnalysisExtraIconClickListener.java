/*
 * Click listener that forwards each click, with the clicked view, to the analysis screen's
 * extraIconClicked handler held from construction.
 */
package com.welrazo.lilly.surface;

import android.view.View;

public final class AnalysisExtraIconClickListener implements View.OnClickListener {
    private final AnalysisActivity activity;

    public AnalysisExtraIconClickListener(AnalysisActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.extraIconClicked(view);
    }
}
