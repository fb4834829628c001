/*
 * Exercises HomeActivity and the screens it reaches: the first-start dialogs and preference
 * migration, bottom navigation, snore-driven vibration and the watch notification, the
 * full-storage choices, localizing of saved nights, simulated results and the paid check.
 * Recording tests install a Microphone source, tick the switch and turn recording on through
 * TestSupport, start the RecordingService, and feed it messages with sendToHome. They then idle
 * the main looper or poll with until, because the reactions do not all arrive at once. Some
 * HomeActivity state is read and set by reflection on the class, and tearDown calls
 * TestSupport.forgetRecording after each test.
 */
package com.welrazo.lilly.surface;

import static com.welrazo.lilly.surface.TestSupport.app;
import static com.welrazo.lilly.surface.TestSupport.click;
import static com.welrazo.lilly.surface.TestSupport.dialog;
import static com.welrazo.lilly.surface.TestSupport.idle;
import static com.welrazo.lilly.surface.TestSupport.prefs;
import static com.welrazo.lilly.surface.TestSupport.started;
import static com.welrazo.lilly.surface.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Runs after every test, also after a failing one, so what a recording test leaves behind is
     * handed to TestSupport.forgetRecording before the next test starts.
     */
    @After
    public void tearDown() throws ReflectiveOperationException {
        TestSupport.forgetRecording();
    }

    @Test
    public void theFirstStartShowsWhatsNewThenTheSaveChoiceAndMigratesOldSettings() {
        // A stored version of 30 and an old storage path make this start migrate: the version key
        // is removed, p_status becomes 34 and the SD flag is written, as asserted below.
        prefs().edit().putInt("version", 30).putString(Util.getPreferences_storagepath(), "/storage/old/").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertNotNull(home.getSupportActionBar());
        assertEquals(R.id.navigation_home, ((BottomNavigationView) home.findViewById(R.id.navigation)).getSelectedItemId());
        // A fresh start shows the default state: home selected, a spinner on "0 minutes",
        // vibration off and recording off.
        assertEquals("0 minutes", ((Spinner) home.findViewById(R.id.spinner)).getSelectedItem());
        assertFalse(((Switch) home.findViewById(R.id.switch1)).isChecked());
        assertFalse(((ToggleButton) home.findViewById(R.id.toggleButton)).isChecked());
        // An install older than version 35 had bought the app: it stays pro.
        assertEquals(34, prefs().getInt("p_status", 0));
        assertFalse(prefs().contains("version"));
        assertTrue(Util.checkIfUserIsPro(home, prefs(), null));
        // The default passed here is true, so the check passes only if the migration wrote false.
        assertFalse(prefs().getBoolean(Util.getPreferences_storagepath_is_sd(), true));

        // The dialogs come one after another: the save choice appears only once What's New is
        // confirmed.
        AlertDialog whatsNew = dialog();
        assertTrue(TestSupport.shows(whatsNew, R.string.dialog_whatsnew_title));
        click(whatsNew, AlertDialog.BUTTON_POSITIVE);
        AlertDialog saveChoice = dialog();
        assertTrue(TestSupport.shows(saveChoice, R.string.dialog_directorychooser_title));
        click(saveChoice, AlertDialog.BUTTON_POSITIVE);
        // The permission is granted in the shadow application and the result delivered by hand,
        // since Robolectric shows no prompt; the request code passed must be the one HomeActivity
        // answers to.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The storage option turns on only after the granted result.
        assertTrue(prefs().getBoolean(Util.getPreferences_storageoption(), false));

        // A later start shows neither dialog again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A second activity on the same preferences shows no new dialog, so the count of shown
        // dialogs stays the same.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theBottomNavigationOpensEachScreenAndBackOnHomeClosesTheApp() {
        TestSupport.returningUser(false);
        TestSupport.pro();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Selecting the item already shown starts nothing, so no activity is waiting to be
        // started.
        select(home, R.id.navigation_home);
        assertNull(shadowOf(app()).peekNextStartedActivity());

        // Leaving home finishes it. started() hands back the activity the previous one launched,
        // so each later step runs from the new screen.
        select(home, R.id.navigation_analysis);
        assertTrue(home.isFinishing());
        AnalysisActivity analysis = started(AnalysisActivity.class);
        select(analysis, R.id.navigation_recordings);
        RecordingsActivity recordings = started(RecordingsActivity.class);
        select(recordings, R.id.navigation_settings);
        SettingsActivity settings = started(SettingsActivity.class);
        select(settings, R.id.navigation_home);
        HomeActivity again = started(HomeActivity.class);

        // Back on home finishes the activity instead of returning to the screens visited before.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void thePhoneVibratesFromTheThirdSnoreOfAMinute() throws Exception {
        TestSupport.returningUser(false);
        // Recording extras are turned off before the start; the storage test, which leaves them
        // on, meets their dialog.
        prefs().edit().putBoolean("recording_extras", false).commit();
        // Constructing a Microphone installs its audio source for every recorder. No frames are
        // pushed here, because the snores are sent to home directly.
        new Microphone();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((Switch) home.findViewById(R.id.switch1)).setChecked(true);
        assertTrue(prefs().getBoolean(Util.getPreferences_vibrate(), false));
        TestSupport.toggleOnAndGrantMicrophone(home);
        ServiceController<RecordingService> service = TestSupport.startService();
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);

        // The first, third and fourth snores each come more than 3 seconds after the last one, so
        // they count as 1, 2 and 3, and the one in between adds nothing.
        snore(service, true);
        snore(service, false); // within 3 seconds of the last one: ignored
        snore(service, true);
        // The short sleep gives a late vibration time to appear before asserting that two counted
        // snores gave none.
        Thread.sleep(100);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        snore(service, true);
        // The third counted snore vibrates for 500 milliseconds, and until polls for it.
        until("the vibration", () -> shadowOf(vibrator).getMilliseconds() == 500);
        TestSupport.toggleOff(home, service);
    }

    @Test
    public void withTheWatchSettingASnoringNotificationVibratesAndIsClearedWhenTheNightIsDone() throws Exception {
        TestSupport.returningUser(false);
        // With the watch setting on, snores post notification 4 on the snoring channel instead of
        // the vibration checked above.
        prefs().edit().putBoolean("recording_extras", false).putBoolean(Util.getPreferences_vibratewatch(), true).commit();
        new Microphone();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((Switch) home.findViewById(R.id.switch1)).setChecked(true);
        TestSupport.toggleOnAndGrantMicrophone(home);
        ServiceController<RecordingService> service = TestSupport.startService();
        // Each call passes pause, so all three are more than 3 seconds apart and count.
        for (int i = 0; i < 3; i++) snore(service, true);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        until("the snoring notification", () -> shadowOf(notifications).getNotification(4) != null);
        assertEquals(Util.getChannelNameSnoring(), shadowOf(notifications).getNotification(4).getChannelId());
        assertTrue(notifications.getNotificationChannel(Util.getChannelNameSnoring()).shouldVibrate());

        // The rec_done message removes the snoring notification once the main looper has run.
        service.get().sendToHome("rec_done");
        idle();
        assertNull(shadowOf(notifications).getNotification(4));
        TestSupport.toggleOff(home, service);
    }

    @Test
    public void underFourHundredFiftyMegabytesTheFullStorageDialogOffersTheOtherVolumeNotSavingOrCancel() throws Exception {
        TestSupport.returningUser(true);
        // A volume with no usable space (Robolectric offers no second volume to switch to).
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get("/proc/no-space"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ToggleButton toggle = home.findViewById(R.id.toggleButton);
        // Turning recording on checks the free space first, and on this volume the full-storage
        // dialog opens.
        toggle.setChecked(true);
        AlertDialog full = dialog();
        assertTrue(TestSupport.shows(full, R.string.dialog_storage_title));
        // With no second volume the switch-volume button is hidden, which leaves not saving and
        // cancel.
        assertEquals(View.GONE, full.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        // Cancel unchecks the toggle, so no recording starts.
        click(full, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(toggle.isChecked());

        // With a second volume, full too, choosing it repeats the free-space check there.
        TestSupport.setField(HomeActivity.class, "hasSdCard", true);
        // The static fields are set by reflection to fake a second volume whose path lies inside
        // the same full directory, so it is full as well.
        TestSupport.setField(HomeActivity.class, "defaultPathRemovable", "/proc/no-space/sd/Android/data/SnoreApp_Audios/");
        toggle.setChecked(true);
        // Choosing the other volume stores the SD flag and repeats the free-space check there. The
        // dialog returns, now offering internal storage, and the toggle stays on.
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean(Util.getPreferences_storagepath_is_sd(), false));
        AlertDialog again = dialog();
        assertTrue(again.isShowing());
        assertEquals(app().getString(R.string.dialog_fullstorage_btn_positive, app().getString(R.string.dialog_fullstorage_internal)),
                again.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertTrue(toggle.isChecked());
        // Not saving turns the storage option off but keeps the toggle on; turning recording on
        // then reaches the extras dialog.
        click(again, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prefs().getBoolean(Util.getPreferences_storageoption(), true));
        TestSupport.toggleOnAndGrantMicrophone(home);
        AlertDialog extras = dialog();
        assertNotNull(extras.findViewById(R.id.extras_image_alcohol));
        // Declining the extras dialog unchecks the toggle.
        click(extras, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(toggle.isChecked());
    }

    @Test
    public void savedNightsAreLocalizedWhenTheLocaleChanges() throws Exception {
        // An evening in this 12-hour locale: its labels read "10:40 PM" and keep their time.
        int evening = TestSupport.night(TestSupport.daysAgo(1, 22) + 40 * 60000L, new int[]{1, 2}, "null", "[]", "[]");
        // The evening's labels are written in the test's default 12-hour locale, so they are the
        // expected form for every rewritten copy of that evening.
        String eveningLabels = new SaveRepo(app()).getSaveById(evening).minutedate;
        // The same evening written by a 12-hour locale whose day-half marker English can't read.
        Save greek = new SaveRepo(app()).getSaveById(TestSupport.night(TestSupport.daysAgo(1, 22) + 40 * 60000L, new int[]{1, 2}, "null", "[]", "[]"));
        // The Greek night gets labels for the same two minutes in the Greek short time format;
        // after the start they must equal the evening's English ones.
        DateFormat el = DateFormat.getTimeInstance(DateFormat.SHORT, new Locale("el"));
        greek.minutedate = TestSupport.GSON.toJson(List.of(el.format(greek.sys_time), el.format(greek.sys_time + 60000)));
        new SaveRepo(app()).update(greek);
        // What no format reads stays as it was: a date, a minute label, a list of labels.
        Save undated = new SaveRepo(app()).getSaveById(TestSupport.night(TestSupport.daysAgo(2, 23), new int[]{1}, "null", "[]", "[]"));
        // The undated night has an unreadable date and a zero sys_time, and its date must survive
        // unchanged.
        undated.date = TestSupport.GSON.toJson("no date");
        undated.sys_time = 0;
        new SaveRepo(app()).update(undated);
        Save unread = new SaveRepo(app()).getSaveById(TestSupport.night(TestSupport.daysAgo(2, 23), new int[]{1, 2, 3}, "null", "[]", "[]"));
        // Only the middle label is unreadable: the two others are rewritten and it stays, so one
        // bad entry does not stop the rest.
        unread.minutedate = TestSupport.GSON.toJson(List.of("23:00", "no time", "23:02"));
        new SaveRepo(app()).update(unread);
        Save unlisted = new SaveRepo(app()).getSaveById(TestSupport.night(TestSupport.daysAgo(2, 23), new int[]{1}, "null", "[]", "[]"));
        // An empty minutedate is not a JSON list and must stay empty.
        unlisted.minutedate = "";
        new SaveRepo(app()).update(unlisted);
        // A night built by hand in the older shape: a dd.MM.yyyy date, 24-hour labels, a German
        // result sentence and no sys_time, inserted directly through the repository.
        Save old = new Save();
        old.date = TestSupport.GSON.toJson("03.11.2026");
        old.minutedate = TestSupport.GSON.toJson(List.of("23:59", "00:00"));
        old.amount = TestSupport.GSON.toJson(List.of(1, 2));
        old.result = TestSupport.GSON.toJson("Sie haben 3 Mal geschnarcht!");
        old.entries = "[]";
        old.filename = TestSupport.GSON.toJson("null");
        int id = new SaveRepo(app()).insert(old);
        // The stored version and a disabled storage option are set before the start that localizes
        // the nights.
        prefs().edit().putInt("current_version", 61).putBoolean(Util.getPreferences_storageoption(), false).commit();

        Robolectric.buildActivity(HomeActivity.class).setup();
        // The rewrite is awaited by polling until the hand-built night, inserted last, gets a
        // non-zero sys_time.
        until("the nights to be localized", () -> new SaveRepo(app()).getSaveById(id).sys_time != 0);
        // The message argument prints the labels when the 12-hour check fails.
        assertTrue(eveningLabels, eveningLabels.contains("PM"));
        assertEquals(eveningLabels, new SaveRepo(app()).getSaveById(evening).minutedate);
        // The Greek labels must come out exactly as the evening's, which shows they were read as
        // times and not copied.
        assertEquals(greek.minutedate, eveningLabels, new SaveRepo(app()).getSaveById(greek.save_ID).minutedate);
        assertEquals(undated.date, new SaveRepo(app()).getSaveById(undated.save_ID).date);
        assertEquals(TestSupport.GSON.toJson(List.of(time(23, 0), "no time", time(23, 2))), new SaveRepo(app()).getSaveById(unread.save_ID).minutedate);
        assertEquals("", new SaveRepo(app()).getSaveById(unlisted.save_ID).minutedate);
        Save night = new SaveRepo(app()).getSaveById(id);
        java.util.Date day = new SimpleDateFormat("dd.MM.yyyy").parse("03.11.2026");
        // sys_time becomes midnight of that day in the default zone, as SimpleDateFormat parses
        // it.
        assertEquals(day.getTime(), night.sys_time);
        // The date is rewritten in the full date format, and the result is rebuilt from the string
        // resource with the short date.
        assertEquals(TestSupport.GSON.toJson(DateFormat.getDateInstance(DateFormat.FULL).format(day)), night.date);
        assertEquals(TestSupport.GSON.toJson(List.of(time(23, 59), time(0, 0))), night.minutedate);
        assertEquals(TestSupport.GSON.toJson(app().getString(R.string.result_text, 3, 0, "02", DateFormat.getDateInstance(DateFormat.SHORT).format(day))), night.result);
    }

    @Test
    public void simulateResultsInsertsElevenNightsOverTwoWeeks() {
        TestSupport.returningUser(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The eleven rows have eleven distinct dates, so no day repeats.
        home.simulateResults();
        List<HashMap<String, String>> nights = new SaveRepo(app()).getSaveList();
        assertEquals(11, nights.size());
        Set<String> days = new HashSet<>();
        for (HashMap<String, String> n : nights) days.add(n.get("date"));
        assertEquals(11, days.size());
        // The list rows carry the id as a string, so it is parsed before the lookup.
        Save first = new SaveRepo(app()).getSaveById(Integer.parseInt(nights.get(0).get("id")));
        assertEquals(476, TestSupport.GSON.fromJson(first.minutedate, List.class).size());
    }

    @Test
    public void theAppIsUnpaidUntilPaymentStatus34() {
        assertFalse(Util.checkIfUserIsPro(app(), prefs(), null));
        TestSupport.pro();
        assertTrue(Util.checkIfUserIsPro(app(), prefs(), null));
    }

    /**
     * Selects a bottom navigation item, then runs main-looper tasks due within the next 300
     * milliseconds, so what the selection posts has run before the caller checks.
     */
    private static void select(BaseActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** A confirmed snore reported by the service; with pause, more than 3 seconds pass before it. */
    private static void snore(ServiceController<RecordingService> service, boolean pause) throws ReflectiveOperationException {
        // Moving the last vibrate time back 3001 milliseconds puts it just past the 3-second
        // window, so the coming message counts; without pause it lands inside the window and is
        // ignored.
        if (pause) {
            TestSupport.<AtomicLong>getField(HomeActivity.class, "lastVibrateTime").addAndGet(-3001);
        }
        // idle runs the main looper so HomeActivity handles the message before the caller checks.
        service.get().sendToHome("vibrate");
        idle();
    }

    /**
     * Formats a wall-clock time in the default short time format, so the expectations follow the
     * running locale; time(23, 0) gives "11:00 PM" in a 12-hour English locale.
     */
    private static String time(int hour, int minute) throws Exception {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new SimpleDateFormat("HH:mm").parse(hour + ":" + minute));
    }
}
