/*
 * Drives DetailsActivity against nights stored through TestSupport.night, each opened by passing
 * its save id under the "save_Id" extra. The first test builds a night with a real recording file
 * on disk. It then checks the title, the rows for snoring minutes, playback of the clicked minute,
 * the copy and info menu items, and that copying an empty night leaves the clipboard as it was.
 * The second test stores a night whose date is the string "null" and checks that only the
 * empty-list text shows.
 */
package com.welrazo.lilly.surface;

import static com.welrazo.lilly.surface.TestSupport.app;
import static com.welrazo.lilly.surface.TestSupport.daysAgo;
import static com.welrazo.lilly.surface.TestSupport.dialog;
import static com.welrazo.lilly.surface.TestSupport.night;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    @Test
    public void listsTheSnoringMinutesPlaysOneAndCopiesTheList() throws Exception {
        // The recording folder sits under the first external files directory. mkdirs must run
        // first, or createNewFile fails on the missing parent.
        File folder = new File(app().getExternalFilesDirs(null)[0], "SnoreApp_Audios/1");
        folder.mkdirs();
        File minute3 = new File(folder, "Rec_3.mp3");
        minute3.createNewFile();
        // Registers a 60-second duration with no preparation delay for that path; without media
        // info the shadow player cannot handle the data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(minute3.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        long start = daysAgo(1, 23);
        // Per-minute amounts 0, 3, 0, 5: only the non-zero minutes become rows, so row 0 is minute
        // 1 with 3 snores and row 1 is minute 3 with 5, the minute whose Rec_3 file lies in the
        // folder.
        int id = night(start, new int[]{0, 3, 0, 5}, folder.getPath() + "/", "[]", "[]");
        ActivityController<DetailsActivity> controller = open(id);
        DetailsActivity details = controller.get();

        // The title uses the short date of the night's start in the default locale.
        assertEquals("Snoring on " + DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(start)),
                ((TextView) details.findViewById(R.id.textView2)).getText().toString());
        ListView list = details.findViewById(R.id.listview_detailliste);
        String minute = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(start + 3 * 60000));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(minute + " intensity 65, 5 snores", list.getAdapter().getItem(1));

        // Clicking row 1 must open the file named after its minute index, which the data-source
        // check below proves.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        // The player is read from a private field by reflection, so renaming mediaPlayer breaks
        // this test.
        MediaPlayer player = TestSupport.getField(details, "mediaPlayer");
        assertEquals(DataSource.toDataSource(minute3.getPath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // Stopping brings the play control back into view.
        details.findViewById(R.id.mediacontrol_stop).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.mediacontrol_play).getVisibility());

        shadowOf(details).clickMenuItem(R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The expected clip starts with a space and a newline and joins the rows with newlines,
        // with no trailing newline.
        String copied = " \n" + list.getAdapter().getItem(0) + "\n" + list.getAdapter().getItem(1);
        assertEquals(copied, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app().getString(R.string.kopieren), ShadowToast.getTextOfLatestToast());
        shadowOf(details).clickMenuItem(R.id.action_info);
        assertTrue(TestSupport.shows(dialog(), R.string.dialog_info_title));
        // The first activity is torn down fully before a second one is opened.
        controller.pause().stop().destroy();

        // An empty list has nothing to copy, and the clipboard keeps what it held.
        DetailsActivity empty = open(night(start, new int[]{0, 0}, "null", "[]", "[]")).get();
        // Copying an empty night shows the not-possible toast and must not write the clipboard,
        // which still holds the text copied above.
        shadowOf(empty).clickMenuItem(R.id.action_copy);
        assertEquals(app().getString(R.string.kopierennichtmoeglich), ShadowToast.getTextOfLatestToast());
        assertEquals(copied, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aNightWithoutSnoringOrADateShowsTheEmptyListText() throws Exception {
        // Amounts of only zeros give no rows; the date is then overwritten with the string "null"
        // through the repository before the activity opens.
        int id = night(daysAgo(1, 23), new int[]{0, 0}, "null", "[]", "[]");
        Save undated = new SaveRepo(app()).getSaveById(id);
        undated.date = "null";
        new SaveRepo(app()).update(undated);
        DetailsActivity details = open(id).get();
        // The empty text takes the place of both the list and the media controls.
        assertEquals(View.VISIBLE, details.findViewById(R.id.textViewEmptyList).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.listview_detailliste).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.layout_mediaController).getVisibility());
    }

    /**
     * Builds through setup(), so the activity is resumed and visible; callers that tear it down
     * keep the controller.
     */
    private static ActivityController<DetailsActivity> open(int id) {
        return Robolectric.buildActivity(DetailsActivity.class, new Intent(app(), DetailsActivity.class).putExtra("save_Id", id)).setup();
    }
}
