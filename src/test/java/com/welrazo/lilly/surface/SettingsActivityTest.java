/*
 * Drives the app's screens under Robolectric and checks what they store and show. The first test
 * flips each settings switch and reads the result back from the app's shared preferences. The
 * second stores dark mode and a night, then opens the screens one after another, checking the
 * background colour of each and the dialogs they open. Both tests use TestSupport for the
 * preferences, the main looper and the latest dialog, so each dialog check refers to whatever the
 * step before it opened.
 */
package com.welrazo.lilly.surface;

import static com.welrazo.lilly.surface.TestSupport.app;
import static com.welrazo.lilly.surface.TestSupport.daysAgo;
import static com.welrazo.lilly.surface.TestSupport.dialog;
import static com.welrazo.lilly.surface.TestSupport.night;
import static com.welrazo.lilly.surface.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void eachSwitchKeepsItsSettingAndTheTutorialShowsTheAppInfo() {
        // setup() takes the activity through create, start and resume, so the switches already
        // show the stored settings.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        Switch extras = settings.findViewById(R.id.settings_switch_extras);
        assertTrue(extras.isChecked());
        extras.performClick();
        // With a default of true, only a stored false passes, so the click must have written the
        // preference.
        assertFalse(prefs().getBoolean("recording_extras", true));
        ((Switch) settings.findViewById(R.id.settings_switch_vibratewatch)).performClick();
        // Here the default is false, so only a stored true passes.
        assertTrue(prefs().getBoolean(Util.getPreferences_vibratewatch(), false));
        ((Switch) settings.findViewById(R.id.settings_switch_storageoption)).performClick();
        assertTrue(prefs().getBoolean(Util.getPreferences_storageoption(), false));
        // Robolectric has one volume, so the SD card is not offered.
        assertEquals(View.GONE, settings.findViewById(R.id.settings_switch_sd).getVisibility());

        settings.findViewById(R.id.settings_button_tutorial).performClick();
        // shows() searches the dialog's whole view tree for the title text, so this proves the
        // tutorial button opened the info dialog.
        assertTrue(TestSupport.shows(dialog(), R.string.dialog_info_title));

        ((Switch) settings.findViewById(R.id.settings_switch_darkmode)).performClick();
        assertTrue(prefs().getBoolean(Util.getPreferences_darkmode(), false));
        // Runs the main-looper work queued by the dark mode change before the controller's
        // activity is checked again; the vibrate switch set earlier must still be on.
        TestSupport.idle();
        assertTrue(isDark(controller.get()));
        assertTrue(((Switch) controller.get().findViewById(R.id.settings_switch_vibratewatch)).isChecked());
    }

    @Test
    public void everyScreenAndItsDialogsOpenInDarkMode() throws Exception {
        // commit() writes at once, so the activities built below already read dark mode.
        prefs().edit().putBoolean(Util.getPreferences_darkmode(), true).commit();
        // Stores a night that began yesterday at 23:00 with two minutes counting 2 and 3, audio in
        // the first external files folder; the result and details screens open it by the returned
        // id.
        int id = night(daysAgo(1, 23), new int[]{2, 3}, app().getExternalFilesDirs(null)[0].getPath() + "/", "[0]", "[]");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(isDark(home));
        assertTrue(TestSupport.shows(dialog(), R.string.dialog_whatsnew_title));
        TestSupport.click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(TestSupport.shows(dialog(), R.string.dialog_directorychooser_title));
        AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
        assertTrue(isDark(analysis));
        assertTrue(TestSupport.shows(dialog(), R.string.dialog_buypro_title));

        // Until pro() stores the paid status, the analysis screen offers the purchase dialog, as
        // checked just above.
        TestSupport.pro();
        RecordingsActivity recordings = Robolectric.buildActivity(RecordingsActivity.class).setup().get();
        assertTrue(isDark(recordings));
        assertNotNull(((ListView) recordings.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.save_date_dark));
        Intent night = new Intent().putExtra("save_Id", id);
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, night).setup().get();
        assertTrue(isDark(result));
        result.findViewById(R.id.result_edit_extras).performClick();
        assertNotNull(dialog().findViewById(R.id.extras_image_vibration));
        shadowOf(result).clickMenuItem(R.id.action_delete);
        assertTrue(TestSupport.shows(dialog(), R.string.dialog_delete_title));
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, night).setup().get();
        assertTrue(isDark(details));
        assertNotNull(((ListView) details.findViewById(R.id.listview_detailliste)).getChildAt(0).findViewById(R.id.list_item_detailliste_textview_dark));
        shadowOf(details).clickMenuItem(R.id.action_info);
        assertTrue(TestSupport.shows(dialog(), R.string.dialog_info_title));
        assertTrue(isDark(Robolectric.buildActivity(GlossaryActivity.class).setup().get()));
        assertTrue(isDark(Robolectric.buildActivity(SettingsActivity.class).setup().get()));
        ActivityController<PurchaseActivity> purchase = Robolectric.buildActivity(PurchaseActivity.class).setup();
        assertTrue(isDark(purchase.get()));
        // Takes the purchase screen through to destroy, then drains the looper so its teardown
        // work runs before the test ends.
        purchase.pause().stop().destroy();
        TestSupport.idle();
    }

    private static boolean isDark(Activity activity) {
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The layout root's background must be a ColorDrawable, or the cast fails and the test
        // errors instead of returning false.
        return ((ColorDrawable) root.getBackground()).getColor() == activity.getColor(R.color.background_dark);
    }
}
