package com.welrazo.lilly.surface;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

/**
 * Explains what the result screen shows. Opened from the result screen, so its navigation item
 * is the recordings one and leads back to the list.
 */
public class GlossaryActivity extends BaseActivity {

    @Override
    int getContentViewId() {
        boolean isDarkMode = getSharedPreferences(Util.getPreferences_name(), Context.MODE_PRIVATE)
                .getBoolean(Util.getPreferences_darkmode(), false);
        return isDarkMode ? R.layout.activity_glossary_dark : R.layout.activity_glossary;
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.navigation_recordings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentPageIndex = 1;
        setSupportActionBar(findViewById(R.id.my_toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
