package com.welrazo.lilly.surface;

import android.view.View;

/**
 * Click listener that hands each click to the analysis screen's extra icon handler with the
 * clicked view.
 */
public final class _$$Lambda$7p4EIB_IVoqICsTkMvB_XUGffy4 implements View.OnClickListener {
    private final AnalysisActivity activity;

    public _$$Lambda$7p4EIB_IVoqICsTkMvB_XUGffy4(AnalysisActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.extraIconClicked(view);
    }
}
