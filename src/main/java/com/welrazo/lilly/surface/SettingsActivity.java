package com.welrazo.lilly.surface;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import java.io.File;

/**
 * The settings that the other screens read: dark mode, a notification on the watch instead of
 * vibrating, the extras dialog before a recording, saving recordings as audio and, where a second
 * volume exists, storing them on the SD card. The tutorial button shows the app's info dialog.
 */
public class SettingsActivity extends BaseActivity {

    private SharedPreferences sharedPreferences;
    private boolean isDarkMode;

    @Override
    int getContentViewId() {
        sharedPreferences = getSharedPreferences(Util.getPreferences_name(), Context.MODE_PRIVATE);
        isDarkMode = sharedPreferences.getBoolean(Util.getPreferences_darkmode(), false);
        return isDarkMode ? R.layout.activity_settings_dark : R.layout.activity_settings;
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.navigation_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(findViewById(R.id.my_toolbar));

        bindSwitch(R.id.settings_switch_darkmode, Util.getPreferences_darkmode(), false);
        bindSwitch(R.id.settings_switch_vibratewatch, Util.getPreferences_vibratewatch(), false);
        bindSwitch(R.id.settings_switch_extras, "recording_extras", true);
        bindSwitch(R.id.settings_switch_storageoption, Util.getPreferences_storageoption(), false);
        bindSwitch(R.id.settings_switch_sd, Util.getPreferences_storagepath_is_sd(), false);

        // The SD card is offered only where a second, mounted volume exists.
        File[] external = getExternalFilesDirs(null);
        if (external.length < 2 || external[1] == null) {
            findViewById(R.id.settings_switch_sd).setVisibility(View.GONE);
        }

        findViewById(R.id.settings_button_tutorial).setOnClickListener(new SettingsTutorialClickListener(this));
    }

    private void bindSwitch(int id, String key, boolean defaultValue) {
        Switch settingSwitch = findViewById(id);
        settingSwitch.setChecked(sharedPreferences.getBoolean(key, defaultValue));
        settingSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            sharedPreferences.edit().putBoolean(key, isChecked).apply();
            // The dark mode takes effect at once: the screen is built again with the other layout.
            if (id == R.id.settings_switch_darkmode) recreate();
        });
    }

    public void startTutorial(View view) {
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, isDarkMode ? R.style.DialogStyle_dark : R.style.DialogStyle));
        builder.setCustomTitle(inflater.inflate(isDarkMode ? R.layout.view_dialog_info_title_dark : R.layout.view_dialog_info_title, null));
        builder.setView(isDarkMode ? R.layout.view_dialog_info_dark : R.layout.view_dialog_info);
        builder.setPositiveButton(getString(R.string.button_ok), (DialogInterface dialog, int which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }
}
