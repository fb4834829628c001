/*
 * Builds the snore-analysis screen from the saves in SaveRepo and lets the user tag each night
 * with negative and positive extras. Charts are always rebuilt in the same order: clearLists,
 * setupLists picks the save ids near the last saved date and adds negative placeholder ids for
 * missing days, setupListsForBarData and setupListsForLineChart turn those saves into chart data,
 * and fillBarChart and fillLineChart draw it. Most of the working lists are static, so they
 * outlive the activity and recreate() and must be cleared before each rebuild. Tapping a
 * line-chart point opens a dialog that edits the extras of that day's saves and writes them back.
 * For users who are not pro, onResume blurs both charts and shows a purchase dialog.
 */
package com.welrazo.lilly.surface;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.blurry.Blurry;

public class AnalysisActivity extends BaseActivity {

    /**
     * entriesLineChart1 always holds the segment currently being filled by setupListsForLineChart
     * and is replaced by a new list at each gap, so other code should not keep a reference to it.
     */
    private static ArrayList<Entry> entriesLineChart1 = new ArrayList<>();
    /**
     * Every real (non-gap) day value, at x equal to its index in valuesLineChart;
     * setupListsForLineChart stores it at index 0 of listEntriesLineChart.
     */
    private static ArrayList<Entry> entriesLineChart2  = new ArrayList<>();
    /**
     * Index 0 is entriesLineChart2, and the segments of entriesLineChart1 follow; fillLineChart
     * reads only index 0.
     */
    private static ArrayList<ArrayList<Entry>> listEntriesLineChart = new ArrayList<>();
    /**
     * One value per line-chart x position: a day's average per hour, or -1 for a gap day.
     */
    private static ArrayList<Float> valuesLineChart = new ArrayList<>();
    /**
     * Points to the most recently parsed amount list, so it carries values from one save to the
     * next.
     */
    private static ArrayList<Integer> amountCurrentMinute = new ArrayList<>();
    /**
     * Tried first when parsing the saveList "date" field; newDateFormat is the fallback.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    /**
     * The full locale date form used as the lookup key for saveRepo.getSaveByDate.
     */
    private static final DateFormat newDateFormat = DateFormat.getDateInstance(DateFormat.FULL);
    /**
     * Short locale date text shown on the line-chart x axis and stored in datesTimeframe.
     */
    private static final DateFormat newDateFormatShort = DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Locale short time used to build the per-minute keys that are matched against stored minute
     * strings.
     */
    private static final DateFormat newMinuteDateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    /**
     * Parses the generated "HH:mm" strings so they can be reformatted with newMinuteDateFormat.
     */
    private static final SimpleDateFormat minuteDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Exactly 1440 bars after fillBarChart, one per minute of the day, with x equal to the minute
     * index.
     */
    private static ArrayList<BarEntry> entriesBarChart = new ArrayList<>();
    /**
     * Saves on the date of the tapped line-chart point, shown one at a time in the extras dialog.
     */
    private static ArrayList<Save> entryList = new ArrayList<>();
    /**
     * Axis label for each bar, indexed by minute of the day.
     */
    private static ArrayList<String> minuteFormatter = new ArrayList<>();
    /**
     * Short date for each line-chart x position, kept parallel to valuesLineChart.
     */
    private static ArrayList<String> datesTimeframe = new ArrayList<>();
    /**
     * Ids of the saves that are within the 30-day window, in saveList order.
     */
    private static ArrayList<String> idsOfWeek = new ArrayList<>();
    /**
     * idsOfWeek plus negative placeholder ids (-1, -2, …) placed before a save when days are
     * missing between it and the previously kept save.
     */
    private static ArrayList<String> idsOfWeekGaps = new ArrayList<>();
    /**
     * Extra indices currently selected in the dialog: values below 6 go to the negative list and
     * the rest to the positive list.
     */
    private static ArrayList<Integer> extrasSelectedListNegative;
    private static ArrayList<Integer> extrasSelectedListPositive;
    /**
     * The save currently shown in the extras dialog; saveEntryToDb writes to it.
     */
    private static Save save;
    private static String textNegativeExtra;
    private static String textPositiveExtra;
    /**
     * The extras dialog that is currently open; setupSaveLists and saveEntryToDb look up its
     * views.
     */
    private static AlertDialog rootDialog;
    private SaveRepo saveRepo;
    private ArrayList<HashMap<String, String>> saveList;
    /**
     * Position in entryList of the save shown in the dialog.
     */
    private static int currentSaveIndex;
    /**
     * Set just before PurchaseActivity is started so that onResume can tell a return from the
     * purchase flow apart from an ordinary resume.
     */
    private static boolean calledPurchase;

    /**
     * Row i belongs to idsOfWeek.get(i), and each row is read in parallel with the same row of
     * allTimes.
     */
    private int[][] allAmounts;
    /**
     * Stored minute labels of each kept save; entry j pairs with allAmounts[i][j].
     */
    private String[][] allTimes;
    private boolean isDarkMode;
    private Typeface typeface;
    private final String TAG = getClass().getSimpleName();
    /**
     * One shared listener for all twelve extra icons; extraIconClicked uses the view tag to tell
     * them apart.
     */
    private final View.OnClickListener extraIconClickListener = new AnalysisExtraIconClickListener(this);
    /**
     * Assigned in getContentViewId and read by the pro checks in onResume.
     */
    private SharedPreferences sharedPreferences;

    /**
     * The static lists survive recreate() and new instances, so without this step every rebuild
     * would append to the data from the previous one.
     */
    private void clearLists() {
        entriesBarChart.clear();
        entriesLineChart1.clear();
        entriesLineChart2.clear();
        listEntriesLineChart.clear();
        minuteFormatter.clear();
        datesTimeframe.clear();
        valuesLineChart.clear();
        amountCurrentMinute.clear();
        idsOfWeek.clear();
        idsOfWeekGaps.clear();
    }

