/*
 * Click listener that forwards each click, with the clicked view, to the settings screen's
 * startTutorial method.
 */
package com.welrazo.lilly.surface;

import android.view.View;

public final class SettingsTutorialClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsTutorialClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startTutorial(view);
    }
}
