/*
 * Tests ResultActivity, which shows one stored night: its summary, a bar-and-line chart, extras
 * icons, media controls and delete options. Each test starts from a night with three one-minute
 * MP3 parts (amounts 3, 5 and 9) and a screen built for that night's id. Playback checks read the
 * private MediaPlayer and highlight index through reflection and compare the player's data source
 * with the expected part file. Deleting the whole night finishes the activity, so tear-down skips
 * activities already destroyed.
 */
package com.welrazo.lilly.surface;

import static com.welrazo.lilly.surface.TestSupport.app;
import static com.welrazo.lilly.surface.TestSupport.click;
import static com.welrazo.lilly.surface.TestSupport.daysAgo;
import static com.welrazo.lilly.surface.TestSupport.dialog;
import static com.welrazo.lilly.surface.TestSupport.night;
import static com.welrazo.lilly.surface.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    private File folder;
    private int id;
    private ActivityController<ResultActivity> controller;
    private ResultActivity result;

    @Before
    public void setUp() throws Exception {
        folder = new File(app().getExternalFilesDirs(null)[0], "SnoreApp_Audios/1");
        folder.mkdirs();
        for (int part = 0; part < 3; part++) {
            File file = new File(folder, "Rec_" + part + ".mp3");
            file.createNewFile();
            // The parts are empty files, so each is registered with the shadow player as lasting
            // 60 s so it can be prepared and sought.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // The negative extra [0] and the positive extras [6,7] give three icons on the screen.
        id = night(daysAgo(1, 23), new int[]{3, 5, 9}, folder.getPath() + "/", "[0]", "[6,7]");
        controller = Robolectric.buildActivity(ResultActivity.class, new Intent(app(), ResultActivity.class).putExtra("save_Id", id)).setup();
        result = controller.get();
    }

    @After
    public void tearDown() {
        // Only activities still alive are torn down; deleting the whole night has already finished
        // one.
        if (!result.isDestroyed()) controller.pause().stop().destroy();
    }

    @Test
    public void showsTheNightWithItsChartAndExtrasAndSavesEditedExtras() throws Exception {
        Save night = new SaveRepo(app()).getSaveById(id);
        assertEquals(TestSupport.GSON.fromJson(night.result, String.class), ((TextView) result.findViewById(R.id.tv_title_summary)).getText());
        CombinedChart chart = result.findViewById(R.id.combinedChart);
        BarDataSet bars = chart.getData().getBarData().getDataSets().get(0);
        assertEquals(3, bars.getEntries().size());
        // A bar's colour follows its count: under 4, under 9, from 9.
        assertEquals(Color.parseColor("#C5CAE9"), bars.getColor(0));
        assertEquals(Color.parseColor("#3F51B5"), bars.getColor(1));
        assertEquals(Color.parseColor("#1A237E"), bars.getColor(2));
        assertEquals("5x", bars.getValueFormatter().getBarLabel(bars.getEntries().get(1)));
        // The line has 15 points per minute for three minutes plus one, giving 46 points.
        assertEquals(3 * 15 + 1, chart.getData().getLineData().getDataSets().get(0).getEntries().size());
        ViewGroup icons = result.findViewById(R.id.result_layout_icons);
        assertEquals(3, icons.getChildCount());

        press(R.id.result_edit_extras);
        AlertDialog extras = dialog();
        // Both icons match the stored extras: alcohol is 0 and mouth is one of 6 or 7.
        assertTrue(extras.findViewById(R.id.extras_image_alcohol).isSelected());
        assertTrue(extras.findViewById(R.id.extras_image_mouth).isSelected());
        extras.findViewById(R.id.extras_image_alcohol).performClick();
        extras.findViewById(R.id.extras_image_nose).performClick();
        ((EditText) extras.findViewById(R.id.extras_input_negative)).setText("red wine, late dinner");
        click(extras, AlertDialog.BUTTON_POSITIVE);
        night = new SaveRepo(app()).getSaveById(id);
        // Alcohol off and nose on leaves [4], so nose is stored as 4, and the positive extras stay
        // unchanged.
        assertEquals("[4]", night.neg_extras);
        assertEquals("[6,7]", night.pos_extras);
        // Nose replaces alcohol, so the icon count stays at 3.
        assertEquals(3, icons.getChildCount());
        // The screen reads the night again with the whole note.
        result = controller.recreate().get();
        press(R.id.result_edit_extras);
        assertEquals("red wine, late dinner", ((EditText) dialog().findViewById(R.id.extras_input_negative)).getText().toString());

        press(R.id.button_info_chart);
        assertTrue(TestSupport.shows(dialog(), R.string.dialog_chartinfo_title));
        press(R.id.result_button_details);
        assertEquals(id, TestSupport.nextStarted(DetailsActivity.class).getIntExtra("save_Id", 0));
        press(R.id.button3);
        GlossaryActivity glossary = TestSupport.started(GlossaryActivity.class);
        assertTrue(TestSupport.shows(glossary.getWindow(), R.string.glossary_text));

        // A night stored in the old bar format has no line, not the line of the night seen before.
        Save old = new SaveRepo(app()).getSaveById(night(daysAgo(2, 23), new int[]{1, 2}, "null", "[]", "[]"));
        // The old format stores bars as mVal and mX fields.
        old.entries = "[{\"mVal\":61.0,\"mX\":0},{\"mVal\":62.0,\"mX\":1}]";
        new SaveRepo(app()).update(old);
        chart = Robolectric.buildActivity(ResultActivity.class, new Intent(app(), ResultActivity.class).putExtra("save_Id", old.save_ID)).setup().get().findViewById(R.id.combinedChart);
        assertEquals(2, chart.getData().getBarData().getDataSets().get(0).getEntries().size());
        // A night in this format has no line data.
        assertNull(chart.getData().getLineData());
    }

    @Test
    public void playsThePartsWithTheHighlightMovingEveryFourSeconds() throws Exception {
        CombinedChart chart = result.findViewById(R.id.combinedChart);
        // A tap on the chart plays from the point tapped.
        TestSupport.tap(chart, chart.getWidth() * 0.8f);
        // The tapped x decides both the part, x rounded, and the position within it.
        float x = highlightedX(chart);
        assertEquals(part(Math.round(x)), playing());
        List<Float> points = TestSupport.getField(ResultActivity.class, "xValueEntriesList");
        // The point's index modulo 15 times 4000 ms gives the start position; for example, index
        // 20 would give 5 × 4000 = 20000 ms.
        assertEquals(points.indexOf(x) % 15 * 4000, player().getCurrentPosition());
        press(R.id.mediacontrol_stop);
        assertNull(chart.getHighlighted());
        assertEquals(View.VISIBLE, result.findViewById(R.id.mediacontrol_play).getVisibility());

        press(R.id.mediacontrol_play);
        assertEquals(part(0), playing());
        // Points are 1/15 apart, so the first point at -0.5 is followed after 4 s by -0.5 + 0.0667
        // ≈ -0.4333.
        until("the first point's highlight", () -> highlightedX(chart) == -0.5f);
        until("the highlight to move on after 4 s", () -> highlightedX(chart) == -0.4333f);
        assertEquals(View.GONE, result.findViewById(R.id.mediacontrol_play).getVisibility());

        press(R.id.mediacontrol_pause);
        assertFalse(player().isPlaying());
        assertEquals(View.VISIBLE, result.findViewById(R.id.mediacontrol_play).getVisibility());
        press(R.id.mediacontrol_play);
        assertTrue(player().isPlaying());

        // What each action sets, before any tick:
        press(R.id.mediacontrol_next);
        assertEquals(part(1), playing());
        // Next moves the highlight index to 14, just before the first point of the next part.
        assertEquals(14, index());
        press(R.id.mediacontrol_previous);
        assertEquals(part(0), playing());
        // Seeking 5 s in means the 10-second replay would go below zero, and the position ends at
        // 0.
        player().seekTo(5000);
        TestSupport.idle();
        press(R.id.mediacontrol_replay10);
        // Replay moves the highlight index to -1.
        assertEquals(-1, index());
        TestSupport.idle();
        assertEquals(0, player().getCurrentPosition());

        // Previous, pressed while paused 5 s into a part, plays it again from 0 as playing.
        press(R.id.mediacontrol_pause);
        player().seekTo(5000);
        TestSupport.idle();
        press(R.id.mediacontrol_previous);
        assertTrue(player().isPlaying());
        assertEquals(View.GONE, result.findViewById(R.id.mediacontrol_play).getVisibility());
    }

    @Test
    public void deletesOnlyTheAudioOrTheWholeNight() {
        // The negative button deletes only the audio: the folder is removed, the media controls
        // are hidden and the filename becomes a JSON empty string.
        shadowOf(result).clickMenuItem(R.id.action_delete);
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(folder.exists());
        assertEquals(View.GONE, result.findViewById(R.id.layout_mediaController).getVisibility());
        assertEquals(TestSupport.GSON.toJson(""), new SaveRepo(app()).getSaveById(id).filename);

        shadowOf(result).clickMenuItem(R.id.action_delete);
        // The positive button deletes the night itself, finishes the screen and sets the static
        // deleted flag.
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(new SaveRepo(app()).getSaveList().isEmpty());
        assertTrue(result.isFinishing());
        assertTrue(ResultActivity.isEntryDeleted);
    }

    private MediaPlayer player() throws ReflectiveOperationException {
        return TestSupport.getField(result, "mediaPlayer");
    }

    private void press(int button) {
        result.findViewById(button).performClick();
    }

    private int index() throws ReflectiveOperationException {
        return TestSupport.getField(result, "currentHighlightIndex");
    }

    private DataSource playing() throws ReflectiveOperationException {
        return shadowOf(player()).getDataSource();
    }

    private DataSource part(long number) {
        // Builds the data source for part n, to compare with the one the player has loaded.
        return DataSource.toDataSource(new File(folder, "Rec_" + number + ".mp3").getPath());
    }

    private static float highlightedX(CombinedChart chart) {
        Highlight[] highlights = chart.getHighlighted();
        // With no highlight this gives NaN, which is never equal to any point, so the waits above
        // keep polling.
        return highlights == null ? Float.NaN : highlights[0].getX();
    }
}
