/*
 * Displays one saved recording. The save id from the launching intent selects a stored record, and
 * its JSON columns are decoded into lists of per-part bars, per-step line values, axis labels and
 * chosen extras. Those lists feed a combined bar-and-line chart, a row of extras icons and an
 * editing dialog that writes selections back through SaveRepo. When the record's path is an
 * existing directory its numbered part files can be played, and a java.util.Timer moves a
 * highlight along the line every 4 seconds, fifteen steps per 60-second part, so currentPart,
 * currentHighlightIndex and xValueEntriesList must stay in step. Every control that starts
 * playback calls setupTimer before scheduling, and onDestroy releases the player, the timer and
 * any logcat process.
 */
package com.welrazo.lilly.surface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Most list fields are static, so they outlive one instance. setupLists replaces them on each
 * create, and a list whose JSON decodes to null keeps the values it already held.
 */
public class ResultActivity extends BaseActivity {

    // Activity/Database
    public static boolean isEntryDeleted;
    // Views
    private CombinedChart combinedChart;
    private final String LOG_TAG = this.getClass().getSimpleName();
    // Objects
    private static SaveRepo repo;
    /**
     * Loaded by setupLists and written back by the extras dialog's save button; onCreate and the
     * delete dialog read their own copies from a new SaveRepo instead, and deleting only the audio
     * keeps its copy here, so a later save of the extras keeps the cleared filename.
     */
    private static Save save;
    private SharedPreferences sharedPreferences;
    private Toolbar toolbar;
    private AlertDialog rootDialog;
    /**
     * Free-text notes for the negative and positive extras, decoded in setupLists and prefilled
     * into the dialog's two input fields.
     */
    private static String textNegativeExtra;
    private static String textPositiveExtra;
    /**
     * One bar per part of the recording, with bar i at x = i. Its size also fixes the x-axis range
     * and bounds how far actionNext may advance.
     */
    private static ArrayList<BarEntry> minuteBarEntriesList = new ArrayList<>();
    /**
     * Per-bar count, parallel to the bar entries by index; it picks each bar's colour and its "Nx"
     * label.
     */
    private static ArrayList<Integer> minuteAmountList = new ArrayList<>();
    /**
     * Per-bar x-axis labels, read by index; indices past its end get an empty label.
     */
    private static ArrayList<String> minuteDateList = new ArrayList<>();
    /**
     * Line values, fifteen per part. setupLists appends a copy of the last value, so the curve
     * reaches one step further.
     */
    private static ArrayList<Float> averageDecibelMinuteList = new ArrayList<>();
    /**
     * X positions of the line points in order, so an index here is also one 4-second step of
     * playback. The timer and highlightValue turn indices into chart positions through it, and
     * chartValueSelected turns a tapped x back into an index.
     */
    private static ArrayList<Float> xValueEntriesList = new ArrayList<>();
    private static ArrayList<Integer> listNegativeExtras = new ArrayList<>();
    /**
     * Working selection while the extras dialog is open. It is reset to empty on each opening and
     * copied into the saved lists only when the user saves.
     */
    private static ArrayList<Integer> extrasSelectedListNegative = new ArrayList<>();
    private static ArrayList<Integer> listPositiveExtras = new ArrayList<>();
    private static ArrayList<Integer> extrasSelectedListPositive = new ArrayList<>();
    // Data
    private String filenameDatabase;
    private String baseFilename;
    private BarData barData;
    private LineData lineData;
    private String resultInfo;
    private Typeface typeface;
    // Media
    private MediaPlayer mediaPlayer;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Static handle of the logcat process started by writeToLog; onDestroy destroys it.
     */
    private static Process process;
    private int saveId = 0;
    private float maxYValue = 0.0F;
    /**
     * Index of the audio part file being played, or -1 when nothing is loaded; actionPlay uses -1
     * to choose between starting part 0 and resuming.
     */
    private int currentPart = -1;
    /**
     * Index into xValueEntriesList of the highlighted line point. Before a timer with zero delay
     * starts it is set to one less than the target, because each tick increments first: part 2
     * sets 29, and the first tick highlights 30.
     */
    private int currentHighlightIndex = 0;
    /**
     * Playback position in milliseconds within the current part file. It is captured on pause or
     * when details are opened, and actionPlay uses it to align the resumed timer.
     */
    private int currentPlayTime = 0;
    private int currentSection = 0;
    private int sectionStartTime = 0;
    private int currentSectionTime = 0;
    /**
     * 4000 ms per highlight step; 15 steps make the 60 seconds that one part file is treated as
     * holding.
     */
    private final int sectionTime = (int) TimeUnit.SECONDS.toMillis(4);
    /**
     * True only when the stored path names an existing directory. Without it the media controls
     * are hidden and line highlighting is disabled.
     */
    private boolean hasAudioFile;
    private boolean hasBarData = false;
    private boolean hasLineData = false;
    private boolean isDarkMode;
    public boolean playingInResult;

    /**
     * Opens the extras dialog when an icon or the placeholder text in the icon row is tapped.
     */
    View.OnClickListener iconClickedListener = new ResultEditExtrasClickListener(this);

    /**
     * Reads the dark-mode preference because the layout choice depends on it. isDarkMode and
     * sharedPreferences stay set for all later dialogs, chart colours and icons.
     */
    @SuppressLint("SetTextI18n")
    @Override
    int getContentViewId() {
        sharedPreferences = getSharedPreferences(Util.getPreferences_name(), MODE_PRIVATE);
        isDarkMode = sharedPreferences.getBoolean(Util.getPreferences_darkmode(), false);
        return isDarkMode ? R.layout.activity_result_dark : R.layout.activity_result;
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.navigation_recordings;
    }

