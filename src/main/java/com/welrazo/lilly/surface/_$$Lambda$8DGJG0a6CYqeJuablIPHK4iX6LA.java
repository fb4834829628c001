package com.welrazo.lilly.surface;

import android.view.View;

/**
 * Click listener that routes clicks to the result screen's details view, passing the clicked view
 * unchanged.
 */
public final class _$$Lambda$8DGJG0a6CYqeJuablIPHK4iX6LA implements View.OnClickListener {
    private final ResultActivity activity;

    public _$$Lambda$8DGJG0a6CYqeJuablIPHK4iX6LA(ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showDetails(view);
    }
}