    /**
     * Sums amounts for each stored time label across all kept saves, then lays the sums out over
     * the 1440 minutes of a day. A minute gets a bar only when its locale short-time text exactly
     * equals a stored label. For example, a label seen with 3 on one night and 4 on another gives
     * one bar of 7.
     */
    private void fillBarChart() {
        // 60 × 24 = 1440 slots, one per minute of the day.
        float[] amounts = new float[60*24];

        String minute = "";

        //create map
        HashMap<String, Integer> map_time_amounts = new HashMap<>();

        // Rows of allTimes and allAmounts follow idsOfWeek, and each row must have matching
        // lengths.
        for (int i = 0; i < idsOfWeek.size(); i++) {
            // A row left null by an unreadable minute list adds no bars.
            for (int j = 0; allTimes[i] != null && j < allTimes[i].length; j++) {
                // The same time label on different nights adds to one total.
                if (map_time_amounts.containsKey(allTimes[i][j])) {
                    // Increment value
                    Integer oldValue = map_time_amounts.get(allTimes[i][j]);
                    map_time_amounts.put(allTimes[i][j], (oldValue + allAmounts[i][j]));
                }
                else {
                    map_time_amounts.put(allTimes[i][j], allAmounts[i][j]);
                }
            }
        }

        // Index i becomes a time: for example, i = 75 gives h = 1, m = 15, "01:15", which is then
        // reformatted in the locale's short time form.
        for(int i = 0; i < 60*24; i++) {
            Date minuteDate = null;
            int h = i / 60;
            int m = i % 60;
            minute = String.format("%02d:%02d", h, m);

            try {
                // If parsing fails, the raw "HH:mm" text is used both as the key and as the axis
                // label.
                minuteDate = minuteDateFormat.parse(minute);
            } catch(ParseException ex) {
                Log.e(TAG, "fillBarChart: " + ex.getMessage());
            }
            if (minuteDate != null) minute = newMinuteDateFormat.format(minuteDate);

            // Added once per minute, so the list index equals the bar x value that the axis
            // formatter looks up.
            minuteFormatter.add(minute);

            if(map_time_amounts.containsKey(minute)) {
                amounts[i] = map_time_amounts.get(minute);
            }
            else {
                amounts[i] = 0;
            }

            // x is the minute of the day, so the bars keep their clock position even when they are
            // zero.
            entriesBarChart.add(new BarEntry(i, amounts[i]));
        }

        BarChart chart = findViewById(R.id.chart);
        chart.setNoDataText(getString(R.string.nographdata));

        BarDataSet dataset2 = new BarDataSet(entriesBarChart, "");

        // Zero bars get no value label, so the 1440 mostly empty slots show no clutter.
        dataset2.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return (value == 0) ? "" : String.valueOf((int) value);
            }
        });

        dataset2.setColor(getResources().getColor(R.color.snoreAmountMiddle));

        BarData barData = new BarData(dataset2);
        barData.setValueTypeface(typeface);
        barData.setValueTextSize(12);
        chart.setData(barData);

        chart.setScaleEnabled(true);
        // Only horizontal zoom is allowed, so the user can widen time ranges while the y scale
        // stays fixed.
        chart.setScaleYEnabled(false);

        chart.getAxisLeft().setAxisMinimum(0);
        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setAxisMinimum(0);
        chart.animateXY(1000, 1000);
        chart.getLegend().setEnabled(false);
        chart.setDescription(null);
        chart.setVerticalScrollBarEnabled(false);
        chart.setHorizontalScrollBarEnabled(true);
        chart.setDoubleTapToZoomEnabled(true);
        chart.getXAxis().setTypeface(typeface);
        chart.getAxisLeft().setTypeface(typeface);

        chart.getXAxis().setTextColor(Color.BLACK);
        chart.getAxisLeft().setTextColor(Color.BLACK);

        chart.getXAxis().setDrawGridLines(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getAxisLeft().setDrawGridLines(false);

        chart.getXAxis().setValueFormatter(new ValueFormatter() {

            @Override
            public String getFormattedValue(float value) {
                return minuteFormatter.get((int) value);

            }

        });

        chart.getXAxis().setGranularity(1f);

        //set x axes
        chart.getXAxis().setAxisLineColor(Color.TRANSPARENT);
        chart.getAxisLeft().setAxisLineColor(Color.TRANSPARENT);
        chart.getAxisRight().setAxisLineColor(Color.TRANSPARENT);

        //set left
        chart.getAxisLeft().setGranularity(1f);

        //set Max value of y axes
        float y_axes_max = chart.getAxisLeft().mAxisMaximum;

        //get 5% of max value
        float five_percent_max_y = 0.05f * y_axes_max;

        // Headroom above the tallest bar is 5% but never less than 2: a maximum of 20 gives 1,
        // which is raised to 2 (axis top 22), while 100 gives 105.
        if (five_percent_max_y < 2.0f) {
            five_percent_max_y = 2.0f;
        }

        // The axis maximum is read after setData, so it already covers the data before the
        // headroom is added.
        chart.getAxisLeft().setAxisMaximum(y_axes_max + five_percent_max_y);

        if (isDarkMode) {
            dataset2.setValueTextColor(getResources().getColor(R.color.textColor_dark));
            chart.getXAxis().setTextColor(getResources().getColor(android.R.color.darker_gray));
            chart.getAxisLeft().setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
    }

    /**
     * Draws the daily averages from listEntriesLineChart index 0 as a labelled line. A second,
     * unlabelled set over the same points colors each circle by the extras found for that day. For
     * every date, each save on it is loaded and its negative and positive extras are checked, both
     * the JSON index lists and the free text.
     */
    private void fillLineChart() {

        ArrayList<ILineDataSet> iLineDataSets = new ArrayList<>();
        // Index 0 holds only real days, so gap placeholders never appear on this line.
        LineDataSet mainLineDateSet = new LineDataSet(listEntriesLineChart.get(0),"");
        mainLineDateSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) value);
            }
        });
        mainLineDateSet.setColor(getResources().getColor(R.color.snoreAmountMiddle));
        mainLineDateSet.setCircleColor(getResources().getColor(R.color.snoreAmountMiddle));
        iLineDataSets.add(mainLineDateSet);

        ArrayList<Integer> colors = new ArrayList<>();

        //check for every day whether it has negative and/or positive extras
        ArrayList<Boolean> positiveExtras = new ArrayList<>();
        ArrayList<Boolean> negativeExtras = new ArrayList<>();
        // Flag i belongs to datesTimeframe index i, which is also the x value of that day's point.
        for(int i = 0; i < datesTimeframe.size(); i++) {

            boolean negative = false;
            boolean positive = false;

            //get extras
            try {
                String currentDateTimes = datesTimeframe.get(i);
                // Labels are stored in the short form, but the repository is queried with the full
                // form.
                Date d = newDateFormatShort.parse(currentDateTimes);
                String currentDateTimesSecond = newDateFormat.format(d);

                // A date that fails to parse skips the query, and both flags for that day stay
                // false.
                ArrayList<Save> list = saveRepo.getSaveByDate(currentDateTimesSecond);

                for(Save i_save : list) {

                    //get negative extras
                    String neg_ex = i_save.neg_extras;
                    // Extras are stored as JSON arrays of icon indices, for example "[0,3]".
                    ArrayList<Integer> negative_extras = new Gson().fromJson(neg_ex, new TypeToken<ArrayList<Integer>>(){}.getType());

                    String neg_text = i_save.neg_text;
                    // The text fields are stored as quoted JSON; lenient reading lets unquoted
                    // text still come back as a string.
                    JsonReader reader = new JsonReader(new StringReader(neg_text));
                    reader.setLenient(true);
                    String negative_text = new Gson().fromJson(reader, new TypeToken<String>(){}.getType());

                    // A day counts as negative if any of its saves has a negative icon or
                    // non-empty negative text.
                    if(!negative_extras.isEmpty() || (negative_text != null && !negative_text.equals(""))) {
                        if (positive) {
                            negative = true;
                            // Once both kinds have been seen, no further saves for that day need
                            // checking.
                            break;
                        }
                        else {
                            negative = true;
                        }
                    }

                    //get positive extras
                    String pos_ex = i_save.pos_extras;
                    ArrayList<Integer> positive_extras = new Gson().fromJson(pos_ex, new TypeToken<ArrayList<Integer>>(){}.getType());

                    String pos_text = i_save.pos_text;
                    JsonReader reader2 = new JsonReader(new StringReader(pos_text));
                    reader2.setLenient(true);
                    String positive_text = new Gson().fromJson(reader2, new TypeToken<String>(){}.getType());

                    if(!positive_extras.isEmpty() || (positive_text != null && !positive_text.equals(""))) {
                        if (negative) {
                            positive = true;
                            break;
                        }
                        else {
                            positive = true;
                        }
                    }
                }

            } catch (ParseException ex) {

            }

            // One entry per date is added even when parsing failed, which keeps the flag lists
            // aligned with x positions.
            negativeExtras.add(negative);
            positiveExtras.add(positive);
        }

        // color the circle of each entry by the kind of extras on its day
        for (int i = 0; i <= 0 ; i++) {
            // Values are hidden on this set because mainLineDateSet already draws them; only its
            // colored circles add information.
            LineDataSet extraLineDataSet = new LineDataSet(listEntriesLineChart.get(i), "");
            extraLineDataSet.setDrawValues(false);
            extraLineDataSet.setColor(getResources().getColor(R.color.snoreAmountMiddle));

            if (i == 0) {
                //color
                for(Entry e : listEntriesLineChart.get(i)) {

                    // x was set from the valuesLineChart index, so it also indexes the flag lists.
                    int x = Math.round(e.getX());
                    Log.e(TAG, "fillLineChart: index " + x);
                    // Blue means both kinds on that day, red negative only, green positive only,
                    // light gray none.
                    if(negativeExtras.get(x) && positiveExtras.get(x)) {
                        colors.add(Color.BLUE);
                    }
                    else if (negativeExtras.get(x)) {
                        colors.add(Color.RED);
                    }
                    else if (positiveExtras.get(x)) {
                        colors.add(Color.GREEN);
                    }
                    else {
                        colors.add(Color.LTGRAY);
                    }
                }

                extraLineDataSet.setCircleRadius(4f);
                extraLineDataSet.setCircleHoleColor(Color.TRANSPARENT);
                extraLineDataSet.setCircleColors(colors);
            }

            // A set that starts with the -1 gap marker is hidden so no placeholder point is drawn.
            if (listEntriesLineChart.get(i).get(0).getY() == -1) {
               extraLineDataSet.setVisible(false);
            }

            iLineDataSets.add(extraLineDataSet);
        }

        LineChart chart = findViewById(R.id.linechart);

        LineData lineData = new LineData(iLineDataSets);
        chart.setData(lineData);

        lineData.setValueTypeface(typeface);
        lineData.setValueTextSize(12);

        chart.setNoDataText(getString(R.string.nographdata));
        chart.setScaleEnabled(true);
        chart.setScaleYEnabled(false);

        chart.getAxisLeft().setAxisMinimum(0);
        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setAxisMinimum(0);

        chart.animateXY(1000, 1000);

        chart.getLegend().setEnabled(false);
        chart.setDescription(null);
        chart.setNoDataText(getString(R.string.nographdata));

        chart.setHorizontalScrollBarEnabled(true);
        chart.setVerticalScrollBarEnabled(false);
        chart.setDoubleTapToZoomEnabled(true);

        chart.getXAxis().setAxisMinimum(0);

        chart.getXAxis().setDrawGridLines(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getAxisLeft().setDrawGridLines(false);

        // Labels show the first six characters of the short date, and positions outside the list
        // get an empty label.
        chart.getXAxis().setValueFormatter(new ValueFormatter() {

            @Override
            public String getFormattedValue(float value) {
                String result;

                try {
                    result = datesTimeframe.get((int) value).substring(0, 6);
                } catch (IndexOutOfBoundsException ex) {
                    result = "";
                }

                return result;
            }

        });

        // Few labels keep the short dates readable when many days are shown.
        chart.getXAxis().setLabelCount(5);
        chart.getXAxis().setGranularity(1f);
        chart.getXAxis().setTypeface(typeface);
        chart.getXAxis().setTextColor(Color.BLACK);

        chart.getAxisLeft().setTypeface(typeface);
        chart.getAxisLeft().setTextColor(Color.BLACK);

        //set x axes
        chart.getXAxis().setAxisLineColor(Color.TRANSPARENT);
        chart.getAxisLeft().setAxisLineColor(Color.TRANSPARENT);
        chart.getAxisRight().setAxisLineColor(Color.TRANSPARENT);

        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight h) {
                // The tapped point's x leads back to its date through datesTimeframe.
                final String timestamp = datesTimeframe.get(Math.round(entry.getX()));

                String _timestamp = timestamp;
                try {
                    // Converted to the full form because that is the key saveRepo.getSaveByDate
                    // matches on.
                    Date date = newDateFormatShort.parse(timestamp);
                    _timestamp = newDateFormat.format(date);
                } catch(ParseException ex) {
                    Log.e(TAG, "onValueSelected: " + ex.getMessage());
                }

                entryList = saveRepo.getSaveByDate(_timestamp);

                // Days with no save, such as gap placeholders, do not open the dialog.
                if (entryList.size() >= 1) {
                    showExtrasForEntry();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        //set left
        chart.getAxisLeft().setGranularity(1f);

        //set Max value of y axes
        float y_axes_max = chart.getAxisLeft().mAxisMaximum;

        //get 10% of max value
        float ten_percent_max_y = 0.1f * y_axes_max;

        // Headroom is 10% of the top value but at least 3: a maximum of 50 gives 55, and 12 gives
        // 1.2, which is raised to 3 (axis top 15).
        if (ten_percent_max_y < 3.0f) {
            ten_percent_max_y = 3f;
        }

        chart.getAxisLeft().setAxisMaximum(y_axes_max + ten_percent_max_y);

        if (isDarkMode) {
            mainLineDateSet.setValueTextColor(getResources().getColor(R.color.textColor_dark));
            chart.getXAxis().setTextColor(getResources().getColor(android.R.color.darker_gray));
            chart.getAxisLeft().setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
    }

    /**
     * The icon views exist only after the dialog has been shown, so this is called after show().
     */
    private void registerOnClickListener(AlertDialog dialog) {
        View
                snoreExtraAlcohol = dialog.findViewById(R.id.extras_image_alcohol),
                snoreExtraNose = dialog.findViewById(R.id.extras_image_nose),
                snoreExtraCigarette = dialog.findViewById(R.id.extras_image_cigarette),
                snoreExtraCPAP = dialog.findViewById(R.id.extras_image_cpap),
                snoreExtraExhausted = dialog.findViewById(R.id.extras_image_exhausted),
                snoreExtraMeds = dialog.findViewById(R.id.extras_image_meds),
                snoreExtraMouth = dialog.findViewById(R.id.extras_image_mouth),
                snoreExtraPosition = dialog.findViewById(R.id.extras_image_position),
                snoreExtraSick =  dialog.findViewById(R.id.extras_image_sick),
                snoreExtraSport = dialog.findViewById(R.id.extras_image_sport),
                snoreExtraSpray = dialog.findViewById(R.id.extras_image_spray),
                snoreExtraVibration = dialog.findViewById(R.id.extras_image_vibration);

        snoreExtraAlcohol.setOnClickListener(extraIconClickListener);
        snoreExtraNose.setOnClickListener(extraIconClickListener);
        snoreExtraCigarette.setOnClickListener(extraIconClickListener);
        snoreExtraCPAP.setOnClickListener(extraIconClickListener);
        snoreExtraExhausted.setOnClickListener(extraIconClickListener);
        snoreExtraMeds.setOnClickListener(extraIconClickListener);
        snoreExtraMouth.setOnClickListener(extraIconClickListener);
        snoreExtraPosition.setOnClickListener(extraIconClickListener);
        snoreExtraSick.setOnClickListener(extraIconClickListener);
        snoreExtraSport.setOnClickListener(extraIconClickListener);
        snoreExtraSpray.setOnClickListener(extraIconClickListener);
        snoreExtraVibration.setOnClickListener(extraIconClickListener);
        snoreExtraAlcohol.setOnClickListener(extraIconClickListener);
    }

    /**
     * Rebuilds both charts with the same ordered pipeline as onCreate; each step reads lists
     * filled by the one before it.
     */
    private void reloadCharts() {
        if (!saveList.isEmpty()) {
            typeface = ResourcesCompat.getFont(AnalysisActivity.this, R.font.brandon_light);

            // ☆ we need to refresh these!, otherwise we only add on the existing values - it increases/appends to the JSON-lists!
            clearLists();
            // setupLists must run first, because both data setups read idsOfWeek or idsOfWeekGaps.
            setupLists();
            setupListsForBarData();
            setupListsForLineChart();

            fillBarChart();
            fillLineChart();
        }
    }

    /**
     * Writes the dialog's current state into the save being edited: the icon selections as JSON
     * arrays and the two text fields as JSON strings. It needs rootDialog open and save set by
     * setupSaveLists.
     */
    private void saveEntryToDb() {
        // For example, selecting icons 1 and 4 is stored as "[1,4]", which setupSaveLists and
        // fillLineChart read back.
        String neg_extrasStr = new Gson().toJson(extrasSelectedListNegative);
        save.neg_extras = neg_extrasStr;

        String pos_extrasStr = new Gson().toJson(extrasSelectedListPositive);
        save.pos_extras = pos_extrasStr;

        EditText extrasInputNegative = rootDialog.findViewById(R.id.extras_input_negative);
        EditText extrasInputPositive = rootDialog.findViewById(R.id.extras_input_positive);
        textNegativeExtra = extrasInputNegative.getText().toString();
        textPositiveExtra = extrasInputPositive.getText().toString();

        save.neg_text = new Gson().toJson(textNegativeExtra);
        save.pos_text = new Gson().toJson(textPositiveExtra);

        // Persisted immediately, so moving between entries keeps changes even if the dialog is
        // later cancelled.
        saveRepo.update(save);
    }

    /**
     * Chooses which saves the charts use. Every save whose date is less than 30 whole days from
     * the date of the last saveList item is kept. Whenever kept saves are more than one day apart,
     * negative placeholder ids are added for the missing days.
     */
    private void setupLists() {
        // The last list item is the reference date for the 30-day window.
        String start_time = saveList.get(saveList.size() - 1).get("date");
        String last_time = null;
        Date startDate;
        Date endDate;

        for (int i = 0; i < saveList.size(); i++) {
            String end_time = saveList.get(i).get("date");

            // Dates may be stored as "dd.MM.yyyy" or in the full locale form, so both formats are
            // tried.
            try {
                startDate = dateFormat.parse(start_time);
            } catch (ParseException ex) {
                try {
                    startDate = newDateFormat.parse(start_time);
                } catch(ParseException exc) {
                    Log.e(TAG, exc.getMessage());
                    startDate = null;
                }
            }

            try {
                endDate = dateFormat.parse(end_time);
            } catch (ParseException ex) {
                try {
                    endDate = newDateFormat.parse(end_time);
                } catch(ParseException exc) {
                    Log.e(TAG, exc.getMessage());
                    endDate = null;
                }
            }
            // A date that neither format reads skips this save, as a last date that fails does.
            if (startDate == null || endDate == null) continue;

            try {
                long diff = endDate.getTime() - startDate.getTime();
                // Converting truncates toward zero, so 29 days and 23 hours counts as 29 and is
                // still inside the window.
                long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                long gapDays = 0;

                // The gap is measured to the last kept save, so saves skipped by the window do not
                // count.
                if (i > 0 && last_time != null) {
                    Date last_date;
                    try {
                        last_date = dateFormat.parse(last_time);
                    } catch (ParseException ex) {
                        // A second parse failure here is caught by the outer ParseException
                        // handler, which skips this save.
                        last_date = newDateFormat.parse(last_time);
                    }

                    // For example, a previous kept date of the 10th and a current one of the 7th
                    // give gapDays 3.
                    long gaps = last_date.getTime() - endDate.getTime();
                    gapDays = TimeUnit.DAYS.convert(gaps, TimeUnit.MILLISECONDS);
                }

                if (Math.abs(diffDays) < 30) {
                    // here we have all id's we need to show as diagram since they are in span of 30 (31with min 0) days.
                    if (Math.abs(gapDays) > 1) {
                        // A gap of 3 adds two placeholders, "-1" and "-2", before the current id;
                        // setupListsForLineChart turns them into the dates one and two days after
                        // the preceding save.
                        for (int j = 0; j < (Math.abs(gapDays) - 1); j++) {
                            idsOfWeekGaps.add(Integer.toString((-1 - j)));
                        }
                    }

                    // A save is added to both lists only here, so the two share the same real ids
                    // in the same order.
                    idsOfWeek.add(saveList.get(i).get("id"));
                    idsOfWeekGaps.add(saveList.get(i).get("id"));
                    last_time = end_time;
                }

            } catch(ParseException e1) {
                e1.printStackTrace();
            }
        }
    }

    //we need to get from the database for all idsOfWeek the times and amounts to fill the barchart
    private void setupListsForBarData() {
        // Rows are indexed like idsOfWeek, and fillBarChart walks them with the same index.
        allTimes = new String[idsOfWeek.size()][];
        allAmounts = new int[idsOfWeek.size()][];

        for (int i = 0; i < idsOfWeek.size(); i++) {
            final int id = Integer.parseInt(idsOfWeek.get(i));

            // Ids are real here because idsOfWeek holds no placeholders.
            Save currentSave = saveRepo.getSaveById(id);

            //get time array
            String minute_date = currentSave.minutedate;
            // minutedate is a JSON array of time labels; each one pairs with the amount at the
            // same position.
            ArrayList<String> minuteDateList = new Gson().fromJson(minute_date, new TypeToken<ArrayList<String>>() {}.getType());

            if (minuteDateList != null) {
                // A null parse leaves the row null.
                allTimes[i] = minuteDateList.toArray(new String[0]);
            }

            //get amount array
            String amounts = currentSave.amount;
            ArrayList<Integer> amountsList = new Gson().fromJson(amounts, new TypeToken<ArrayList<Integer>>() {}.getType());

            if(amountsList != null) {
                // The shared static list now refers to this save's amounts.
                amountCurrentMinute = amountsList;
                allAmounts[i] = new int[amountCurrentMinute.size()];

                for(int j = 0; j < amountCurrentMinute.size(); j++) {
                    allAmounts[i][j] = amountCurrentMinute.get(j);
                }
            }
        }
    }

    /**
     * Turns idsOfWeekGaps into one value and one date label per x position, then splits the values
     * into line segments at gaps. Real saves give their amount per hour, saves on the same date
     * are merged into one point, and each placeholder becomes a dated -1 entry.
     */
    private void setupListsForLineChart() {
        //we put the average amount on the timeframe for each day (entry from DB) to valuesLineChart

        Save lastSave = new Save();

        // lastSave starts empty and then always holds the previous real save; placeholders date
        // themselves from it.
        Save currentSave;
        String currentDateTimes = "empty date";

        for(int i = 0; i < idsOfWeekGaps.size(); i++) {
            int id = Integer.parseInt(idsOfWeekGaps.get(i));
            float snoresPerHour = 0f;

            // Placeholder ids are -1, -2, …, one for each missing day.
            if(id <= (-1)) {
                //date of the last entry shifted by the gap days
                currentDateTimes = lastSave.date.replaceAll("\"", "");

                try {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(newDateFormat.parse(currentDateTimes));
                    // -id is the day offset: id -2 dates the point two days after lastSave's date.
                    cal.add(Calendar.DATE, -id);

                    Date modifiedDate = new Date(cal.getTimeInMillis());
                    currentDateTimes = newDateFormatShort.format(modifiedDate);
                } catch (ParseException ex) {
                   Log.e(TAG, "setupListsForLineChart: " + ex.getMessage());
                }

                datesTimeframe.add(currentDateTimes);
                // -1 marks a gap day; fillLineChart and the segment split below recognise it by
                // this value.
                valuesLineChart.add(-1f);
            }
            else {
                currentSave = saveRepo.getSaveById(id);

                String amounts = currentSave.amount;
                ArrayList<Integer> amountsList = new Gson().fromJson(amounts, new TypeToken<ArrayList<Integer>>() {}.getType());

                if(amountsList != null) {
                    amountCurrentMinute = amountsList;
                }

                // If this save's amounts failed to parse, the sum uses the list left over from the
                // previous save.
                for (int j = 0; j < amountCurrentMinute.size(); j++) {
                    snoresPerHour += amountCurrentMinute.get(j);
                }

                int size = amountCurrentMinute.size();

                //size is the number of recorded minutes, so this gives the amount per hour
                if (size > 0) {
                    // The sum is divided by hours recorded: 120 minutes totalling 30 gives 30 /
                    // (120 / 60) = 15 per hour; an empty list leaves 0.
                    snoresPerHour /= ((float) size / 60f);
                }

                // Dates are compared as stored, so saves on the same day become one point.
                if (!currentSave.date.equals(lastSave.date)) {
                    // Strips the first and last character, which are the quote marks around the
                    // stored date.
                    currentDateTimes = currentSave.date.substring(1, currentSave.date.length() - 1);
                    try {
                        Date d = newDateFormat.parse(currentDateTimes);
                        currentDateTimes = newDateFormatShort.format(d);
                    } catch (ParseException ex ) {
                       Log.e(TAG, "Parsing failed: " + ex.getMessage());
                    }

                    // Date and value are added together so that both lists keep the same index.
                    datesTimeframe.add(currentDateTimes);
                    valuesLineChart.add(snoresPerHour);
                }
                else {
                    // A save on the same date is averaged with the current last value: 10 then 20
                    // gives 15, and a third save of 30 then gives (15 + 30) / 2 = 22.5.
                    snoresPerHour = valuesLineChart.get(valuesLineChart.size() - 1) + snoresPerHour;
                    valuesLineChart.set(valuesLineChart.size() - 1, snoresPerHour/2f);
                }

                // Set only for real saves, so a run of placeholders all count forward from the
                // same save.
                lastSave = currentSave;
            }
        }

        // Index 0 must be entriesLineChart2 because fillLineChart reads only that position.
        listEntriesLineChart.add(entriesLineChart2);
        listEntriesLineChart.add(entriesLineChart1);

        // Walks the values and starts a new segment around each gap, so no line is drawn across
        // missing days.
        for(int i = 0; i < valuesLineChart.size(); i++) {
            if(valuesLineChart.get(i) == -1f) {
                // Before a gap marker is added, a non-empty segment is closed so the marker sits
                // in its own list.
                if (!entriesLineChart1.isEmpty()) {
                    entriesLineChart1 = new ArrayList<>();
                    listEntriesLineChart.add(entriesLineChart1);
                }

                // Gap markers are stored at x 0 with y -1; fillLineChart hides a set that starts
                // with such a marker.
                entriesLineChart1.add(new Entry(0f, valuesLineChart.get(i)));

                // After a marker that is not the last value, a fresh segment is started for the
                // days that follow.
                if(i < valuesLineChart.size() -1) {
                    entriesLineChart1 = new ArrayList<>();
                    listEntriesLineChart.add(entriesLineChart1);
                }
            }
            else {
                // Real values go both to the current segment and to the continuous list at index
                // 0, with x equal to their position.
                entriesLineChart1.add(new Entry(i, valuesLineChart.get(i)));
                entriesLineChart2.add(new Entry(i, valuesLineChart.get(i)));
            }
        }

        listEntriesLineChart.add(entriesLineChart1);
    }

    /**
     * Hides the live charts and shows blurred snapshots of them in their place, then opens the
     * purchase dialog.
     */
    private void setupLiteVersionLayouts() {
        BarChart chart = findViewById(R.id.chart);
        LineChart lineChart = findViewById(R.id.linechart);
        ImageView blurChart = findViewById(R.id.imageview_barchart);
        ImageView blurLineChart = findViewById(R.id.imageview_linechart);

        // Hide chart components
        chart.setVisibility(View.INVISIBLE);
        // Set to INVISIBLE rather than GONE, so the charts keep their size and can still be
        // captured.
        lineChart.setVisibility(View.INVISIBLE);
        blurChart.setVisibility(View.VISIBLE);
        blurLineChart.setVisibility(View.VISIBLE);

        // Get and display Bitmap
        // Posted so the capture runs after layout, when the chart views have a size.
        chart.post(new AnalysisLiteLayoutUpdater(this, chart, blurChart, lineChart, blurLineChart));

        // Show dialog to buy Pro
        buyPro();
    }

    void updateLiteVersionLayouts(BarChart chart, ImageView blurChart, LineChart lineChart, ImageView blurLineChart) {
        try {
            // Any capture failure is logged, and the image views stay without a snapshot.
            Blurry.with(getApplicationContext()).capture(chart).into(blurChart);
            Blurry.with(getApplicationContext()).capture(lineChart).into(blurLineChart);
        } catch (Exception ex) {
            Log.e(TAG, "Error while trying to blur charts: " + ex.getMessage());
        }
    }

    /**
     * Loads the save at currentSaveIndex into the open dialog. It resets every icon and then
     * replays the stored selections by clicking them, so both selection lists are rebuilt through
     * extraIconClicked. It also sets the title and the previous/next arrows for multi-entry days.
     */
    private void setupSaveLists() {
        save = entryList.get(currentSaveIndex);
        // The lists are emptied first because the clicks below add each stored index again.
        extrasSelectedListNegative = new ArrayList<>();
        extrasSelectedListPositive = new ArrayList<>();

        String neg_ex = save.neg_extras;
        ArrayList<Integer> negative_extras = new Gson().fromJson(neg_ex, new TypeToken<ArrayList<Integer>>(){}.getType());

        String pos_ex = save.pos_extras;
        ArrayList<Integer> positive_extras = new Gson().fromJson(pos_ex, new TypeToken<ArrayList<Integer>>(){}.getType());

        String neg_text = save.neg_text;
        // Lenient reading also accepts a note stored as raw text rather than a quoted JSON
        // string.
        JsonReader reader = new JsonReader(new StringReader(neg_text));
        reader.setLenient(true);
        textNegativeExtra = new Gson().fromJson(reader, new TypeToken<String>(){}.getType());

        String pos_text = save.pos_text;
        JsonReader reader2 = new JsonReader(new StringReader(pos_text));
        reader2.setLenient(true);
        textPositiveExtra = new Gson().fromJson(reader2, new TypeToken<String>(){}.getType());

        // All icons are set back to unselected, so each replayed click turns its icon on.
        for (int mIcon : Util.extras_ids_array) {
            CircleImageView circleImage = rootDialog.findViewById(mIcon);
            circleImage.setSelected(false);
            circleImage.setCircleBackgroundColor(getResources().getColor(android.R.color.tertiary_text_dark));
        }

        // Stored values are positions in Util.extras_ids_array; a value stored twice would be
        // toggled back off by its second click.
        for (int n : negative_extras) {
            rootDialog.findViewById(Util.extras_ids_array[n]).performClick();
        }

        for (int p : positive_extras) {
            rootDialog.findViewById(Util.extras_ids_array[p]).performClick();
        }

        ((TextView)rootDialog.findViewById(R.id.extras_input_negative)).setText(textNegativeExtra);
        ((TextView)rootDialog.findViewById(R.id.extras_input_positive)).setText(textPositiveExtra);

        // Only days with several saves have the custom title view holding the counter and arrows.
        if (entryList.size() > 1) {
            // The counter is one-based: index 1 shows entry 2.
            final String headerText = getString(R.string.extras_title_header_entry) + " " + (currentSaveIndex + 1);
            ((TextView)rootDialog.findViewById(R.id.extras_title_text)).setText(headerText);

            // With 3 saves, index 2 hides "next", and index 0 hides "previous".
            if (currentSaveIndex < entryList.size() - 1) {
                rootDialog.findViewById(R.id.extras_title_next).setEnabled(true);
                rootDialog.findViewById(R.id.extras_title_next).setVisibility(View.VISIBLE);
            }
            else {
                rootDialog.findViewById(R.id.extras_title_next).setEnabled(false);
                rootDialog.findViewById(R.id.extras_title_next).setVisibility(View.INVISIBLE);
            }

            if (currentSaveIndex >= 1) {
                rootDialog.findViewById(R.id.extras_title_previous).setEnabled(true);
                rootDialog.findViewById(R.id.extras_title_previous).setVisibility(View.VISIBLE);
            }
            else {
                rootDialog.findViewById(R.id.extras_title_previous).setEnabled(false);
                rootDialog.findViewById(R.id.extras_title_previous).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Opens the extras dialog for entryList and starts at its first save. Save persists the entry
     * and recreates the activity so the charts pick up the new colors. Cancel only closes the
     * dialog; changes already written by the arrows stay.
     */
    private void showExtrasForEntry() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View customTitleView = null;
        AlertDialog.Builder builder;

        if (isDarkMode) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle_dark));
            builder.setView(R.layout.dialog_choose_extras_dark);
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle));
            builder.setView(R.layout.dialog_choose_extras);
        }

        // The previous/next title is added only when the date has more than one save.
        if (entryList.size() > 1) {
            if (isDarkMode) {
                customTitleView = layoutInflater.inflate(R.layout.dialog_choose_extras_title_dark, null);
            } else {
                customTitleView = layoutInflater.inflate(R.layout.dialog_choose_extras_title, null);
            }
            builder.setCustomTitle(customTitleView);
        }

        builder.setCancelable(true);

        // recreate() rebuilds the activity and its charts from the database after the update.
        builder.setPositiveButton(getString(R.string.extras_dialog_button_save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User clicked OK button
                saveEntryToDb();
                dialog.dismiss();

                // REDRAW CHARTS
                recreate();
            }
        });

        builder.setNegativeButton(getString(R.string.extras_dialog_button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        rootDialog = builder.create();

        // The dialog's content views and buttons exist only after show(), so every lookup below
        // must come after it.
        rootDialog.show();

        registerOnClickListener(rootDialog);

        // customTitleView is null on single-save days, so the arrows are only wired when they
        // exist.
        if (customTitleView != null) {
            customTitleView.findViewById(R.id.extras_title_previous).setOnClickListener(new AnalysisPreviousEntryClickListener(this));
            customTitleView.findViewById(R.id.extras_title_next).setOnClickListener(view -> nextEntryClicked(view));
        }

        // Each opening starts at the first save, whatever index a previous dialog left behind.
        currentSaveIndex = 0;
        setupSaveLists();

        // Buttons
        rootDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        rootDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

        rootDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        if(isDarkMode) rootDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.LTGRAY);
    }

    /**
     * Shows a non-cancelable purchase prompt: buying starts PurchaseActivity, and cancelling goes
     * to HomeActivity, so the user cannot stay on the blurred charts.
     */
    public void buyPro() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View customTitleView = null;
        AlertDialog.Builder builder;

        if (isDarkMode) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle_dark));
            customTitleView = layoutInflater.inflate(R.layout.view_dialog_buypro_title_dark, null);
            builder.setView(R.layout.view_dialog_buypro_dark);
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle));
            customTitleView = layoutInflater.inflate(R.layout.view_dialog_buypro_title, null);
            builder.setView(R.layout.view_dialog_buypro);
        }

        builder.setCancelable(false);
        builder.setCustomTitle(customTitleView);

        builder.setPositiveButton(getString(R.string.dialog_buypro_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Set before leaving so onResume re-checks pro status when this screen comes back.
                calledPurchase = true;
                Intent intent = new Intent(getApplicationContext(), PurchaseActivity.class);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(AnalysisActivity.this, HomeActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        if(isDarkMode) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.LTGRAY);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
    }

    /**
     * Toggles one extra icon. The tag gives its index; indices below 6 belong to the negative list
     * and the rest to the positive list. Selected icons get a green circle, unselected a gray one.
     */
    public void extraIconClicked(View view) {
        CircleImageView circleImageView = (CircleImageView) view;
        // The id is boxed on purpose, so remove() below removes the value rather than the element
        // at that position; for example, tag 7 removes the entry 7.
        Integer extra_icon_id = (Integer.valueOf(view.getTag().toString()));

        // The view's selected state decides the direction, so each click reverses the previous
        // one.
        if (circleImageView.isSelected()) {
            if(extra_icon_id < 6) {
                extrasSelectedListNegative.remove(extra_icon_id);
            }
            else {
                extrasSelectedListPositive.remove(extra_icon_id);
            }
            circleImageView.setSelected(false);
            circleImageView.setCircleBackgroundColor(getResources().getColor(android.R.color.tertiary_text_dark));
        } else {
            if(extra_icon_id < 6) {
                extrasSelectedListNegative.add(extra_icon_id);
            }
            else {
                extrasSelectedListPositive.add(extra_icon_id);
            }

            circleImageView.setSelected(true);
            circleImageView.setCircleBackgroundColor(getResources().getColor(android.R.color.holo_green_light));
        }
    }

    /**
     * Reads the dark-mode preference and picks the matching layout. isDarkMode and
     * sharedPreferences are assigned only here, and every dialog and chart method reads them.
     */
    @Override
    int getContentViewId() {
        sharedPreferences = getSharedPreferences(Util.getPreferences_name(), Context.MODE_PRIVATE);
        isDarkMode = sharedPreferences.getBoolean(Util.getPreferences_darkmode(), false);

        if (isDarkMode) {
            return R.layout.activity_analysis_dark;
        }

        return R.layout.activity_analysis;
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.navigation_analysis;
    }

    /**
     * The current entry is saved before moving on, so its edits are kept.
     */
    public void nextEntryClicked(View view) {
        saveEntryToDb();
        currentSaveIndex++;
        setupSaveLists();
    }

    /**
     * Always starts HomeActivity instead of the default back behavior.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, HomeActivity.class));
    }

    /**
     * Sets up the toolbar, resets calledPurchase, loads all saves and builds both charts through
     * the same ordered pipeline as reloadCharts; nothing is built when there are no saves.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set ActionBar as my toolbar.
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayShowTitleEnabled(false);
        }

        // Reset on every create, so only a purchase started from this instance triggers the
        // re-check in onResume.
        calledPurchase = false;

        saveRepo = new SaveRepo(this);
        saveList = saveRepo.getSaveList();

        // setupLists reads the last saveList item, so the pipeline is run only when saves exist.
        if (!saveList.isEmpty()) {
            typeface = ResourcesCompat.getFont(AnalysisActivity.this, R.font.brandon_light);

            // ☆ we need to refresh these!, otherwise we only add on the existing values - it increases/appends to the JSON-lists!
            clearLists();
            setupLists();
            setupListsForBarData();
            setupListsForLineChart();

            fillBarChart();
            fillLineChart();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actions, menu);

        // Hide menu items for this fragment
        menu.findItem(R.id.action_copy).setVisible(false);
        // Only the info action stays visible on this screen.
        menu.findItem(R.id.action_delete).setVisible(false);

        return true;
    }

    /**
     * Only the info action is handled here; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_info) {
            showInfoDialog();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Returning from a purchase is handled first: a pro user gets a fresh activity with real
     * charts, and anyone else goes to HomeActivity. Otherwise a non-pro user gets the blurred
     * layout and purchase dialog on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(calledPurchase) {
            // Cleared at once so the next resume is treated as an ordinary one.
            calledPurchase = false;

            if (Util.checkIfUserIsPro(getApplicationContext(), sharedPreferences, null)) {
                // If was here cause of edit request, lets reload now
                recreate();
            } else {
                // Sorry, your purchase has not worked out..
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
            }
        } else {
            if (!Util.checkIfUserIsPro(getApplicationContext(), sharedPreferences, null)) {
                setupLiteVersionLayouts();
            }
        }
    }

    /**
     * Saves the shown entry and then steps back one; the arrow is hidden at index 0, so the index
     * stays within entryList.
     */
    public void previousEntryClicked(View view) {
        saveEntryToDb();
        currentSaveIndex--;
        setupSaveLists();
    }

    /**
     * Shows the themed information dialog, which only has an OK button that closes it.
     */
    public void showInfoDialog() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View customTitleView = null;
        AlertDialog.Builder builder;

        if (isDarkMode) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle_dark));
            customTitleView = layoutInflater.inflate(R.layout.view_dialog_info_title_dark, null);
            builder.setView(R.layout.view_dialog_info_dark);
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle));
            customTitleView = layoutInflater.inflate(R.layout.view_dialog_info_title, null);
            builder.setView(R.layout.view_dialog_info);
        }

        builder.setCustomTitle(customTitleView);

        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User clicked OK button
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }
}