    /**
     * Loads the save named by the "save_Id" extra (0 if absent), decides whether audio exists,
     * builds the lists, icons and chart, then wires the media buttons. setupLists must run before
     * setupExtras and the data builders, which read the lists it fills.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentPageIndex = 1;
        // isEntryDeleted is static, so it is cleared on every create and set again only by the
        // delete button.
        isEntryDeleted = false;

        toolbar = findViewById(R.id.my_toolbar_result);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        View infobutton = findViewById(R.id.button_info_chart);
        infobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChartInfo();
            }
        });

        // Starts in the stopped state: play is visible, while stop, previous and replay are dimmed
        // and disabled.
        hideControls();
        saveId = getIntent().getIntExtra("save_Id", 0);

        SaveRepo saveRepo = new SaveRepo(this);
        Save save = saveRepo.getSaveById(saveId);
        // The filename column holds JSON text. Decoding it as a String turns a stored JSON empty
        // string back into "", which the check below treats as no audio.
        String filename = save.filename;
        String parsedFilename = new Gson().fromJson(filename, new TypeToken<String>() {
        }.getType());

        // The audio parts live in this directory and are named by appending the part number and
        // .mp3 or .wav to baseFilename; part 3, for example, is tried as baseFilename + "3.mp3"
        // and then "3.wav".
        if (parsedFilename != null && !parsedFilename.equals("") && !parsedFilename.equals("null")) {
            filenameDatabase = parsedFilename;
            baseFilename = filenameDatabase + "Rec_";
            hasAudioFile = new File(parsedFilename).isDirectory();
        } else {
            hasAudioFile = false;
        }

        if (!hasAudioFile) {
            findViewById(R.id.layout_mediaController).setVisibility(View.GONE);
        }

        typeface = ResourcesCompat.getFont(this, R.font.brandon_light);

        setupLists();
        setupExtras();
        // Each builder runs only if its list has data; hasBarData and hasLineData then tell
        // setupCombinedChart which data to attach.
        if (!minuteBarEntriesList.isEmpty()) {
            hasBarData = true;
            setupBarData();
        }
        if (!averageDecibelMinuteList.isEmpty()) {
            hasLineData = true;
            setupLineData();
        }
        if (hasBarData || hasLineData) {
            setupCombinedChart();
        } else {
            // Without data the chart is only looked up, so actionStop and the highlight helpers
            // still have a reference; it keeps its defaults and receives no data.
            combinedChart = findViewById(R.id.combinedChart);
        }

        TextView summary = findViewById(R.id.tv_title_summary);
        summary.setText(resultInfo);

        findViewById(R.id.mediacontrol_play).setOnClickListener(v -> actionPlay());
        findViewById(R.id.mediacontrol_pause).setOnClickListener(v -> actionPause());
        findViewById(R.id.mediacontrol_stop).setOnClickListener(v -> actionStop());
        findViewById(R.id.mediacontrol_next).setOnClickListener(v -> actionNext());
        findViewById(R.id.mediacontrol_previous).setOnClickListener(v -> actionPrevious());
        findViewById(R.id.mediacontrol_replay10).setOnClickListener(v -> actionReplay());

        registerBaseClickListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Hides the copy action of the actions menu; info and delete are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.actions, menu);
        menu.findItem(R.id.action_copy).setVisible(false);
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the timer so no task touches the chart after destruction, then releases the
        // player and ends any logcat process.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (process != null) {
            process.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds the extras dialog around the saved selections, in a fixed order. The dialog must be
     * shown before its views can be found, and the icon listeners must be registered before the
     * saved icons are clicked. Those clicks go through extraIconClicked, which fills the freshly
     * emptied selection lists to match.
     */
    public void onEditExtrasClicked(View v) {
        // Both lists start empty because replaying the saved icons below adds each one back;
        // keeping the old entries would double them.
        extrasSelectedListNegative = new ArrayList<>();
        extrasSelectedListPositive = new ArrayList<>();
        AlertDialog.Builder builder;
        if (isDarkMode) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle_dark));
            builder.setView(R.layout.dialog_choose_extras_dark);
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle));
            builder.setView(R.layout.dialog_choose_extras);
        }
        // Not cancelable, so it closes only through Save or Cancel.
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.extras_dialog_button_save), (dialogInterface, which) -> {
            // rootDialog is the dialog built below, so the inputs are read at save time from the
            // dialog that is showing.
            @SuppressLint("SetTextI18n") EditText editTextNeg = rootDialog.findViewById(R.id.extras_input_negative);
            @SuppressLint("SetTextI18n") EditText editTextPos = rootDialog.findViewById(R.id.extras_input_positive);

            // The working lists become the saved lists. They are stored as JSON arrays of icon
            // indices, together with the two notes, through the repo loaded in setupLists.
            listNegativeExtras = extrasSelectedListNegative;
            save.neg_extras = new Gson().toJson(listNegativeExtras);

            listPositiveExtras = extrasSelectedListPositive;
            save.pos_extras = new Gson().toJson(listPositiveExtras);

            textNegativeExtra = editTextNeg.getText().toString();
            textPositiveExtra = editTextPos.getText().toString();
            save.neg_text = new Gson().toJson(textNegativeExtra);
            save.pos_text = new Gson().toJson(textPositiveExtra);

            repo.update(save);

            // Rebuilds the icon row from the newly saved lists.
            setupExtras();
            dialogInterface.dismiss();
        });
        builder.setNegativeButton(getString(R.string.extras_dialog_button_cancel), (dialogInterface, which) -> dialogInterface.dismiss());

        rootDialog = builder.create();
        rootDialog.show();
        registerOnClickListener(rootDialog);

        // Each click toggles an icon that starts unselected, marking it selected and adding its
        // tag to the matching working list.
        for (int a : listNegativeExtras) rootDialog.findViewById(Util.extras_ids_array[a]).performClick();

        for (int a : listPositiveExtras) rootDialog.findViewById(Util.extras_ids_array[a]).performClick();

        ((TextView) rootDialog.findViewById(R.id.extras_input_negative)).setText(textNegativeExtra);
        ((TextView) rootDialog.findViewById(R.id.extras_input_positive)).setText(textPositiveExtra);

        // The buttons exist only after show, so they are styled last.
        rootDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        rootDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

        rootDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        if (isDarkMode) {
            rootDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.LTGRAY);
        }
    }

    /**
     * Puts the controls in the stopped state and clears playingInResult; showControls does the
     * exact opposite.
     */
    public void hideControls() {
        findViewById(R.id.mediacontrol_play).setVisibility(View.VISIBLE);
        findViewById(R.id.mediacontrol_pause).setVisibility(View.GONE);
        findViewById(R.id.mediacontrol_stop).setAlpha(0.5F);
        findViewById(R.id.mediacontrol_stop).setEnabled(false);
        findViewById(R.id.mediacontrol_previous).setAlpha(0.5F);
        findViewById(R.id.mediacontrol_previous).setEnabled(false);
        findViewById(R.id.mediacontrol_replay10).setAlpha(0.5F);
        findViewById(R.id.mediacontrol_replay10).setEnabled(false);
        playingInResult = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_info:
                showInfoDialog();
                return true;

            case R.id.action_delete:
                // getButton works only after show. The negative button exists only when audio is
                // present, so it is styled only then.
                AlertDialog dialog = askOption();
                dialog.show();

                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                if (hasAudioFile) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
                    if (isDarkMode) {
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.LTGRAY);
                    }
                }
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                if (isDarkMode) {
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.LTGRAY);
                }
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Creates the player if it is missing; the media actions all do nothing while it is null.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * A plain MarkerView over the given layout; setupCombinedChart offsets and enlarges it.
     */
    public class ChartMarker extends MarkerView {
        public ChartMarker(Context context, int layoutResource) {
            super(context, layoutResource);
        }
    }

    /**
     * Shows the themed information dialog with a custom title. The OK button's colour is set after
     * show because the button does not exist before then.
     */
    public void showInfoDialog() {
        LayoutInflater layoutInflater = getLayoutInflater();
        AlertDialog.Builder builder;
        View titleView;
        if (isDarkMode) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle_dark));
            titleView = layoutInflater.inflate(R.layout.view_dialog_info_title_dark, null);
            builder.setView(R.layout.view_dialog_info_dark);
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle));
            titleView = layoutInflater.inflate(R.layout.view_dialog_info_title, null);
            builder.setView(R.layout.view_dialog_info);
        }

        builder.setCustomTitle(titleView);

        builder.setPositiveButton(getString(R.string.button_ok), (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Same pattern as showInfoDialog, but with the chart-explanation layouts, opened from the info
     * button beside the chart.
     */
    public void showChartInfo() {
        LayoutInflater layoutInflater = getLayoutInflater();
        AlertDialog.Builder builder;
        View titleView;
        if (isDarkMode) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle_dark));
            titleView = layoutInflater.inflate(R.layout.view_dialog_chartinfo_title_dark, null);
            builder.setView(R.layout.view_dialog_chartinfo_dark);
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle));
            titleView = layoutInflater.inflate(R.layout.view_dialog_chartinfo_title, null);
            builder.setView(R.layout.view_dialog_chartinfo);
        }

        builder.setCustomTitle(titleView);

        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.button_ok), (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Pauses playback and the highlight timer before opening DetailsActivity for the same save. It
     * keeps the position so that play can later resume with an aligned timer.
     */
    public void showDetails(View view) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                currentPlayTime = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
            }
            if (timer != null) {
                timer.cancel();
            }
            findViewById(R.id.mediacontrol_play).setVisibility(View.VISIBLE);
            findViewById(R.id.mediacontrol_pause).setVisibility(View.GONE);
        }
        Intent detailsIntent = new Intent(this, DetailsActivity.class);
        detailsIntent.putExtra("save_Id", saveId);
        startActivity(detailsIntent);
    }

    /**
     * Builds the delete dialog. The positive button removes the record and any audio directory and
     * then finishes, the neutral button only dismisses, and a negative button that deletes only
     * the audio is added when audio exists.
     */
    private AlertDialog askOption() {
        AlertDialog.Builder builder;
        LayoutInflater layoutInflater = getLayoutInflater();
        View titleView;
        if (isDarkMode) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle_dark));
            titleView = layoutInflater.inflate(R.layout.view_dialog_delete_title_dark, null);
            builder.setView(R.layout.view_dialog_delete_dark);
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle));
            titleView = layoutInflater.inflate(R.layout.view_dialog_delete_title, null);
            builder.setView(R.layout.view_dialog_delete);
        }

        builder.setCustomTitle(titleView);

        builder.setPositiveButton(R.string.dialog_delete_positive, (dialog, which) -> {
            SaveRepo saveRepo = new SaveRepo(ResultActivity.this);
            isEntryDeleted = true;

            // Playback is stopped and the player released before its files are removed.
            if (hasAudioFile) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                deleteRecursive(new File(filenameDatabase));
            }

            saveRepo.delete(saveId);
            finish();
        });

        builder.setNeutralButton(R.string.dialog_delete_negative, (dialog, which) -> dialog.dismiss());

        if (hasAudioFile) {
            builder.setNegativeButton(getString(R.string.dialog_delete_onlyaudio), (dialog, which) -> {
                if (hasAudioFile) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    deleteRecursive(new File(filenameDatabase));
                }
                // After the files are removed, the screen and the stored record drop the audio.
                // The filename becomes the JSON of an empty string, which onCreate later reads as
                // no audio.
                hasAudioFile = false;
                findViewById(R.id.layout_mediaController).setVisibility(View.GONE);

                SaveRepo saveRepo = new SaveRepo(ResultActivity.this);
                save = saveRepo.getSaveById(saveId);
                save.filename = new Gson().toJson("");
                saveRepo.update(save);
            });
        }
        return builder.create();
    }

    /**
     * Routes each extras icon in the dialog to extraIconClicked; this must run before the saved
     * selections are replayed with performClick.
     */
    private void registerOnClickListener(AlertDialog dialog) {
        dialog.findViewById(R.id.extras_image_alcohol).setOnClickListener(extraIconClickListener);
        dialog.findViewById(R.id.extras_image_nose).setOnClickListener(extraIconClickListener);
        dialog.findViewById(R.id.extras_image_cigarette).setOnClickListener(extraIconClickListener);
        dialog.findViewById(R.id.extras_image_cpap).setOnClickListener(extraIconClickListener);
        dialog.findViewById(R.id.extras_image_exhausted).setOnClickListener(extraIconClickListener);
        dialog.findViewById(R.id.extras_image_meds).setOnClickListener(extraIconClickListener);
        dialog.findViewById(R.id.extras_image_mouth).setOnClickListener(extraIconClickListener);
        dialog.findViewById(R.id.extras_image_position).setOnClickListener(extraIconClickListener);
        dialog.findViewById(R.id.extras_image_sick).setOnClickListener(extraIconClickListener);
        dialog.findViewById(R.id.extras_image_sport).setOnClickListener(extraIconClickListener);
        dialog.findViewById(R.id.extras_image_spray).setOnClickListener(extraIconClickListener);
        dialog.findViewById(R.id.extras_image_vibration).setOnClickListener(extraIconClickListener);
        dialog.findViewById(R.id.extras_image_alcohol).setOnClickListener(extraIconClickListener);
    }

    /**
     * Builds the bar data from the per-part values, colouring and labelling each bar by its count.
     */
    private void setupBarData() {
        class MyBarDataSet extends BarDataSet {
            public MyBarDataSet(List<BarEntry> yVals, String label) {
                super(yVals, label);
            }

            @Override
            public int getColor(int index) {
                // Chooses the colour by the count at the same index in minuteAmountList: below 4
                // the first colour, 4 to 8 the second, 9 or more the third. A count of 6 gives the
                // second.
                if (minuteAmountList.get(index) < 4) {
                    return mColors.get(0);
                } else if (minuteAmountList.get(index) < 9) {
                    return mColors.get(1);
                } else {
                    return mColors.get(2);
                }
            }
        }

        MyBarDataSet set = new MyBarDataSet(minuteBarEntriesList, "");
        // getColor above reads these three colours by position 0, 1 and 2.
        set.setColors(Color.parseColor("#C5CAE9"), Color.parseColor("#3F51B5"), Color.parseColor("#1A237E"));
        set.setValueFormatter(new ValueFormatter() {
            @Override
            public String getBarLabel(BarEntry barEntry) {
                // A bar's x is its index, so the count is looked up by x; a count of 3 shows "3x"
                // and a count of 0 shows nothing.
                int index = (int) barEntry.getX();
                int amountVal = minuteAmountList.get(index);
                String qstring = "";
                if (amountVal > 0) {
                    qstring = amountVal + "x";
                }
                return qstring;
            }
        });
        // Highlighting is off for the bars; only the line data enables it, and only when audio
        // exists.
        set.setHighlightEnabled(false);

        barData = new BarData(set);
        barData.setValueTypeface(typeface);
        barData.setValueTextSize(12F);
        barData.setHighlightEnabled(false);
        if (isDarkMode) {
            barData.setValueTextColor(getResources().getColor(R.color.textColor_dark));
        }
    }

    /**
     * Configures the axes, formatters, marker and tap listener, then attaches whichever of the
     * line and bar data were built.
     */
    private void setupCombinedChart() {
        combinedChart = findViewById(R.id.combinedChart);
        // Raises the maximum already taken from the bar values in setupLists so it covers the line
        // too. The left axis then runs from 0 to max + 10: bars up to 12 and a line up to 45 give
        // 0 to 55.
        for (int i = 0; i < averageDecibelMinuteList.size(); i++) {
            if (averageDecibelMinuteList.get(i) > maxYValue) {
                this.maxYValue = averageDecibelMinuteList.get(i);
            }
        }

        // Bars are drawn first so the line lies on top of them.
        combinedChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR,
                CombinedChart.DrawOrder.LINE});

        combinedChart.setScaleEnabled(true);
        // Zoom is horizontal only.
        combinedChart.setScaleYEnabled(false);

        combinedChart.getAxisLeft().setAxisMinimum(0);
        combinedChart.getAxisLeft().setAxisMaximum(this.maxYValue + 10);
        combinedChart.getAxisRight().setDrawLabels(false);
        combinedChart.getAxisRight().setAxisMinimum(0);

        combinedChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value));
            }
        });
        combinedChart.getAxisLeft().setDrawGridLines(false);
        combinedChart.getAxisRight().setDrawGridLines(false);

        // Bar i is centred at x = i, so the range -0.5 to size - 0.5 shows every bar whole; with
        // 10 bars the axis spans -0.5 to 9.5, and line point 15 × i sits on the left edge of bar
        // i.
        combinedChart.getXAxis().setAxisMaximum(minuteBarEntriesList.size() - 0.5f);
        combinedChart.getXAxis().setAxisMinimum(-0.5f);
        combinedChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Labels are read by truncated index, and granularity 1 below keeps them at whole
                // x values, so each label names one bar.
                int index = (int) value;
                if (index >= minuteDateList.size()) {
                    return "";
                }
                return minuteDateList.get(index);
            }
        });
        combinedChart.getXAxis().setGranularity(1f);
        combinedChart.getXAxis().setDrawGridLines(true);

        combinedChart.animateXY(1500, 1500);
        combinedChart.getLegend().setEnabled(false);
        combinedChart.setDescription(null);
        combinedChart.setNoDataText(getString(R.string.nographdata));
        combinedChart.setHorizontalScrollBarEnabled(true);
        combinedChart.setVerticalScrollBarEnabled(false);
        combinedChart.setDoubleTapToZoomEnabled(true);

        combinedChart.getXAxis().setTypeface(typeface);
        combinedChart.getAxisLeft().setTypeface(typeface);
        combinedChart.getXAxis().setTextColor(Color.BLACK);
        combinedChart.getAxisLeft().setTextColor(Color.BLACK);

        ChartMarker chartMarker = new ChartMarker(getApplicationContext(), R.layout.element_marker_view);
        // Moves the marker 11 pixels left and up from the touched point and draws it 1.3 times
        // larger.
        chartMarker.setOffset(-11, -11);
        chartMarker.setScaleX(1.3F);
        chartMarker.setScaleY(1.3F);

        combinedChart.setMarker(chartMarker);
        // A tap on the line starts playback at that point through chartValueSelected. Highlights
        // set in code pass false to highlightValue and never reach this listener.
        combinedChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                chartValueSelected(e);
            }

            @Override
            public void onNothingSelected() {
            }
        });

        if (isDarkMode) {
            combinedChart.setBorderColor(getResources().getColor(R.color.background_dark));
            combinedChart.getXAxis().setAxisLineColor(getResources().getColor(R.color.background_dark));
            combinedChart.getAxisLeft().setAxisLineColor(getResources().getColor(R.color.background_dark));
            combinedChart.getAxisRight().setAxisLineColor(getResources().getColor(R.color.background_dark));

            combinedChart.getXAxis().setTextColor(getResources().getColor(android.R.color.darker_gray));
            combinedChart.getAxisLeft().setTextColor(getResources().getColor(android.R.color.darker_gray));
        }

        // Colour 0 is fully transparent, so the axis lines are not visible in either theme.
        combinedChart.getXAxis().setAxisLineColor(0);
        combinedChart.getAxisRight().setAxisLineColor(0);
        combinedChart.getAxisLeft().setAxisLineColor(0);

        // Each data type is attached only if it was built, so a chart with only bars or only the
        // line still draws.
        CombinedData data = new CombinedData();
        if (hasLineData) {
            data.setData(lineData);
        }
        if (hasBarData) {
            data.setData(barData);
        }

        // Drops any earlier data, then sets the new data and redraws.
        combinedChart.clear();
        combinedChart.setData(data);
        combinedChart.invalidate();
        combinedChart.notifyDataSetChanged();
    }

    /**
     * Rebuilds the icon row from the saved lists. When both are empty it shows a tappable
     * placeholder; otherwise it shows the negative icons followed by the positive ones, and each
     * tap opens the editor.
     */
    private void setupExtras() {
        LinearLayout layoutIcons = findViewById(R.id.result_layout_icons);
        layoutIcons.removeAllViews();

        if (listNegativeExtras.isEmpty() && listPositiveExtras.isEmpty()) {
            TextView textView = new TextView(this);
            Typeface typeface = ResourcesCompat.getFont(this, R.font.brandon_regular);
            textView.setText(getString(R.string.result_extras_no_icons));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            textView.setTextSize(14.0F);
            textView.setTypeface(typeface, Typeface.ITALIC);
            textView.setOnClickListener(iconClickedListener);
            if (isDarkMode) {
                textView.setTextColor(getResources().getColor(R.color.textColor_dark));
            } else {
                textView.setTextColor(getResources().getColor(R.color.textColor));
            }
            layoutIcons.addView(textView);
        }

        for (int a : listNegativeExtras) {
            CircleImageView circleImageView = new CircleImageView(this);
            circleImageView.setImageResource(Util.extras_icons_array[a]);
            // Icons are 80 pixels wide with 5-pixel gaps, and each stored index selects an image
            // from Util.extras_icons_array.
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayoutParams.setMargins(5, 0, 5, 0);
            circleImageView.setLayoutParams(linearLayoutParams);
            circleImageView.setOnClickListener(iconClickedListener);
            circleImageView.setBorderWidth(0);
            circleImageView.setCircleBackgroundColor(getResources().getColor(android.R.color.tertiary_text_dark));
            layoutIcons.addView(circleImageView);
        }

        for (int b : listPositiveExtras) {
            CircleImageView circleImageView = new CircleImageView(this);
            circleImageView.setImageResource(Util.extras_icons_array[b]);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.MATCH_PARENT);
            // The first positive icon gets a 50-pixel left margin that separates the positive
            // group from the negative one; the check compares by value against the list's first
            // entry.
            if (listPositiveExtras.get(0) == b) {
                linearLayoutParams.setMargins(50, 0, 5, 0);
            } else {
                linearLayoutParams.setMargins(5, 0, 5, 0);
            }
            circleImageView.setLayoutParams(linearLayoutParams);
            circleImageView.setOnClickListener(iconClickedListener);
            circleImageView.setBorderWidth(0);
            circleImageView.setCircleBackgroundColor(getResources().getColor(android.R.color.tertiary_text_dark));
            layoutIcons.addView(circleImageView);
        }
    }

    /**
     * Places the line points fifteen per bar width, starting at the left edge of bar 0.
     */
    private void setupLineData() {
        List<Entry> lineEntryList = new ArrayList<>();
        xValueEntriesList.clear();
        for (int i = 0; i < averageDecibelMinuteList.size(); i++) {
            // x = i/15 - 0.5, rounded to four places: i = 0 gives -0.5, i = 1 gives -0.4333, and i
            // = 15 gives 0.5, the left edge of bar 1. The same rounded float goes into the list
            // and into the entry, so indexOf on a tapped entry's x finds it.
            BigDecimal bigDecimal = new BigDecimal((i * 0.06666667F) - (1 / 2f));
            bigDecimal = bigDecimal.setScale(4, RoundingMode.HALF_UP);
            xValueEntriesList.add(bigDecimal.floatValue());
            lineEntryList.add(new Entry((bigDecimal.floatValue()), averageDecibelMinuteList.get(i)));
        }
        // A single point is paired with one at -0.4333, the x of index 1, so the line has two
        // points to draw.
        if (lineEntryList.size() == 1) {
            lineEntryList.add(new Entry(-0.4333f, averageDecibelMinuteList.get(0)));
        }
        LineDataSet set = new LineDataSet(lineEntryList, "LineData");
        set.setColor(Color.DKGRAY);
        set.setDrawFilled(true);
        set.setFillColor(Color.GRAY);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        set.setDrawVerticalHighlightIndicator(true);
        set.setHighlightLineWidth(1.5F);
        set.setDrawHorizontalHighlightIndicator(false);
        set.setHighLightColor(getResources().getColor(R.color.colorHighlightLine));
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setCubicIntensity(0.2f);
        set.setLineWidth(0.1F);

        lineData = new LineData();
        lineData.setDrawValues(false);
        lineData.setHighlightEnabled(true);
        lineData.addDataSet(set);
        // Without audio there is nothing to play, so highlighting is turned off on the line and
        // taps do not start playback.
        if (!hasAudioFile) {
            set.setHighlightEnabled(false);
            lineData.setHighlightEnabled(false);
        }
    }

    /**
     * Loads the save into the static repo and save fields and decodes its JSON columns into the
     * lists used by the chart, the icons and the dialog; maxYValue also picks up the largest bar
     * value here.
     */
    @SuppressLint("SetTextI18n")
    private void setupLists() {
        repo = new SaveRepo(this);
        save = repo.getSaveById(saveId);
        String result = save.result;

        // result holds the JSON text of the summary string that onCreate shows.
        resultInfo = new Gson().fromJson(result, new TypeToken<String>() {
        }.getType());
        if (resultInfo != null) {
            resultInfo = new Gson().fromJson(result, new TypeToken<String>() {
            }.getType());
        }

        String minutedateJson = save.minutedate;
        ArrayList<String> minutedate = new Gson().fromJson(minutedateJson, new TypeToken<ArrayList<String>>() {
        }.getType());
        if (minutedate != null) {
            minuteDateList = minutedate;
        }

        String amountJson = save.amount;
        ArrayList<Integer> amount = new Gson().fromJson(amountJson, new TypeToken<ArrayList<Integer>>() {
        }.getType());
        if (amount != null) {
            minuteAmountList = amount;
        }

        String entriesJSON = save.entries;
        ArrayList<BarEntry> barEntries;
        // Entries are normally JSON of BarEntry objects; text containing "mVal" is read by
        // splitting instead of through Gson.
        if (!entriesJSON.contains("mVal")) {
            barEntries = new Gson().fromJson(entriesJSON, new TypeToken<ArrayList<BarEntry>>() {
            }.getType());
        } else {
            // Entries containing "mVal" fields are parsed manually
            barEntries = new ArrayList<>();
            // Each piece after the split begins with a value, read up to the next comma. Two
            // values give three pieces: slots 0 and 1 are filled and the last stays null, and the
            // second loop skips it by stopping one short.
            String[] splitString = entriesJSON.split("mVal\":");
            Float[] floatArray = new Float[splitString.length];
            for (int i = 0; i < splitString.length - 1; i++) {
                floatArray[i] = Float.valueOf(splitString[i + 1].split(",")[0]);
            }
            for (int i = 0; i < floatArray.length - 1; i++) {
                // Rebuilt entries get x = position, which matches the x-as-index lookups in the
                // bar label and axis formatters.
                barEntries.add(new BarEntry(i, floatArray[i]));
            }
        }

        if (barEntries != null) {
            minuteBarEntriesList = barEntries;
            for (int i = 0; i < minuteBarEntriesList.size(); i++) {
                if (minuteBarEntriesList.get(i).getY() > maxYValue) {
                    maxYValue = minuteBarEntriesList.get(i).getY();
                }
            }
        }

        // Line values are loaded only for the Gson-readable format; otherwise the line list is
        // emptied, so no earlier night's line is drawn.
        if (!entriesJSON.contains("mVal")) {
            String decibelJSON = save.decibel;
            ArrayList<Float> data = new Gson().fromJson(decibelJSON, new TypeToken<ArrayList<Float>>() {
            }.getType());
            if (data != null) {
                averageDecibelMinuteList = data;
                if (averageDecibelMinuteList.size() > 0) {
                    // Repeating the last value adds one more point: [40, 42] becomes [40, 42, 42].
                    averageDecibelMinuteList.add(averageDecibelMinuteList.get(averageDecibelMinuteList.size() - 1));
                }
            }
        } else {
            averageDecibelMinuteList = new ArrayList<>();
        }

        // Align the lengths of the date and entry lists
        if (minuteDateList.size() > minuteBarEntriesList.size()) {
            // Only one trailing element is dropped, from whichever list is longer; 11 dates and 10
            // bars leave 10 of each.
            minuteDateList.remove(minuteDateList.size() - 1);
        } else if (minuteDateList.size() < minuteBarEntriesList.size()) {
            minuteBarEntriesList.remove(minuteBarEntriesList.size() - 1);
        }

        String negativeExtrasJSON = save.neg_extras;
        // Extras are JSON arrays of icon indices. A null decode becomes an empty list, so the
        // later loops and isEmpty checks need no null check.
        listNegativeExtras = new Gson().fromJson(negativeExtrasJSON, new TypeToken<ArrayList<Integer>>() {
        }.getType());

        if (listNegativeExtras == null) {
            listNegativeExtras = new ArrayList<>();
        }

        String positiveExtrasJSON = save.pos_extras;
        listPositiveExtras = new Gson().fromJson(positiveExtrasJSON, new TypeToken<ArrayList<Integer>>() {
        }.getType());

        if (listPositiveExtras == null) {
            listPositiveExtras = new ArrayList<>();
        }

        String negativeExtrasTextJSON = save.neg_text;
        if (negativeExtrasTextJSON != null) {
            // The notes are parsed through a lenient JsonReader, which accepts text the strict
            // parser rejects; a null column gives an empty note.
            JsonReader reader = new JsonReader(new StringReader(negativeExtrasTextJSON));
            reader.setLenient(true);
            textNegativeExtra = new Gson().fromJson(reader, new TypeToken<String>() {
            }.getType());
        } else {
            textNegativeExtra = "";
        }

        String positiveExtrasTextJSON = save.pos_text;
        if (positiveExtrasTextJSON != null) {
            JsonReader reader = new JsonReader(new StringReader(positiveExtrasTextJSON));
            reader.setLenient(true);
            textPositiveExtra = new Gson().fromJson(reader, new TypeToken<String>() {
            }.getType());
        } else {
            textPositiveExtra = "";
        }
    }

    /**
     * A java.util.Timer cannot be reused after cancel, and a TimerTask can be scheduled only once,
     * so every start of the highlight clock gets a fresh pair. The caller must then schedule
     * timerTask.
     */
    private void setupTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new MyTimerTask();
    }

    private void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because a directory is removed only when it is empty; a plain
        // file is deleted directly.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    private void showToastNoFile() {
        // Makes the "file not found" toast for each display whose state is ON, so nothing appears
        // while the screen is off.
        DisplayManager displayManager = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
        for (Display display : displayManager.getDisplays()) {
            if (display.getState() == Display.STATE_ON) {
                Toast toastNoFile = Toast.makeText(this, getString(R.string.file_not_found), Toast.LENGTH_LONG);
                toastNoFile.show();
            }
        }
    }

    /**
     * Each tick runs on the UI thread, advances currentHighlightIndex by one and highlights that
     * line point without calling the selection listener. Past the last point it cancels the timer.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(() -> {
                currentHighlightIndex++;
                if (currentHighlightIndex < xValueEntriesList.size()) {
                    float xValue = xValueEntriesList.get(currentHighlightIndex);
                    Highlight highlight = new Highlight(xValue, 0, -1);
                    highlight.setDataIndex(0);
                    combinedChart.highlightValue(highlight, false);
                } else {
                    timer.cancel();
                }
            });
        }
    }

    /**
     * Clears the log buffer, then starts logcat writing to log_play<millis>.txt in a log folder of
     * the first external files directory. The second process is kept in process so that onDestroy
     * can end it.
     */
    private void writeToLog() {
        File[] directories = getExternalFilesDirs(null);
        File writeDirectory = directories[0];
        File logDirectory = new File(writeDirectory + "/log/");

        Long timestamp = System.currentTimeMillis();
        File log = new File(logDirectory, "log_play" + timestamp + ".txt");

        if (!writeDirectory.exists()) {
            writeDirectory.mkdir();
        }
        if (!logDirectory.exists()) {
            logDirectory.mkdir();
        }

        try {
            String cmd = "logcat -c";
            process = Runtime.getRuntime().exec(cmd);

            cmd = "logcat -f " + log;
            process = Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts part 0 from the beginning when nothing is loaded. Otherwise it resumes and schedules
     * the next tick at the next 4-second boundary of the resumed position.
     */
    private void actionPlay() {
        if (mediaPlayer != null) {
            if (currentPart == -1) {
                String filenameMP3;
                String filenameWAV;
                currentPart = 0;
                // Set to -1 so the immediate first tick highlights point 0.
                currentHighlightIndex = -1;
                filenameMP3 = baseFilename + currentPart + ".mp3";
                filenameWAV = baseFilename + currentPart + ".wav";
                if (new File(filenameMP3).exists()) {
                    setupTimer();
                    playAudio(filenameMP3, 0);
                    timer.scheduleAtFixedRate(timerTask, 0, sectionTime);
                    showControls();
                } else if (new File(filenameWAV).exists()) {
                    setupTimer();
                    playAudio(filenameWAV, 0);
                    timer.scheduleAtFixedRate(timerTask, 0, sectionTime);
                    showControls();
                } else {
                    // Restores the unloaded state when neither file for part 0 exists.
                    currentPart = -1;
                    showToastNoFile();
                }
            } else {
                setupTimer();
                currentSection = currentPlayTime / sectionTime;
                sectionStartTime = currentSection * sectionTime;
                currentSectionTime = currentPlayTime - sectionStartTime;
                // Example: paused at 9500 ms is section 2, which starts at 8000 and has 1500 ms
                // elapsed, so the next tick waits 2500 ms and lands on the 12000 ms boundary.
                int delay = sectionTime - currentSectionTime;
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                timer.scheduleAtFixedRate(timerTask, delay, sectionTime);
                showControls();
            }
        }
    }

    /**
     * Stops the player and the highlight clock and keeps the position for the aligned resume in
     * actionPlay.
     */
    private void actionPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            if (timer != null) {
                timer.cancel();
            }
            currentPlayTime = mediaPlayer.getCurrentPosition();
            findViewById(R.id.mediacontrol_play).setVisibility(View.VISIBLE);
            findViewById(R.id.mediacontrol_pause).setVisibility(View.GONE);
            playingInResult = false;
        }
    }

    /**
     * Returns to the unloaded state: the highlight is cleared, the controls reset and currentPart
     * set to -1, so the next play starts part 0 from its beginning.
     */
    private void actionStop() {
        if (mediaPlayer != null) {
            if (timer != null) {
                timer.cancel();
            }
            mediaPlayer.stop();
            mediaPlayer.reset();
            combinedChart.highlightValues(null);
            hideControls();
            currentPart = -1;
            currentHighlightIndex = 0;
        }
    }

    /**
     * Jumps 8 seconds back, into the previous part file if the position is less than 8 seconds in.
     * Two highlight steps are taken back because 8000 ms is exactly two 4-second sections.
     */
    private void actionReplay() {
        if (mediaPlayer != null && currentPart != -1) {
            int currentAudioTimePosition = mediaPlayer.getCurrentPosition();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            int replayTime = currentAudioTimePosition - 8000;
            // Position in the previous part, taking that part as 60000 ms long: at 3000 ms in,
            // replayTime is -5000 and the previous part resumes at 55000 ms.
            int previousPartTime = 60000 + replayTime;
            if (currentAudioTimePosition < 8000) {
                if (currentPart != 0) {
                    int replayedPartIndex = currentPart - 1;
                    String previousFileMP3 = baseFilename + replayedPartIndex + ".mp3";
                    String previousFileWAV = baseFilename + replayedPartIndex + ".wav";
                    if (new File(previousFileMP3).exists()) {
                        setupTimer();
                        currentPart--;
                        currentHighlightIndex -= 2;
                        highlightValue(currentHighlightIndex);
                        // The delay uses the old position. 60000 ms and 8000 ms are both whole
                        // numbers of sections, so the offset within a section stays the same and
                        // the delay is still the time to the next boundary.
                        currentSection = currentAudioTimePosition / sectionTime;
                        sectionStartTime = currentSection * sectionTime;
                        currentSectionTime = currentAudioTimePosition - sectionStartTime;
                        int delay = sectionTime - currentSectionTime;
                        playAudio(previousFileMP3, previousPartTime);
                        timer.scheduleAtFixedRate(timerTask, delay, sectionTime);
                    } else if (new File(previousFileWAV).exists()) {
                        setupTimer();
                        currentPart--;
                        currentHighlightIndex -= 2;
                        highlightValue(currentHighlightIndex);
                        currentSection = currentAudioTimePosition / sectionTime;
                        sectionStartTime = currentSection * sectionTime;
                        currentSectionTime = currentAudioTimePosition - sectionStartTime;
                        int delay = sectionTime - currentSectionTime;
                        playAudio(previousFileWAV, previousPartTime);
                        timer.scheduleAtFixedRate(timerTask, delay, sectionTime);
                    } else {
                        mediaPlayer.start();
                        showToastNoFile();
                    }
                } else {
                    setupTimer();
                    // In part 0 with less than 8 seconds played, playback restarts at 0 and the
                    // highlight clock restarts from point 0.
                    currentHighlightIndex = -1;
                    mediaPlayer.start();
                    mediaPlayer.seekTo(0);
                    showControls();
                    timer.scheduleAtFixedRate(timerTask, 0, sectionTime);
                }
            } else {
                setupTimer();
                currentHighlightIndex -= 2;
                highlightValue(currentHighlightIndex);
                // Example: at 21000 ms, section 5 starts at 20000 with 1000 ms elapsed, so the
                // delay is 3000. The seek lands on 13000, which is also 3000 ms short of a
                // boundary.
                currentSection = currentAudioTimePosition / sectionTime;
                sectionStartTime = currentSection * sectionTime;
                currentSectionTime = currentAudioTimePosition - sectionStartTime;
                int delay = sectionTime - currentSectionTime;
                showControls();
                mediaPlayer.start();
                mediaPlayer.seekTo(currentAudioTimePosition - 8000);
                timer.scheduleAtFixedRate(timerTask, delay, sectionTime);
            }
        }
    }

    private void actionNext() {
        // Moves to the next part if another bar exists, trying .mp3 before .wav. With nothing
        // loaded, currentPart -1 makes this start part 0.
        if (mediaPlayer != null && currentPart + 1 < minuteBarEntriesList.size()) {
            int nextPartNumber = currentPart + 1;
            String nextFileMP3 = baseFilename + nextPartNumber + ".mp3";
            String nextFileWAV = baseFilename + nextPartNumber + ".wav";
            if (new File(nextFileMP3).exists()) {
                setupTimer();
                currentPart++;
                // One before the part's first point: part 2 gives 29, so the immediate tick
                // highlights point 30 at x 1.5, the left edge of bar 2.
                currentHighlightIndex = currentPart * 15 - 1;
                playAudio(nextFileMP3, 0);
                timer.scheduleAtFixedRate(timerTask, 0, sectionTime);
            } else if (new File(nextFileWAV).exists()) {
                setupTimer();
                currentPart++;
                currentHighlightIndex = currentPart * 15 - 1;
                playAudio(nextFileWAV, 0);
                timer.scheduleAtFixedRate(timerTask, 0, sectionTime);
            } else {
                showToastNoFile();
            }
        }
    }

    /**
     * Within the first 3 seconds of any part but the first, goes to the start of the previous
     * part; otherwise restarts the current part from 0.
     */
    private void actionPrevious() {
        if (mediaPlayer != null && currentPart != -1) {
            int currentAudioTimePosition = mediaPlayer.getCurrentPosition();
            if (currentAudioTimePosition < 3000 && currentPart != 0) {
                int previousPartNumber = currentPart - 1;
                String previousFileMP3 = baseFilename + previousPartNumber + ".mp3";
                String previousFileWAV = baseFilename + previousPartNumber + ".wav";
                if (new File(previousFileMP3).exists()) {
                    setupTimer();
                    currentPart--;
                    currentHighlightIndex = (currentPart * 15) - 1;
                    playAudio(previousFileMP3, 0);
                    timer.scheduleAtFixedRate(timerTask, 0, sectionTime);
                } else if (new File(previousFileWAV).exists()) {
                    setupTimer();
                    currentPart--;
                    currentHighlightIndex = (currentPart * 15) - 1;
                    playAudio(previousFileWAV, 0);
                    timer.scheduleAtFixedRate(timerTask, 0, sectionTime);
                } else {
                    showToastNoFile();
                }
            } else {
                currentHighlightIndex = (currentPart * 15) - 1;
                setupTimer();
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                mediaPlayer.seekTo(0);
                showControls();
                timer.scheduleAtFixedRate(timerTask, 0, sectionTime);
            }
        }
    }

    /**
     * Highlights the line point at an index without notifying the listener; indices at or past the
     * end are ignored.
     */
    private void highlightValue(int index) {
        if (index < xValueEntriesList.size()) {
            float xIndex = xValueEntriesList.get(index);
            Highlight highlight = new Highlight(xIndex, 0, -1);
            highlight.setDataIndex(0);
            combinedChart.highlightValue(highlight, false);
        }
    }

    /**
     * Puts the controls in the playing state: pause replaces play, the other buttons are enabled
     * at full opacity, and playingInResult is set.
     */
    public void showControls() {
        findViewById(R.id.mediacontrol_play).setVisibility(View.GONE);
        findViewById(R.id.mediacontrol_pause).setVisibility(View.VISIBLE);
        findViewById(R.id.mediacontrol_stop).setAlpha(1.0F);
        findViewById(R.id.mediacontrol_stop).setEnabled(true);
        findViewById(R.id.mediacontrol_previous).setAlpha(1.0F);
        findViewById(R.id.mediacontrol_previous).setEnabled(true);
        findViewById(R.id.mediacontrol_replay10).setAlpha(1.0F);
        findViewById(R.id.mediacontrol_replay10).setEnabled(true);
        playingInResult = true;
    }

    /**
     * Loads a part file into the player synchronously, starts it, seeks if replayTime is positive,
     * and registers a completion handler that chains into the next part. If the file cannot be
     * opened the exception is only printed and the controls stay as they were.
     */
    private void playAudio(String filename, final int replayTime) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // reset returns the player to idle so that a new data source can be set.
            mediaPlayer.reset();
        } else {
            mediaPlayer = new MediaPlayer();
        }

        try {
            mediaPlayer.setDataSource(filename);
            mediaPlayer.prepare();
            mediaPlayer.start();
            if (replayTime > 0) {
                mediaPlayer.seekTo(replayTime);
            }
            showControls();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                String filenameMP3;
                String filenameWAV;

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Uses currentPart at completion time: when part N ends, part N + 1 is tried
                    // as .mp3 and then .wav. When neither exists, playback of the recording has
                    // ended and everything returns to the stopped state.
                    int nextPartNumber = currentPart + 1;
                    filenameMP3 = baseFilename + nextPartNumber + ".mp3";
                    filenameWAV = baseFilename + nextPartNumber + ".wav";
                    if (new File(filenameMP3).exists()) {
                        setupTimer();
                        currentPart++;
                        currentHighlightIndex = currentPart * 15 - 1;
                        playAudio(filenameMP3, 0);
                        timer.scheduleAtFixedRate(timerTask, 0, sectionTime);
                    } else if (new File(filenameWAV).exists()) {
                        setupTimer();
                        currentPart++;
                        currentHighlightIndex = currentPart * 15 - 1;
                        playAudio(filenameWAV, 0);
                        timer.scheduleAtFixedRate(timerTask, 0, sectionTime);
                    } else {
                        if (timer != null) {
                            timer.cancel();
                        }
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        hideControls();
                        currentPart = -1;
                        currentHighlightIndex = 0;
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns a tap on the line into playback at that point. The tapped x rounds to the part number,
     * and its list index gives the step within the part: x 0.9667 is index 22, so part 1, and 22
     * mod 15 = 7 steps, so playback starts 28000 ms into part 1.
     */
    private void chartValueSelected(Entry entry) {
        if (hasAudioFile) {
            int index = xValueEntriesList.indexOf(entry.getX());
            int xValue = Math.round(entry.getX());
            String filenameMP3 = baseFilename + xValue + ".mp3";
            String filenameWAV = baseFilename + xValue + ".wav";
            int replayTime = (index % 15) * sectionTime;
            if (new File(filenameMP3).exists()) {
                currentPart = xValue;
                currentHighlightIndex = index;
                setupTimer();
                playAudio(filenameMP3, replayTime);
                // The first tick waits one full section because the tap has already highlighted
                // the current point.
                timer.scheduleAtFixedRate(timerTask, sectionTime, sectionTime);
            } else if (new File(filenameWAV).exists()) {
                currentPart = xValue;
                currentHighlightIndex = index;
                setupTimer();
                playAudio(filenameWAV, replayTime);
                timer.scheduleAtFixedRate(timerTask, sectionTime, sectionTime);
            } else {
                // Without a file, the tap's highlight is replaced by the point where playback was.
                combinedChart.highlightValues(null);
                float xIndex = xValueEntriesList.get(currentHighlightIndex);
                Highlight highlight = new Highlight(xIndex, 0, -1);
                highlight.setDataIndex(0);
                combinedChart.highlightValue(highlight, false);
                showToastNoFile();
            }
        }
    }

    /**
     * The extras area, its scroll view, the icon row and the edit button all open the extras
     * dialog; button3 opens GlossaryActivity and the details button DetailsActivity.
     */
    private void registerBaseClickListener() {
        findViewById(R.id.result_base_extras).setOnClickListener(editExtrasListener);
        findViewById(R.id.result_horizontal_scrollview).setOnClickListener(editExtrasListener);
        findViewById(R.id.result_layout_icons).setOnClickListener(editExtrasListener);
        findViewById(R.id.result_edit_extras).setOnClickListener(editExtrasListener);
        findViewById(R.id.button3).setOnClickListener(v -> startActivity(new Intent(this, GlossaryActivity.class)));
        findViewById(R.id.result_button_details).setOnClickListener(new ResultDetailsClickListener(this));
    }

    private final View.OnClickListener editExtrasListener = new ResultEditExtrasClickListener(this);

    private final View.OnClickListener extraIconClickListener = new ResultExtraIconClickListener(this);

    // Toggles an extra icon in the dialog; tags below 6 are negative extras, the rest positive
    public void extraIconClicked(View v) {
        CircleImageView circleImageView = (CircleImageView) v;
        // The tag is parsed as the icon's index. Because it is an Integer, remove uses the
        // List.remove(Object) overload and drops that value, not the element at that position.
        Integer index = Integer.valueOf(v.getTag().toString());
        if (circleImageView.isSelected()) {
            if (index < 6) {
                extrasSelectedListNegative.remove(index);
            } else {
                extrasSelectedListPositive.remove(index);
            }
            // The view's selected state serves as the toggle flag, and the background colour shows
            // it.
            circleImageView.setSelected(false);
            circleImageView.setCircleBackgroundColor(getResources().getColor(android.R.color.tertiary_text_dark));
        } else {
            if (index < 6) {
                extrasSelectedListNegative.add(index);
            } else {
                extrasSelectedListPositive.add(index);
            }
            circleImageView.setSelected(true);
            circleImageView.setCircleBackgroundColor(getResources().getColor(android.R.color.holo_green_light));
        }
    }
}
