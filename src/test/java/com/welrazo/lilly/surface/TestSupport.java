package com.welrazo.lilly.surface;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the app's preferences, the main looper, dialogs and stored nights. */
final class TestSupport {
    static final Gson GSON = new Gson();

    private TestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(Util.getPreferences_name(), Context.MODE_PRIVATE);
    }

    /** Settings of an install that has seen the what's-new dialog and chose whether to save audio. */
    static void returningUser(boolean saveAudio) {
        prefs().edit().putInt("current_version", 61).putBoolean(Util.getPreferences_storageoption(), saveAudio)
                .putString("locale", DateFormat.getInstance().toString()).commit();
    }

    static void pro() {
        prefs().edit().putInt("p_status", 34).commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while other threads work. */
    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    /** Turns the record toggle on and grants the microphone, as a person does on the home screen. */
    static void toggleOnAndGrantMicrophone(HomeActivity home) {
        ((ToggleButton) home.findViewById(R.id.toggleButton)).setChecked(true);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /** Starts the service with the intent that the app handed to startService. */
    static ServiceController<RecordingService> startService() {
        Intent start = shadowOf(app()).getNextStartedService();
        if (start == null || !RecordingService.ACTION_START_FOREGROUND_SERVICE.equals(start.getAction())) {
            throw new AssertionError("expected the recording to be started, got " + start);
        }
        return Robolectric.buildService(RecordingService.class, start).create().startCommand(0, 1);
    }

    /** Turns the record toggle off and hands the stop intent to the service. */
    static void toggleOff(HomeActivity home, ServiceController<RecordingService> service) {
        ((ToggleButton) home.findViewById(R.id.toggleButton)).setChecked(false);
        service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        idle();
    }

    /**
     * The app keeps the state of a recording in static fields, which outlive a test: after a
     * failed one, the next test starts from no recording all the same.
     */
    static void forgetRecording() throws ReflectiveOperationException {
        RecordingService.timerStarted = false;
        RecordingService.isRecording = false;
        setField(HomeActivity.class, "readyToRecord", true);
        setField(HomeActivity.class, "lastSnoreTime", -1L);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** The intent with which the app asked to start an activity of that type. */
    static Intent nextStarted(Class<? extends Activity> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return intent;
    }

    /** The activity that the app asked to start, built and resumed. */
    static <T extends Activity> T started(Class<T> type) {
        return Robolectric.buildActivity(type, nextStarted(type)).setup().get();
    }

    /** A tap at x, halfway down the view. */
    static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
        idle();
    }

    /** Whether a dialog shows the text of the string resource anywhere. */
    static boolean shows(Dialog dialog, int text) {
        return shows(dialog.getWindow(), text);
    }

    static boolean shows(Window window, int text) {
        return shows(window.getDecorView(), app().getString(text));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    static <T> T getField(Object target, String name) throws ReflectiveOperationException {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target instanceof Class ? null : target);
    }

    static void setField(Object target, String name, Object value) throws ReflectiveOperationException {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }

    /**
     * Stores a night the way RecordingService does: a label, a count and a bar a minute, 15 levels
     * a minute, the audio folder (or "null") and the extras.
     */
    static int night(long start, int[] amounts, String folder, String negExtras, String posExtras) {
        Save save = new Save();
        List<String> labels = new ArrayList<>();
        List<BarEntry> bars = new ArrayList<>();
        List<Integer> levels = new ArrayList<>();
        int total = 0;
        for (int i = 0; i < amounts.length; i++) {
            labels.add(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(start + i * 60000L)));
            bars.add(new BarEntry(i, amounts[i] == 0 ? 0 : 60 + amounts[i]));
            for (int w = 0; w < 15; w++) levels.add(30 + (w < amounts[i] ? 30 : 0));
            total += amounts[i];
        }
        String day = DateFormat.getDateInstance(DateFormat.FULL).format(new Date(start));
        save.date = GSON.toJson(day);
        save.sys_time = start;
        save.result = GSON.toJson(app().getString(R.string.result_text, total, amounts.length / 60,
                String.format("%02d", amounts.length % 60), DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(start))));
        save.minutedate = GSON.toJson(labels);
        save.amount = GSON.toJson(toList(amounts));
        save.entries = GSON.toJson(bars);
        save.decibel = GSON.toJson(levels);
        save.filename = GSON.toJson(folder);
        save.neg_extras = negExtras;
        save.pos_extras = posExtras;
        save.neg_text = GSON.toJson("");
        save.pos_text = GSON.toJson("");
        return new SaveRepo(app()).insert(save);
    }

    static List<Integer> toList(int[] values) {
        List<Integer> list = new ArrayList<>();
        for (int v : values) list.add(v);
        return list;
    }

    static long daysAgo(int days, int hour) throws Exception {
        Date today = new SimpleDateFormat("yyyy-MM-dd").parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        return today.getTime() - days * 86400000L + hour * 3600000L;
    }
}
