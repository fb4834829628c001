/*
 * Click listener that passes every click and its view to the analysis screen's
 * previousEntryClicked method; it holds no other state.
 */
package com.welrazo.lilly.surface;

import android.view.View;

public final class AnalysisPreviousEntryClickListener implements View.OnClickListener {
    private final AnalysisActivity activity;

    public AnalysisPreviousEntryClickListener(AnalysisActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.previousEntryClicked(view);
    }
}
