/*
 * Tests RecordingsActivity, the list of stored nights. With pro enabled, one test lists three
 * nights newest first and opens one in ResultActivity. It then deletes a chosen night's audio only
 * with the negative button, and every night with its folder through the header checkbox and the
 * positive button. The other test shows that without pro only the newest night is listed and the
 * purchase button opens PurchaseActivity.
 */
package com.welrazo.lilly.surface;

import static com.welrazo.lilly.surface.TestSupport.app;
import static com.welrazo.lilly.surface.TestSupport.click;
import static com.welrazo.lilly.surface.TestSupport.daysAgo;
import static com.welrazo.lilly.surface.TestSupport.dialog;
import static com.welrazo.lilly.surface.TestSupport.night;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RecordingsActivityTest {

    @Test
    public void listsTheNightsNewestFirstOpensOneAndDeletesTheChosenOnes() throws Exception {
        TestSupport.pro();
        // Two nights get audio folders; the newest is stored with a "null" filename.
        File first = audio("1"), second = audio("2");
        night(daysAgo(3, 23), new int[]{1}, first.getPath() + "/", "[]", "[]");
        int middle = night(daysAgo(2, 23), new int[]{2}, second.getPath() + "/", "[]", "[]");
        int newest = night(daysAgo(1, 23), new int[]{3}, "null", "[]", "[]");
        RecordingsActivity recordings = Robolectric.buildActivity(RecordingsActivity.class).setup().get();
        ListView list = recordings.findViewById(R.id.list);
        // Rows are ordered newest first: row 0 is yesterday's night and row 1 the middle one.
        assertEquals(3, list.getChildCount());
        TextView date = list.getChildAt(0).findViewById(R.id.save_date);
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(new Date(daysAgo(1, 23))), date.getText().toString());
        assertEquals(String.valueOf(middle), ((TextView) list.getChildAt(1).findViewById(R.id.save_Id)).getText().toString());

        // Tapping a row's date opens ResultActivity with that night's id.
        date.performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newest, open.getIntExtra("save_Id", 0));

        Toolbar toolbar = recordings.findViewById(R.id.my_toolbar);
        // The delete action stays hidden until at least one row is checked.
        assertFalse(toolbar.getMenu().findItem(R.id.action_delete).isVisible());
        list.getChildAt(1).findViewById(R.id.checkbox).performClick();
        assertTrue(toolbar.getMenu().findItem(R.id.action_delete).isVisible());
        shadowOf(recordings).clickMenuItem(R.id.action_delete);
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        // Only the audio: the night stays without its folder.
        assertFalse(second.exists());
        // The night's filename becomes a JSON empty string.
        assertEquals(TestSupport.GSON.toJson(""), new SaveRepo(app()).getSaveById(middle).filename);
        assertEquals(3, new SaveRepo(app()).getSaveList().size());
        assertFalse(toolbar.getMenu().findItem(R.id.action_delete).isVisible());

        // This checkbox is found on the activity rather than in a row and checks every row, so the
        // positive button then deletes all nights and their folders.
        CheckBox all = recordings.findViewById(R.id.checkbox);
        all.performClick();
        shadowOf(recordings).clickMenuItem(R.id.action_delete);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(new SaveRepo(app()).getSaveList().isEmpty());
        assertFalse(first.exists());
        // The list is looked up again and its adapter is empty after the deletion.
        assertEquals(0, ((ListView) recordings.findViewById(R.id.list)).getAdapter().getCount());

        shadowOf(recordings).clickMenuItem(R.id.action_info);
        assertTrue(TestSupport.shows(dialog(), R.string.dialog_info_title));
    }

    @Test
    public void theFreeVersionListsOnlyTheNewestNightAndOffersPro() throws Exception {
        // Pro is not turned on here, so only the newer of the two nights may show.
        night(daysAgo(2, 23), new int[]{1}, "null", "[]", "[]");
        int newest = night(daysAgo(1, 23), new int[]{2}, "null", "[]", "[]");
        RecordingsActivity recordings = Robolectric.buildActivity(RecordingsActivity.class).setup().get();
        ListView list = recordings.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(String.valueOf(newest), ((TextView) list.getChildAt(0).findViewById(R.id.save_Id)).getText().toString());
        assertEquals(View.VISIBLE, recordings.findViewById(R.id.layout_light).getVisibility());
        recordings.findViewById(R.id.button_open_play_store).performClick();
        TestSupport.nextStarted(PurchaseActivity.class);
    }

    /**
     * Returns the folder, which holds one empty part, for the caller to store as a night's base
     * filename with a trailing slash.
     */
    private static File audio(String name) throws Exception {
        File folder = new File(app().getExternalFilesDirs(null)[0], "SnoreApp_Audios/" + name);
        folder.mkdirs();
        new File(folder, "Rec_0.mp3").createNewFile();
        return folder;
    }
}
