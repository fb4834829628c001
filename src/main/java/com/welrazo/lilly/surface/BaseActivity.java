package com.welrazo.lilly.surface;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * A screen with the bottom navigation. The subclass names its layout, which holds the
 * BottomNavigationView "navigation", and the navigation item that stands for it. Choosing another
 * item opens that screen a moment later, once the selection has shown, and closes this one.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener {

    private static final long NAVIGATION_DELAY_MILLIS = 300;

    /**
     * 0 on the screens of the navigation itself, 1 on the screens opened from them (result and
     * details), whose own item then leads back to their parent screen.
     */
    int currentPageIndex = 0;

    private BottomNavigationView navigationView;

    abstract int getContentViewId();

    abstract int getNavigationMenuItemId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        navigationView = findViewById(R.id.navigation);
        navigationView.setOnNavigationItemSelectedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        navigationView.getMenu().findItem(getNavigationMenuItemId()).setChecked(true);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != getNavigationMenuItemId() || currentPageIndex != 0) {
            navigationView.postDelayed(new NavigationItemOpener(this, itemId), NAVIGATION_DELAY_MILLIS);
        }
        return true;
    }

    /** Starts the screen of the navigation item and closes this one. */
    void openNavigationItem(int itemId) {
        Class<?> screen;
        if (itemId == R.id.navigation_home) {
            screen = HomeActivity.class;
        } else if (itemId == R.id.navigation_analysis) {
            screen = AnalysisActivity.class;
        } else if (itemId == R.id.navigation_recordings) {
            screen = RecordingsActivity.class;
        } else if (itemId == R.id.navigation_settings) {
            screen = SettingsActivity.class;
        } else {
            return;
        }
        startActivity(new Intent(this, screen));
        finish();
    }

    /** Closes every screen of the app. */
    void close() {
        finishAffinity();
    }
}
