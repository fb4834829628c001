/*
 * Tests RecordingService by driving it from the home screen or by starting it directly, and by
 * feeding a Microphone helper snoring or quiet sound. They check snore detection, the per-minute
 * sums and bars, the traffic-light colour, saved nights, the summary toast and how recordings
 * stop. The window helper fakes elapsed time by moving the service's private start time back four
 * seconds per window. It then waits until the service has rated as many windows as the test has
 * fed, so windows must be fed one after another. Many assertions read static fields of
 * RecordingService, and a recording started from home is stopped by unchecking the toggle and then
 * delivering the stop intent it starts to the same controller.
 */
package com.welrazo.lilly.surface;

import static com.welrazo.lilly.surface.TestSupport.app;
import static com.welrazo.lilly.surface.TestSupport.dialog;
import static com.welrazo.lilly.surface.TestSupport.idle;
import static com.welrazo.lilly.surface.TestSupport.prefs;
import static com.welrazo.lilly.surface.TestSupport.setField;
import static com.welrazo.lilly.surface.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.data.BarEntry;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecordingServiceTest {

    /**
     * The lists and flags asserted here are static on RecordingService, so forgetRecording runs
     * after every test to keep one test's recording out of the next.
     */
    @After
    public void tearDown() throws ReflectiveOperationException {
        TestSupport.forgetRecording();
    }
    private Microphone microphone;
    private HomeActivity home;
    private ServiceController<RecordingService> controller;
    private RecordingService service;
    /**
     * Counts the windows fed through window() in this test; it sets both the faked elapsed time
     * (4000 ms per window) and the rating count to wait for.
     */
    private int windows;

    @Before
    public void setUp() {
        microphone = new Microphone();
    }

    @Test
    public void recordsANightFromTheHomeScreen() throws Exception {
        // The older night is inserted first, so the recording made below is expected to get its id
        // plus one.
        int older = TestSupport.night(TestSupport.daysAgo(1, 22), new int[]{1, 2}, "null", "[]", "[]");
        TestSupport.returningUser(true);
        // Recording extras are not turned off here, so toggling on shows the extras dialog filled
        // in below.
        toggleOnAndGrantMicrophone();
        AlertDialog extras = dialog();
        extras.findViewById(R.id.extras_image_alcohol).performClick();
        extras.findViewById(R.id.extras_image_cpap).performClick();
        ((EditText) extras.findViewById(R.id.extras_input_negative)).setText("late dinner");
        ((EditText) extras.findViewById(R.id.extras_input_positive)).setText("pillow");
        TestSupport.click(extras, AlertDialog.BUTTON_POSITIVE);
        startService();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // One quiet window gives green, and each of the next two snoring windows raises the light,
        // to yellow and then red.
        window(false);
        assertEquals(Color.GREEN, light());
        window(true);
        assertEquals(Color.YELLOW, light());
        window(true);
        assertEquals(Color.RED, light());
        // Windows 4 to 15 complete fifteen four-second windows, one minute, so the two snoring
        // windows are summed as that minute's amount.
        for (int w = 4; w <= 15; w++) window(false);
        // Windows quieter than the warning limit are reported under the button.
        assertTrue(((TextView) home.findViewById(R.id.home_text_errors)).getText().toString().startsWith("Error:9  9  "));

        // Only one recording has run, so the first folder under SnoreApp_Audios is this
        // recording's.
        File folder = new File(service.getExternalFilesDirs(null)[0], "SnoreApp_Audios").listFiles()[0];
        // The minute's WAV part is converted while recording continues; the part is done once the
        // MP3 has content and the WAV has been removed.
        until("the first minute's part as MP3", () -> new File(folder, "Rec_0.mp3").length() > 0 && !new File(folder, "Rec_0.wav").exists());
        // The minute's amount is written to the night during the recording, before any stop.
        assertEquals("[2]", new SaveRepo(app()).getSaveById(older + 1).amount);

        window(true);
        window(true);
        ((ToggleButton) home.findViewById(R.id.toggleButton)).setChecked(false);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Unchecking the toggle starts the service with the stop intent, which the same controller
        // receives here as start id 2.
        controller.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        until("the conversion of the last part", () -> !progress.isShowing());

        Save night = new SaveRepo(app()).getSaveById(older + 1);
        String summary = TestSupport.GSON.fromJson(night.result, String.class);
        assertEquals(summary, ShadowToast.getTextOfLatestToast());
        // Four snoring windows were fed over the recording: two in the first minute and two after
        // it.
        assertTrue(summary, summary.startsWith("You snored 4 times in 0:02 hours"));
        assertEquals("[2,2]", night.amount);
        // Alcohol was picked as a negative extra and is stored as [0], and the CPAP pick on the
        // positive side is stored as [6].
        assertEquals("[0]", night.neg_extras);
        assertEquals("[6]", night.pos_extras);
        // The typed note is stored as a JSON string, quotes included.
        assertEquals("\"late dinner\"", night.neg_text);
        assertTrue(new File(folder, "Rec_1.mp3").length() > 0);
        // The free version keeps only the newest night.
        assertEquals(1, new SaveRepo(app()).getSaveList().size());
        // Stopping ends the service itself and clears the static timer flag.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(RecordingService.timerStarted);
    }

    @Test
    public void aNightWithoutSavingAudioIsSavedWithoutFileOrMicrophoneErrors() throws Exception {
        // Audio saving is off, so no part files are written for this night.
        recordWithoutExtrasDialog(false);
        // Seventeen windows are fed, and only the last two snore.
        for (int w = 1; w <= 17; w++) window(w > 15);
        stopFromHome();
        String errors = prefs().getString("errors", "");
        // Each error is stored as a line starting with "- " (see the busy microphone test), so no
        // such line means no error.
        assertFalse(errors, errors.contains("- "));
        // The summary is the only toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, new SaveRepo(app()).getSaveList().size());
        assertEquals(2, TestSupport.GSON.fromJson(new SaveRepo(app()).getSaveById(1).amount, List.class).size());
        // A part named from a "null" base filename must not be created in the working directory.
        assertFalse(new File("nullRec_1.wav").exists());
    }

    @Test
    public void aWindowIsACandidateOnlyWhenEveryThresholdHolds() throws Exception {
        startServiceDirectly();
        // Each row gives checkSnoring's six arguments: low unvoiced frames, silence, voiced
        // frames, silence breaks, loudest and quietest level. By these rows the first count passes
        // from 3 to 16 and silence from 8 to 17. Voiced frames equal to the first count fail, as
        // do 5 against 10, while 2 against 3 and 3 against 16 pass. Up to two breaks pass, and a
        // 5.5 dB spread passes where 5 dB fails.
        float[][] windows = {
                {4, 8, 0, 0, -60, -120},       // every threshold holds
                {2, 8, 0, 0, -60, -120},       // too few low, unvoiced frames
                {17, 8, 0, 0, -60, -120},      // too many
                {4, 7, 0, 0, -60, -120},       // too little silence
                {4, 18, 0, 0, -60, -120},      // too much silence
                {4, 8, 4, 0, -60, -120},       // as many voiced frames as candidates
                {10, 8, 5, 0, -60, -120},      // too many voiced frames
                {4, 8, 0, 3, -60, -120},       // three silence breaks
                {4, 8, 0, 0, -60, -65},        // only 5 dB between loudest and quietest
                {3, 17, 2, 2, -60, -65.5f},    // just inside every bound
                {16, 8, 3, 0, -60, -120}};
        // Each call appends one 1 or 0 to snoreOrNotList, in call order.
        for (float[] w : windows) service.checkSnoring(w[0], w[1], w[2], w[3], w[4], w[5]);
        assertEquals(List.of(1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1), RecordingService.snoreOrNotList);
        stopService();
    }

    @Test
    public void aSnoreCountsOnlyWithACandidateAmongTheTwoWindowsBefore() throws Exception {
        startServiceDirectly();
        // A true entry is a window with four low frames (a candidate); a false one has none.
        for (boolean candidate : new boolean[]{true, false, false, true, true, false, true, false, false, false}) {
            candidateWindow(candidate, -60);
        }
        // An isolated candidate counts only when a later one confirms it; the first two windows
        // never count on their own.
        assertEquals(List.of(0, 0, 0, 1, 1, 0, 1, 0, 0, 0), RecordingService.snoreDecisionList);
        stopService();
    }

    @Test
    public void aMinuteSumsItsSnoresAndTheLoudestSnoreMakesItsBar() throws Exception {
        // The first minute's counted snores are at -70 and -60 dB, and the non-candidate window at
        // -40 dB is louder than both.
        startServiceDirectly();
        candidateWindow(false, -60);
        candidateWindow(true, -70);
        candidateWindow(true, -60);
        service.checkSnoring(20, 8, 0, 0, -40, -120); // the loudest window is no candidate
        for (int w = 4; w < 15; w++) candidateWindow(false, -60);
        assertEquals(List.of(2), RecordingService.minuteAmountList);
        // The bar follows the louder counted snore, -60 dB, and not the -40 dB window.
        assertEquals(69f, RecordingService.minuteBarEntriesList.get(0).getY(), 0f);

        candidateWindow(true, -65);
        candidateWindow(true, -62);
        // The start time is moved 8 s back so the stopped recording is longer than one window; a
        // single window or less is dropped.
        setField(service, "mRecordingStartTime", System.currentTimeMillis() - 8000);
        stopService();
        // The last part-minute is summed on stop.
        assertEquals(List.of(2, 2), RecordingService.minuteAmountList);
        Save night = new SaveRepo(app()).getSaveById(1);
        assertEquals("[2,2]", night.amount);
        List<BarEntry> bars = TestSupport.GSON.fromJson(night.entries, new com.google.gson.reflect.TypeToken<List<BarEntry>>() {
        }.getType());
        // The second minute's louder snore is -62 dB, which gives a bar of 67.
        assertEquals(67f, bars.get(1).getY(), 0f);
        // One decibel value is kept per rated window: 15 in the first minute plus the 2 after it.
        assertEquals(17, TestSupport.GSON.fromJson(night.decibel, List.class).size());
    }

    @Test
    public void aRecordingNoLongerThanOneWindowIsDropped() throws Exception {
        recordWithoutExtrasDialog(true);
        // The base folder path is read before stopping, so the test can check afterwards that the
        // stop removes it.
        String base = TestSupport.getField(RecordingService.class, "filenameDatabase");
        ((ToggleButton) home.findViewById(R.id.toggleButton)).setChecked(false);
        Dialog progress = ShadowDialog.getLatestDialog();
        controller.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        idle();
        // Stopping right after the start gives the too-short toast, and no night is saved.
        assertEquals(app().getString(R.string.toast_recording_tooshort), ShadowToast.getTextOfLatestToast());
        assertTrue(new SaveRepo(app()).getSaveList().isEmpty());
        assertFalse(new File(base).exists());
        assertFalse(progress.isShowing());
    }

    @Test
    public void aDelayedRecordingWaitsWhileTheChronometerCountsDown() throws Exception {
        TestSupport.returningUser(true);
        prefs().edit().putBoolean("recording_extras", false).commit();
        // The home screen is built first so the delay spinner can be set; item 1 stores an offset
        // of 10 in the preferences.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Spinner delay = home.findViewById(R.id.spinner);
        delay.setSelection(1);
        idle();
        assertEquals(10, prefs().getInt(Util.getPreferences_offset(), 0));
        toggleOnAndGrantMicrophone();
        startService();
        Chronometer chronometer = home.findViewById(R.id.chronometer2);
        // The chronometer's base is set ten minutes ahead of elapsed real time, within a
        // one-second tolerance.
        assertEquals(TimeUnit.MINUTES.toMillis(10), chronometer.getBase() - SystemClock.elapsedRealtime(), 1000);

        // Five seconds in, the delay timer runs but recording has not begun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(RecordingService.timerStarted);
        assertFalse(RecordingService.isRecording);
        // Ten minutes pass.
        setField(RecordingService.class, "timerStartTime", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10));
        // On the next tick the timer sees ten minutes passed and starts recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(RecordingService.isRecording);

        // A newly built home screen restores the saved offset as the spinner's selection.
        Spinner again = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.spinner);
        assertEquals("10 minutes", again.getSelectedItem());
        stopFromHome();
    }

    @Test
    public void aRecordingStopsItselfBeforeNineHours() throws Exception {
        recordWithoutExtrasDialog(false);
        ToggleButton toggle = home.findViewById(R.id.toggleButton);
        // At nine hours less 21 s the toggle is still on, and one second later it is off, so the
        // automatic stop falls between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(9).minusSeconds(21));
        assertTrue(toggle.isChecked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(toggle.isChecked());
        // The automatic stop goes through the same stop-action intent as a user stop.
        Intent stop = shadowOf(app()).getNextStartedService();
        assertEquals(RecordingService.ACTION_STOP_FOREGROUND_SERVICE, stop.getAction());
        controller.withIntent(stop).startCommand(0, 2);
        idle();
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aBusyMicrophoneIsRetriedThenReported() throws Exception {
        // With BusyMicrophone every recorder reports it is uninitialised, so the service gives up
        // after its retries and unchecks the toggle.
        recordWithoutExtrasDialog(true);
        idle();
        assertTrue(ShadowToast.showedToast(app().getString(R.string.mic_in_use)));
        ToggleButton toggle = home.findViewById(R.id.toggleButton);
        assertFalse(toggle.isChecked());
        // The service's errors stay under the button and in the settings until the next recording.
        String errors = "\n- Mic Error dispatcher\n- second retry dispatcher\n- first retry dispatcher";
        assertEquals("Error:" + errors, ((TextView) home.findViewById(R.id.home_text_errors)).getText().toString());
        assertEquals(errors, prefs().getString("errors", null));
        // Delivers the stop intent that unchecking the toggle started.
        controller.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        // The next recording, from the home screen opened again, clears them.
        home = null;
        // With home cleared, the helper builds a fresh home screen before toggling on again.
        toggleOnAndGrantMicrophone();
        assertEquals("", prefs().getString("errors", null));
        startService();
        idle();
        // This run's stop intent is delivered as start id 3.
        controller.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 3);
        idle();
    }

    /** A microphone that another app holds: the recorder cannot be initialised. */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        @Implementation
        protected int getState() {
            // Reporting this state makes any AudioRecord look unusable, as when another app holds
            // the microphone.
            return AudioRecord.STATE_UNINITIALIZED;
        }
    }

    /** A returning user starts a recording, having turned the extras dialog off. */
    private void recordWithoutExtrasDialog(boolean saveAudio) {
        TestSupport.returningUser(saveAudio);
        prefs().edit().putBoolean("recording_extras", false).commit();
        toggleOnAndGrantMicrophone();
        startService();
    }

    private void toggleOnAndGrantMicrophone() {
        // Reuses the current home screen when one exists, so its views stay the ones the test
        // reads.
        if (home == null) home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.toggleOnAndGrantMicrophone(home);
    }

    private void startService() {
        controller = TestSupport.startService();
        service = controller.get();
    }

    private void startServiceDirectly() {
        // Starts the service straight from an intent built here, skipping the home screen and the
        // permission. The base filename points into a folder created under SnoreApp_Audios, and
        // the extras are given as JSON strings.
        File folder = new File(app().getExternalFilesDirs(null)[0], "SnoreApp_Audios/1/");
        folder.mkdirs();
        Intent start = new Intent(app(), RecordingService.class).setAction(RecordingService.ACTION_START_FOREGROUND_SERVICE)
                .putExtra("start", 0).putExtra("baseFilename", folder.getPath() + "/")
                .putExtra("negExtras", "[]").putExtra("posExtras", "[]").putExtra("negInput", "\"\"").putExtra("posInput", "\"\"");
        // Created and sent its start command as start id 1, so the stop helper uses start id 2.
        controller = Robolectric.buildService(RecordingService.class, start).create().startCommand(0, 1);
        service = controller.get();
    }

    private void stopService() {
        controller.withIntent(new Intent(app(), RecordingService.class).setAction(RecordingService.ACTION_STOP_FOREGROUND_SERVICE)).startCommand(0, 2);
        idle();
    }

    private void stopFromHome() {
        TestSupport.toggleOff(home, controller);
    }

    /** A window whose counts make it a snore candidate or not, with its loudest level. */
    private void candidateWindow(boolean candidate, double loudest) {
        // Silence of 8 and a quietest level of -120 dB keep the other thresholds passing, so only
        // the first count decides whether the window is a candidate.
        service.checkSnoring(candidate ? 4 : 0, 8, 0, 0, loudest, -120);
    }

    /** Four seconds of sound, then the frame that closes the window. */
    private void window(boolean snoring) throws Exception {
        if (snoring) {
            microphone.snore(5);
            microphone.quiet(9);
        } else {
            microphone.quiet(14);
        }
        // The service must analyse the fed sound before time is faked, or the window could close
        // too early.
        microphone.awaitAnalysed();
        idle();
        windows++;
        // The window's four seconds have passed.
        setField(service, "mRecordingStartTime", System.currentTimeMillis() - 4000L * windows);
        // With the start time moved back, this one extra frame makes the service close and rate
        // the window.
        microphone.quiet(1);
        microphone.awaitAnalysed();
        // Waits until the service's rated-window count reaches this test's count, so the next
        // window starts on a fresh one.
        until("window " + windows + " to be rated", () -> {
            try {
                return TestSupport.<Integer>getField(service, "snoreCElementNumber") == windows;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    private int light() {
        // The light is the fill colour of the button's GradientDrawable background.
        return ((GradientDrawable) home.findViewById(R.id.imageButton).getBackground()).getColor().getDefaultColor();
    }
}
