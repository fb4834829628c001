/*
 * Runs as a foreground service that listens to the default microphone through a TarsosDSP
 * dispatcher, marks each 4-second window as snoring or not, and rolls 15 windows into one minute
 * of results. A start intent either begins recording at once or first waits startAfter minutes,
 * polled each second on a main-thread handler; startRecord then resets all counters and static
 * lists and builds the dispatcher. Each audio buffer is reduced to silence, pitch, zero-crossing
 * rate, level and a dominant low-frequency band, which feed per-window counters. Each closed
 * window is judged on its own thread. Each finished minute is stored through SaveRepo and, when a
 * file name was given, its WAV part is converted to MP3 by FFmpeg. Static lists and flags are
 * shared with other classes and between the audio, main and worker threads, and progress is
 * reported as local broadcasts.
 */
package com.welrazo.lilly.surface;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.SilenceDetector;
import be.tarsos.dsp.ZeroCrossingRateProcessor;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;
import be.tarsos.dsp.util.fft.FFT;
import be.tarsos.dsp.util.fft.HammingWindow;
import be.tarsos.dsp.writer.WriterProcessor;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RecordingService extends Service {
    private final String TAG = this.getClass().getSimpleName();
    public static final String SERVICE_MESSAGE = "com.welrazo.lilly.surface.RecordingService.MSG";
    /**
     * Every local broadcast from sendToHome uses this action, with its text (a window colour,
     * "rec_done", "conversion" or an error) under the SERVICE_MESSAGE key.
     */
    public static final String SERVICE_RESULT = "com.welrazo.lilly.surface.RecordingService.REQUEST_PROCESSED";
    /**
     * Created in onCreate, so sendToHome may only run after the service has been created.
     */
    public LocalBroadcastManager broadcaster;
    /**
     * Bound to the main looper in onCreate; runOnUiThread posts through it, so work handed over
     * from audio and worker threads lands on the main thread.
     */
    private Handler handler;

    /**
     * The two intent actions that onStartCommand acts on; its switch ignores any other action.
     */
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";

    /**
     * Each per-window count is divided by this before checkSnoring compares it with its rate
     * thresholds; for example, 10 candidate buffers give a rate of about 1.83.
     */
    private static final float DIV = 5.449827f;


    /**
     * Format of the WAV parts: 44100 Hz, 16-bit, one channel, signed, little-endian.
     */
    private static final TarsosDSPAudioFormat outputFormat = new TarsosDSPAudioFormat(44100.0f, 16, 1, true, false);
    /**
     * The pitch, zero-crossing and silence processors are built on the first setup only and are
     * added again to each new dispatcher, so the same objects serve every minute part.
     */
    static PitchProcessor pitchProcessor = null;

    static ZeroCrossingRateProcessor zero;
    static SilenceDetector silence;
    /**
     * The live dispatcher, replaced each minute by setupDispatcher; during the start delay it also
     * holds the processor-less microphone dispatcher made by startRunner.
     */
    static AudioDispatcher dispatcher = null;
    /**
     * Per-window raw verdicts, 1 for a snore-like window and 0 otherwise, indexed by
     * snoreCElementNumber.
     */
    public static ArrayList<Integer> snoreOrNotList = new ArrayList<>();
    /**
     * Per-window final verdicts indexed by snoreDecisionNumber; a 1 needs confirmation by a
     * neighbouring window, and checkSnoring may rewrite the two entries before the current one.
     */
    public static ArrayList<Integer> snoreDecisionList = new ArrayList<>();
    /**
     * Per-minute chart points: x is the minute index and y is the highest level among that
     * minute's confirmed windows, or 0 if there are none.
     */
    public static ArrayList<BarEntry> minuteBarEntriesList = new ArrayList<>();
    public static ArrayList<Integer> minuteAmountList = new ArrayList<>();
    /**
     * Per-window peak level: maxDecibel shifted up by 129 and truncated to an int.
     */
    public static ArrayList<Integer> decibelList = new ArrayList<>();
    /**
     * Start time of each minute in the default locale's short time format, added on the first
     * window of that minute.
     */
    public static ArrayList<String> minuteDateList = new ArrayList<>();
    public static String currentDate;


    private static final DateFormat minuteDateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
    private static final DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.FULL);
    private static final DateFormat shortDateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);

    /**
     * silenceCut is set by any non-silent buffer and cleared by the next silent one, which then
     * counts as a cut instead of as silence (see onPitchHandled).
     */
    private static boolean isSilent = false;
    private static boolean silenceCut = false;

    /**
     * timerStarted blocks a second start intent while a wait or a recording is under way;
     * stopForegroundService clears both flags.
     */
    public static boolean isRecording = false;
    public static boolean timerStarted = false;
    public static int snoresPerMinute = 0;
    private long mRecordingStartTime;

    /**
     * Index of the WAV part being written; each file name is baseFileName, then this number, then
     * ".wav".
     */
    private static int currentAudioPartNumber = 0;
    /**
     * Milliseconds since mRecordingStartTime, refreshed every 500 ms by timeUpdater; it is
     * negative for the first half second, because the start time is set 500 ms ahead.
     */
    public static long currentRecordingTime;
    private static String baseFileName;
    private static String currentRecordingWavFileName;

    /**
     * Text extras from the start intent, copied unchanged into every Save.
     */
    private static String posInput, negInput, posExtras, negExtras;
    /**
     * Delay in minutes before recording starts; 0 records at once.
     */
    public static int startAfter;
    public static long currentTimerTime;
    public static long chronometerTime;
    private static long timerStartTime;
    /**
     * Set on the first startRunner run, so the waiting microphone dispatcher is created only once.
     */
    private AtomicBoolean startedWait;

    /**
     * False when the base file name extra is the literal text "null"; then no WAV parts are
     * written or converted.
     */
    private static boolean saveRecordingToFile = true;

    private Handler timeHandler, startHandler, stopHandler;

    private static String filenameDatabase, shortcurrentDate;
    SaveRepo saveRepo = new SaveRepo(this);
    /**
     * Row id returned by the first SaveRepo insert. A value of 0 means there is no row yet, so the
     * next saveEntry inserts; startRecord resets it so each recording gets its own row.
     */
    private static int saveId;
    public static String resultInfo;
    Save save = new Save();
    private static boolean micError = false;

    /**
     * Samples per buffer for the dispatcher, the pitch processor and the FFT; at 44100 Hz one
     * buffer lasts about 0.18 s, so a 4000 ms window holds about 22 buffers.
     */
    private static final int AUDIO_BUFFERSIZE = 8092;

    private static final int RECORDER_SAMPLERATE = 44100;


    // length of one analysis segment in milliseconds
    private final int WINDOW_SIZE = 4000;

    HammingWindow hamming = new HammingWindow();
    FFT fft = new FFT(AUDIO_BUFFERSIZE, hamming);
    /**
     * One magnitude per FFT bin; the length is half of the FFT size of 8092.
     */
    final float amplitudes[] = new float[4046];
    /**
     * Centre of the dominant 40 Hz bucket that fftProcessor found for the latest buffer.
     */
    double fftFrequency = 0d;


    /**
     * Per-window counters, reset when a window closes: count holds pitchless buffers that pass the
     * level, zero-crossing and band tests; voiceCount holds buffers with a detected pitch;
     * silenceCount and silenceCutCount come from onPitchHandled.
     */
    float count = 0;
    float voiceCount = 0;
    float silenceCount = 0;
    float silenceCutCount = 0;
    float zaehl = 0;
    /**
     * Windows seen in the current minute; it climbs to 15 and is set back to 0 when the fifteenth
     * window closes the minute.
     */
    private int segment4secCount = 0;

    /**
     * minuteAmount sums the confirmed windows of one minute, amount adds up all stored minutes,
     * and highestDecibel is the peak among the confirmed windows of the minute being summed.
     */
    int minuteAmount = 0;
    int amount = 0;
    int highestDecibel = 0;
    /**
     * Index of the next minute to be stored, which is also the x value of its chart point.
     */
    int minuteNumber = 0;
    /**
     * Both indexes equal the number of windows already judged, which is the size of the per-window
     * lists, so add at that index appends.
     */
    int snoreCElementNumber = 0;
    int snoreDecisionNumber = 0;

    /**
     * Number of the next window boundary: window n ends at mRecordingStartTime plus n times 4000
     * ms, so counting starts at 1.
     */
    private AtomicInteger mCurrent4secSegment;

    /**
     * minDecibel starts at 0 and maxDecibel at -120, so any level below 0 or above -120 replaces
     * them.
     */
    double minDecibel = 0.0;
    double maxDecibel = -120.0;
    /**
     * Threshold passed to the silence detector: a loud candidate buffer raises it to 5 dB below
     * its own level, and a voiced buffer puts it back to -90.
     */
    double silenceDecibelBound = -90.0;

    /**
     * Reposts itself before updating, so it keeps running every 500 ms until stopForegroundService
     * removes it.
     */
    private final Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            timeHandler.postDelayed(this, 500);//delay in milliseconds

            currentRecordingTime = System.currentTimeMillis() - mRecordingStartTime;


        }

    };

    /**
     * Polls once a second during the start delay. Its first run opens a microphone dispatcher with
     * no processors. Once startAfter minutes have passed, it stops that dispatcher and begins the
     * real recording; with startAfter 30 that happens at 1,800,000 ms.
     */
    private final Runnable startRunner = new Runnable() {

        @Override
        public void run() {
            currentTimerTime = System.currentTimeMillis() - timerStartTime;
            if(!startedWait.get()) {
                startedWait.set(true);
                dispatcher = AudioDispatcherFactory.fromDefaultMicrophone(RECORDER_SAMPLERATE, AUDIO_BUFFERSIZE, 0);
                new Thread(dispatcher, "Audio Dispatcher").start();
            }
            if (currentTimerTime >= TimeUnit.MINUTES.toMillis(startAfter)) {
                Log.i(TAG, "Handler run starting to record");
                if (dispatcher != null) {
                    dispatcher.stop();
                }
                prepareRecording();
            } else {
                startHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
            }
        }

    };

    /**
     * Only broadcasts "stoptimer"; startRecord schedules it for 9 hours minus 20 seconds,
     * 32,380,000 ms, after the start.
     */
    private final Runnable stopRunner = () -> sendToHome("stoptimer");


    /**
     * Judges one closed window from its snapshot counts, appends its verdicts, and closes a minute
     * after every 15th window. The raw verdict needs candidate, silence and voice rates inside
     * fixed ranges, fewer than 3 silence cuts and a level span above 5 dB. A window is confirmed
     * only if it and one of the two windows before it are raw 1.
     */
    void checkSnoring(float count, float silenceCount, float voiceCount, float silenceCutCount, double maxDecibel, double minDecibel) {

        float candidateRate = count / DIV;
        float silenceRate = silenceCount / DIV;
        float voiceRate = voiceCount / DIV;

        // Truncates toward zero, then shifts: a maxDecibel of -70.4 becomes -70 + 129 = 59.
        int highestDB = ((int) maxDecibel + 129);
        // Quiet windows are also reported as text, before their colour message.
        if (highestDB < 30)
            sendToHome("Window: " + highestDB + "  ");


            // Example: 10 candidate, 12 silent and 2 voiced buffers give rates of about 1.83, 2.20
            // and 0.37, which pass if there were fewer than 3 cuts and the level varied by more
            // than 5 dB.
            if (candidateRate > 0.5 && candidateRate < 3 && silenceRate > 1.3 && silenceRate < 3.3 && voiceRate < candidateRate && voiceRate < 0.74 && silenceCutCount < 3 && (maxDecibel - minDecibel > 5)) {
                snoreOrNotList.add(snoreCElementNumber, 1);
                sendToHome("yellow");
                decibelList.add(snoreCElementNumber, highestDB);
            } else {
                sendToHome("green");
                snoreOrNotList.add(snoreCElementNumber, 0);
                decibelList.add(snoreCElementNumber, highestDB);
            }

            // The first two windows have fewer than two earlier neighbours, so their final verdict
            // starts as 0.
            if (snoreCElementNumber - 2 >= 0) {
                // When the current window and one of the previous two are raw 1, the previous two
                // final verdicts are rewritten to their raw values, so a raw 1 two windows back is
                // counted too. Example: raw 1, 0, 1 at indexes 5 to 7 gives finals 1, 0, 1. If one
                // of those windows belongs to a minute already stored, that minute's total is not
                // revised.
                if ((snoreOrNotList.get(snoreCElementNumber - 2) == 1 || snoreOrNotList.get(snoreCElementNumber - 1) == 1) && snoreOrNotList.get(snoreCElementNumber) == 1) {
                    Log.i(TAG, "Snoring accepted in this section!");
                    sendToHome("red");
                    snoresPerMinute++;

                    sendToHome("vibrate");
                    if (snoreOrNotList.get(snoreCElementNumber - 2) == 1) {
                        snoreDecisionList.set(snoreDecisionNumber - 2, 1);
                    } else
                        snoreDecisionList.set(snoreDecisionNumber - 2, 0);

                    if (snoreOrNotList.get(snoreCElementNumber - 1) == 1) {
                        snoreDecisionList.set(snoreDecisionNumber - 1, 1);
                    } else
                        snoreDecisionList.set(snoreDecisionNumber - 1, 0);

                    snoreDecisionList.add(snoreDecisionNumber, 1);
                } else {
                    snoreDecisionList.add(snoreDecisionNumber, 0);
                }
            } else {
                snoreDecisionList.add(snoreDecisionNumber, 0);
            }



            segment4secCount++;


            // The first window of a minute stamps the minute's start time, computed from the
            // recording start rather than from the clock.
            if (segment4secCount == 1) {

                long timestamp = mRecordingStartTime + TimeUnit.MINUTES.toMillis(minuteNumber);
                String date = minuteDateFormat.format(new Date(timestamp));
                minuteDateList.add(date);

            } else if (segment4secCount >= 15) {

                // Sums the final verdicts of this minute's 15 windows, the current index and the
                // 14 before it, and keeps the highest level among the confirmed ones; with
                // snoreDecisionNumber 29 it reads indexes 29 down to 15.
                for (int x = 0; x < segment4secCount; x++) {
                    minuteAmount += snoreDecisionList.get(snoreDecisionNumber - x);
                    if (snoreDecisionList.get(snoreDecisionNumber - x) == 1 && decibelList.get(snoreDecisionNumber - x) > highestDecibel) {
                        highestDecibel = decibelList.get(snoreDecisionNumber - x);
                    }
                }
                // A minute without confirmed windows is stored with level 0.
                if (minuteAmount == 0)
                    highestDecibel = 0;
                minuteAmountList.add(minuteNumber, minuteAmount);
                minuteBarEntriesList.add(new BarEntry(minuteNumber, highestDecibel));
                amount += minuteAmount;
                minuteNumber++;
                minuteAmount = 0;
                segment4secCount = 0;
                highestDecibel = 0;

                // Each finished minute starts a new dispatcher and WAV part, and converts the part
                // just ended when files are saved.
                updateDispatcher();


                // minuteNumber has already been advanced, so it counts the minutes stored so far;
                // this save shows no toast.
                saveEntry(false, minuteNumber, amount, currentDate, minuteDateList, minuteAmountList, minuteBarEntriesList, decibelList, filenameDatabase);

            }
            // Both indexes advance last, after every list write for this window.
            snoreDecisionNumber++;
            snoreCElementNumber++;

    }

    /**
     * Opens a WAV writer for the given path. On failure it returns null after a broadcast and one
     * toast per display that is on; setupDispatcher then runs the minute without a writer, so
     * analysis goes on without audio for that minute.
     */
    private WriterProcessor createWriterProcessor(String name) {
        WriterProcessor wp = null;
        try {
            wp = new WriterProcessor(RecordingService.outputFormat, new RandomAccessFile(name, "rw"));
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to add WriterProcessor to Dispatcher");
            sendToHome("Error: addWriter ging nicht bei " + currentAudioPartNumber);
            // The toast is only shown while some display is on. It is posted to the main looper,
            // since a new minute's part is opened on the worker thread of checkSnoring.
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_ON) {
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), "File error - cannot save this minute due to memory error", Toast.LENGTH_LONG).show());
                }
            }

        }
        return wp;
    }


    /**
     * Deletes children first, because a directory must be empty before it can be removed; a plain
     * file is deleted directly.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();

    }

    /**
     * Finds the dominant low-frequency band of one buffer and passes on whether it lies in the
     * snoring band, together with the other per-buffer values. The FFT runs in place on the array
     * returned by getFloatBuffer, and the magnitudes go into amplitudes.
     */
    private void fftProcessor(AudioEvent audioEvent, float pitch, float zeroCrossingRate, double decibels) {
        float[] audioFloatBuffer = audioEvent.getFloatBuffer();
        fft.forwardTransform(audioFloatBuffer);
        fft.modulus(audioFloatBuffer, amplitudes);

        double bass;
        double binFrequency;
        double[] sum = new double[25];
        int done = 0;

        for (int i = 0; i < amplitudes.length; i++) {
            // With 8092 points at 44100 Hz each bin is about 5.45 Hz wide, so only bins 0 to 183
            // fall below 1000 Hz.
            binFrequency = fft.binToHz(i, RECORDER_SAMPLERATE);
            if (binFrequency < 1000) {
                // weighting frequency, the bucket index stays the unclamped bin frequency
                double weightFrequency = binFrequency;
                // The weight frequency is clamped to 100–600 Hz, except that bins above 800 Hz
                // weigh as 200 Hz; each magnitude is scaled by the weight frequency to the power
                // -1.5, so a 300 Hz bin gets about 0.000192.
                if (binFrequency < 100) weightFrequency = 100;
                if (binFrequency > 600) weightFrequency = 600;
                if (binFrequency > 800) weightFrequency = 200;
                // Buckets are 40 Hz wide, and a frequency below 1000 Hz gives an index of at most
                // 24, which fits the 25 sums.
                sum[(int) (binFrequency / 40)] += amplitudes[i] * Math.pow(weightFrequency, -1.5);
            }
        }
        bass = 0;
        // Picks the bucket with the largest sum; a tie keeps the lower bucket, and if no sum is
        // above 0, bucket 0 wins.
        for (int i = 0; i < 25; i++) {
            if (sum[i] > bass) {
                bass = sum[i];
                done = i;
            }
        }
        // Reports the centre of the bucket: bucket 7, covering 280 to 320 Hz, gives 300 Hz.
        bass = done * 40 + 20.0;

        fftFrequency = bass;
        // Centres from 60 to 300 Hz, which are buckets 1 to 7, count as in band; bucket 8 gives
        // 340 and fails.
        onPitchDetected(pitch, zeroCrossingRate, fftFrequency <= 320 && fftFrequency >= 60, decibels);

    }

    /**
     * Posts the values to the main looper as a RecordingFrameHandler instead of handling them on
     * the audio thread.
     */
    private void onPitchDetected(float pitch, float zeroCrossingRate, boolean inSnoringBand, double decibels) {
        runOnUiThread(new RecordingFrameHandler(this, decibels, pitch, zeroCrossingRate, inSnoringBand));
    }

    /**
     * Either closes the current window or adds this buffer to it. A window closes on the first
     * buffer at or after its end time; that buffer only triggers the close and is counted in
     * neither window. If buffers fall behind, each later buffer closes one more window until the
     * count catches up.
     */
    void handlePitchDetected(double decibels, float pitch, float zeroCrossingRate, boolean inSnoringBand) {
        if (System.currentTimeMillis() >= (mRecordingStartTime + (mCurrent4secSegment.get() * WINDOW_SIZE))) {
            mCurrent4secSegment.incrementAndGet();
            // The counters are copied into finals and reset before the worker thread starts, so
            // the next window begins from zero while the old one is being judged.
            final float s_count = count;
            final float s_voiceCount = voiceCount;
            final float s_silenceCount = silenceCount;
            final float s_silenceCutCount = silenceCutCount;
            final double s_maxDecibel = maxDecibel;
            final double s_minDecibel = minDecibel;
            silenceCutCount = 0;
            silenceCount = 0;
            voiceCount = 0;
            count = 0;
            maxDecibel = -120;
            minDecibel = 0;
            Thread thread = new Thread(new RecordingWindowChecker(this, s_count, s_silenceCount, s_voiceCount, s_silenceCutCount, s_maxDecibel, s_minDecibel));
            thread.start();


        } else {

            if (minDecibel > decibels)
                minDecibel = decibels;
            if (maxDecibel < decibels)
                maxDecibel = decibels;
            // A pitch of -1 means TarsosDSP found no pitch, so any other value counts as voiced.
            if (pitch != -1) {

                voiceCount++;
                silenceDecibelBound = -90.0;
            } else if (zeroCrossingRate >= 0.012 && decibels > -95 && inSnoringBand) {

                // A candidate at -90 dB or louder moves the silence threshold to 5 dB below
                // itself: at -80 dB it becomes -85, so later buffers quieter than -85 dB count as
                // silent.
                if (decibels >= -90)
                    silenceDecibelBound = decibels - 5.0;
                count++;
                zaehl++;
            }
        }
    }

    /**
     * Decides from the base name whether to write files, sets part 0's file name and starts
     * recording; this runs when the start delay ends.
     */
    private void prepareRecording() {
        if (!filenameDatabase.equals("null")) {
            saveRecordingToFile = true;
            currentAudioPartNumber = 0;
            currentRecordingWavFileName = baseFileName + currentAudioPartNumber + ".wav";

        } else {
            saveRecordingToFile = false;
        }
        startRecord();
    }

    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Builds the summary text and stores the whole recording so far as one Save row, JSON-encoding
     * each list as well as the date and file name strings. The first call inserts the row and
     * later calls update it.
     */
    private void saveEntry(boolean toast, int minuteNumber, int amount, String date, ArrayList<String> minuteDate,
                           ArrayList<Integer> minuteAmount, ArrayList<BarEntry> entryArrayList, ArrayList<Integer> decibel, String filename) {
        // Example: minuteNumber 75 gives 1 hour and "15"; 5 gives 0 hours and "05".
        int minute = minuteNumber % 60;
        int hours = minuteNumber / 60;
        String minuteString = String.valueOf(minute);
        if (minute < 10) minuteString = "0" + minuteString;
        resultInfo = getString(R.string.result_text, amount, hours, minuteString, shortcurrentDate);
        save.date = new Gson().toJson(date);
        save.sys_time = mRecordingStartTime;
        save.result = new Gson().toJson(resultInfo);
        save.minutedate = new Gson().toJson(minuteDate);
        save.amount = new Gson().toJson(minuteAmount);
        save.entries = new Gson().toJson(entryArrayList);
        save.decibel = new Gson().toJson(decibel);
        save.filename = new Gson().toJson(filename);
        save.neg_extras = negExtras;
        save.neg_text = negInput;
        save.pos_extras = posExtras;
        save.pos_text = posInput;
        // save_ID is 0 on the insert call and the stored id afterwards, so each update hits the
        // same row.
        save.save_ID = saveId;
        if (saveId == 0)
            saveId = saveRepo.insert(save);
        else
            saveRepo.update(save);
        // One toast is shown for each display that is on; in the shown code only the stop path
        // asks for it.
        if (toast) {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_ON) {
                    Toast.makeText(getApplicationContext(), resultInfo, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Closes the recording on stop. A run longer than one window stores the unfinished minute,
     * saves with a toast, converts the last WAV part and broadcasts "rec_done". A shorter run
     * shows a toast, resets the indexes and deletes the path named by the base file name.
     */
    private void saveLastSegment() {

        if (System.currentTimeMillis() > mRecordingStartTime + WINDOW_SIZE) {

            // segment4secCount is reset when it reaches 15, so it is normally below 15 here; with
            // 0 windows a minute of 0 is still added.
            if (segment4secCount < 15) {
                // snoreDecisionNumber already points past the last window, so the minute's windows
                // sit at offsets 1 to segment4secCount: with 34 and 4 windows the loop reads
                // indexes 33 down to 30.
                for (int x = 1; x <= segment4secCount; x++) {
                    minuteAmount += snoreDecisionList.get(snoreDecisionNumber - x);
                    if (snoreDecisionList.get(snoreDecisionNumber - x) == 1 && decibelList.get(snoreDecisionNumber - x) > highestDecibel) {
                        highestDecibel = decibelList.get(snoreDecisionNumber - x);
                    }

                }
                if (minuteAmount == 0)
                    highestDecibel = 0;
                minuteAmountList.add(minuteNumber, minuteAmount);
                minuteBarEntriesList.add(new BarEntry(minuteNumber, highestDecibel));
                amount += minuteAmount;
                highestDecibel = 0;
                segment4secCount = 0;
                minuteAmount = 0;

            }

            float sum = 0;
            ArrayList<Float> averageList = new ArrayList<>();
            for (int x = 0; x < decibelList.size(); x++) {
                if (x % 3 == 0 && x > 0) {
                    averageList.add(sum / 3);
                    sum = decibelList.get(x);
                } else {
                    if (x == decibelList.size() - 1) {
                        sum = sum + decibelList.get(x);
                        averageList.add(sum / (x % 3 + 1));
                    } else {
                        sum = sum + decibelList.get(x);
                    }
                }

            }


            // Counts the partial minute, so the summary and the saved minute count include it:
            // after 2 full minutes and a partial one it is 3.
            minuteNumber++;
            saveEntry(true, minuteNumber, amount, currentDate, minuteDateList, minuteAmountList, minuteBarEntriesList, decibelList, filenameDatabase);
            // Converts the last part; justSend makes the conversion broadcast "conversion" when it
            // is done.
            if (saveRecordingToFile)
                convertToMP3(currentRecordingWavFileName, true);
            sendToHome("rec_done");

        } else {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_ON) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_recording_tooshort), Toast.LENGTH_LONG).show();
                }
            }
            highestDecibel = 0;
            segment4secCount = 0;
            minuteAmount = 0;
            minuteNumber = 0;
            snoreDecisionNumber = 0;
            snoreCElementNumber = 0;
            deleteRecursive(new File(filenameDatabase));
            // No part gets converted on this path, so "conversion" is sent at once.
            if (saveRecordingToFile)
                sendToHome("conversion");


        }


    }

    /**
     * Binding is refused, so the service is driven only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {

        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        handler = new Handler(getApplicationContext().getMainLooper());
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Puts the service in the foreground with an ongoing notification that opens HomeActivity;
     * Android O and later need a notification channel, so they go through startMyOwnForeground.
     */
    private void startForegroundService() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {

            Intent notificationIntent = new Intent(this, HomeActivity.class);

            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setOngoing(true)
                    .setSmallIcon(R.mipmap.bed)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(getString(R.string.title_notification)))
                    .setPriority(Notification.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setContentIntent(pendingIntent);

            Notification notification = builder.build();
            startForeground(Util.getChannelIdServiceOld(), notification);
        }
    }

    /**
     * Creates the service channel with no importance, private lock-screen visibility and no
     * vibration, then posts the notification; creating a channel that already exists does not add
     * a second one.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = Util.getChannelNameService();
            String channelName_service = getString(R.string.notificationchannel_service);
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName_service,
                    NotificationManager.IMPORTANCE_NONE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            chan.enableVibration(false);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            Intent notificationIntent = new Intent(this, HomeActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);
            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.bed)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(getString(R.string.title_notification)))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setContentIntent(pendingIntent)
                    .build();
            startForeground(Util.getChannelIdService(), notification);
        }
    }

    /**
     * Cancels the timers, stops and saves a running recording or stops the waiting dispatcher,
     * then clears the flags and ends the service. The callbacks are removed first, so no delayed
     * start or stop message fires after the service ends.
     */
    private void stopForegroundService() {

        if (startHandler != null) {
            startHandler.removeCallbacks(startRunner);
        }
        if (timeHandler != null) {
            timeHandler.removeCallbacks(timeUpdater);
        }
        if (stopHandler != null) {
            stopHandler.removeCallbacks(stopRunner);
        }
        timeHandler = null;
        stopHandler = null;
        startHandler = null;


        // stopRecord stores the last minute and converts the last part, so it only runs when a
        // recording is under way.
        if (isRecording) {
            stopRecord();
            isRecording = false;
        } else {
            if (dispatcher != null && !dispatcher.isStopped()) {
                dispatcher.stop();
            }
        }

        isRecording = false;
        timerStarted = false;
        startAfter = 0;


        stopForeground(true);
        stopSelf();
    }

    /**
     * Converts a WAV part to MP3 at 44100 Hz, mono, 96 kbit/s on a new thread, overwriting any
     * existing output, so "Rec_3.wav" becomes "Rec_3.mp3". Within this class, justSend is true
     * only for the last part, which asks for a "conversion" broadcast when done.
     */
    public void convertToMP3(String path, boolean justSend) {
        String pathMp3 = path.replace(".wav", ".mp3");

        String cmd = "-i " + path + "  -vn -ar 44100 -ac 1 -b:a 96k -y " + pathMp3;
        Thread thread = new Thread(new RecordingMp3ConversionRunner(this, cmd, path, justSend));
        thread.start();
    }

    /**
     * Starts FFmpeg asynchronously with a callback that carries the WAV path and justSend.
     */
    void runMp3Conversion(String cmd, String path, boolean justSend) {
        FFmpeg.executeAsync(cmd, new RecordingConversionCallback(this, path, justSend));
    }

    /**
     * The WAV part is deleted whether or not the conversion succeeded; a non-zero return code logs
     * FFmpeg's last output and broadcasts an error.
     */
    void onConversionFinished(String path, boolean justSend, long executionId, int returnCode) {
        if (returnCode != 0) {
            Log.e("mobile-ffmpeg", String.format("Command execution failed with rc=%d and the output below.", returnCode));
            Config.printLastCommandOutput(Log.INFO);
            sendToHome("Error: convert error part " + currentAudioPartNumber);
        }
        deleteRecursive(new File(path));
        if (justSend)
            sendToHome("conversion");
    }

    /**
     * A null text sends the action without an extra.
     */
    public void sendToHome(String text) {
        Intent intent = new Intent(SERVICE_RESULT);
        if (text != null)
            intent.putExtra(SERVICE_MESSAGE, text);
        broadcaster.sendBroadcast(intent);

    }

    /**
     * Updates the silence counters, reads the level, and passes the pitch and zero-crossing rate
     * on to fftProcessor. Example: a loud buffer followed by two silent ones gives one cut and
     * then one silent count.
     */
    void onPitchHandled(PitchDetectionResult pitchDetectionResult, AudioEvent audioEvent) {
        isSilent = silence.isSilence(audioEvent.getFloatBuffer(), silenceDecibelBound);
        if (isSilent && !silenceCut) {
            silenceCount++;
        } else if (isSilent && silenceCut) {
            silenceCut = false;
            silenceCutCount++;
        } else {
            silenceCut = true;
        }
        double decibels = audioEvent.getdBSPL();
        fftProcessor(audioEvent, pitchDetectionResult.getPitch(), zero.getZeroCrossingRate(), decibels);
    }

    /**
     * Builds and starts a new microphone dispatcher with no overlap, adding the writer, pitch,
     * zero-crossing and silence processors in that order. On an exception it retries: a first
     * failure retries once with secondRetry set, and a failure there retries once more if micError
     * was still false, so there are at most three attempts. micError stays set until
     * updateDispatcher clears it.
     */
    public void setupDispatcher(boolean first, String thisRecordingPart, String oldRecordingPartString, int thisPart, boolean secondRetry) {

        if (first) {
            zero = new ZeroCrossingRateProcessor();
            silence = new SilenceDetector();

            pitchProcessor = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.FFT_YIN, RECORDER_SAMPLERATE, AUDIO_BUFFERSIZE,
                    new RecordingPitchHandler(this));
        }



        try
        {
            // When files are saved, the writer for the new part is opened before the old
            // dispatcher is stopped, which keeps the gap between parts short.
            WriterProcessor wPcurrentAudioPartNumber = saveRecordingToFile ? createWriterProcessor(thisRecordingPart) : null;
            if (dispatcher != null && !dispatcher.isStopped()) {
                dispatcher.stop();
            }
            dispatcher = AudioDispatcherFactory.fromDefaultMicrophone(RECORDER_SAMPLERATE, AUDIO_BUFFERSIZE, 0);
            if (saveRecordingToFile && wPcurrentAudioPartNumber != null)
                dispatcher.addAudioProcessor(wPcurrentAudioPartNumber);
            dispatcher.addAudioProcessor(pitchProcessor);
            dispatcher.addAudioProcessor(zero);
            dispatcher.addAudioProcessor(silence);
            new Thread(dispatcher, "Audio Dispatcher").start();
            // Only the first setup sets the recording start time. Later setups convert the part
            // the old dispatcher has just finished, when files are saved.
            if (first) {
                // The start time is set 500 ms ahead, which shifts every window boundary and
                // minute timestamp by that much.
                mRecordingStartTime = System.currentTimeMillis() + 500;

            } else if (saveRecordingToFile) {
                convertToMP3(oldRecordingPartString, false);
            }

        }
        catch (Exception e)
        {
            Log.e(TAG, "Dispatcher Error: " + e.getMessage());
             // Each message is sent after the nested call returns, so if every attempt fails, the
             // receiver sees the mic error first, then "second retry", then "first retry".
             if (!secondRetry)
            {
                setupDispatcher(first, thisRecordingPart, oldRecordingPartString, thisPart, true);
                sendToHome("Error: first retry dispatcher");
            }
            else if (!micError)
            {
                micError = true;
                setupDispatcher(first, thisRecordingPart, oldRecordingPartString, thisPart, true);
                sendToHome("Error: second retry dispatcher");
            }
            else
            {
                sendToHome("Error: Mic Error dispatcher");
                if (first)
                    sendToHome("micerror");
            }
        }


    }

    /**
     * Resets all recording state and starts the first dispatcher; currentRecordingWavFileName and
     * saveRecordingToFile must be set before the call. The lists are cleared before the dispatcher
     * starts, because windows judged later append to them.
     */
    public void startRecord() {

        // Handlers made with no argument use the calling thread's looper; both callers reach here
        // on the main thread.
        stopHandler = new Handler();
        stopHandler.postDelayed(stopRunner, TimeUnit.HOURS.toMillis(9) - TimeUnit.SECONDS.toMillis(20));
        timeHandler = new Handler();
        timeHandler.post(timeUpdater);

        mCurrent4secSegment = new AtomicInteger(1);


        isRecording = true;
        save = new Save();

        minuteBarEntriesList.clear();
        minuteAmountList.clear();
        decibelList.clear();
        snoreOrNotList.clear();
        snoreDecisionList.clear();
        minuteDateList.clear();
        silenceCutCount = 0;
        silenceCount = 0;
        voiceCount = 0;
        zaehl = 0;
        count = 0;
        silenceDecibelBound = -90;
        amount = 0;
        silenceCut = false;
        maxDecibel = -120;
        minDecibel = 0;
        highestDecibel = 0;
        segment4secCount = 0;
        minuteAmount = 0;
        minuteNumber = 0;
        snoreDecisionNumber = 0;
        snoreCElementNumber = 0;
        saveId = 0;
        micError = false;
        currentDate = dateFormat.format(new Date());
        shortcurrentDate = shortDateFormat.format(new Date());
        // Chronometer base taken from elapsedRealtime, so wall-clock changes do not affect it.
        chronometerTime = SystemClock.elapsedRealtime();

        setupDispatcher(true, currentRecordingWavFileName, "", 0, false);

    }

    /**
     * Stops the dispatcher before saving, so no more buffers arrive while the last minute is
     * stored.
     */
    public void stopRecord() {


        timerStarted = false;
        if (dispatcher != null && !dispatcher.isStopped()) {
            dispatcher.stop();
        }

        saveLastSegment();


        // micError is still set when a setup since the last minute change had to use its final
        // retry.
        if (micError) {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_ON) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_mic_error), Toast.LENGTH_LONG).show();
                }
            }
        }


    }

    /**
     * Opens the next minute's part: with part 3 current, the old name ends in "Rec_3.wav" and the
     * new one in "Rec_4.wav". micError is cleared first, so each minute gets the full retry
     * budget.
     */
    public void updateDispatcher() {
        micError = false;
        String oldRecordingPartString = currentRecordingWavFileName;
        currentAudioPartNumber++;
        currentRecordingWavFileName = baseFileName + currentAudioPartNumber + ".wav";

        setupDispatcher(false, currentRecordingWavFileName, oldRecordingPartString, currentAudioPartNumber - 1, false);

    }

    /**
     * A start intent is ignored while timerStarted is set. Otherwise it reads the delay, base file
     * name and text extras, goes to the foreground, and either records at once or starts
     * startRunner. A stop intent tears everything down, and a null intent is ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();

            switch (action) {
                case ACTION_START_FOREGROUND_SERVICE:
                    if (!timerStarted) {
                        timerStarted = true;
                        Bundle extras = intent.getExtras();
                        startAfter = extras.getInt(Util.getService_intent_startAfter());
                        filenameDatabase = extras.getString(Util.getService_intent_basefilename());
                        // Part files are named from the base name plus "Rec_" and the part number.
                        baseFileName = filenameDatabase + "Rec_";
                        negExtras = extras.getString("negExtras");
                        negInput = extras.getString("negInput");
                        posExtras = extras.getString("posExtras");
                        posInput = extras.getString("posInput");


                        startForegroundService();

                        // Same set-up as prepareRecording, done inline for an immediate start.
                        if (startAfter == 0) {
                            if (!filenameDatabase.equals("null")) {
                                saveRecordingToFile = true;
                                currentAudioPartNumber = 0;
                                currentRecordingWavFileName = baseFileName + currentAudioPartNumber + ".wav";
                            } else {
                                saveRecordingToFile = false;
                            }
                            startRecord();

                        } else {
                            Log.i(TAG, "Starting to record after " + startAfter + " minutes");
                            timerStartTime = System.currentTimeMillis();
                            startedWait = new AtomicBoolean(false);
                            startHandler = new Handler();
                            startHandler.post(startRunner);
                        }

                    }
                    break;
                case ACTION_STOP_FOREGROUND_SERVICE:
                    stopForegroundService();
                    break;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
