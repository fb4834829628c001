/*
 * Robolectric tests of the analysis screen, built on nights stored through TestSupport. Each night
 * gets a start time, snore counts per minute from that start, and negative and positive extras as
 * index lists into the extras icons. The tests check the minute-of-day bar chart, the per-day line
 * chart with its coloured circles, editing a day's extras in the dialog opened by tapping the
 * line, how unreadable saved fields are handled, and what the free version shows instead.
 */
package com.welrazo.lilly.surface;

import static com.welrazo.lilly.surface.TestSupport.app;
import static com.welrazo.lilly.surface.TestSupport.click;
import static com.welrazo.lilly.surface.TestSupport.daysAgo;
import static com.welrazo.lilly.surface.TestSupport.dialog;
import static com.welrazo.lilly.surface.TestSupport.night;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalysisActivityTest {

    @Test
    public void chartsTheLast30DaysAndEditsTheExtrasOfATappedDay() throws Exception {
        TestSupport.pro();
        // Forty days back lies outside the window, so its 50 appears in no bar and no point.
        night(daysAgo(40, 23), new int[]{50}, "null", "[]", "[]");   // outside the 30 days
        night(daysAgo(5, 23), new int[]{2, 0}, "null", "[0]", "[]");
        night(daysAgo(3, 23), new int[]{1, 1}, "null", "[]", "[6]"); // a day without a night before it
        night(daysAgo(2, 23), new int[]{4}, "null", "[1]", "[7]");
        int first = night(daysAgo(1, 22), new int[]{3}, "null", "[]", "[]");
        int second = night(daysAgo(1, 23), new int[]{6}, "null", "[]", "[]");
        AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class).setup().get();

        // Snores per minute of the day, summed over the nights in the 30 days.
        List<BarEntry> bars = ((BarChart) analysis.findViewById(R.id.chart)).getData().getDataSets().get(0).getEntries();
        assertEquals(24 * 60, bars.size());
        // Minute 23:00 sums the first minute of the 5-, 3-, 2- and 1-day nights: 2 + 1 + 4 + 6 =
        // 13, while the 22:00 night of day 1 lands alone at 22 * 60.
        assertEquals(2 + 1 + 4 + 6, bars.get(23 * 60).getY(), 0f);
        assertEquals(1, bars.get(23 * 60 + 1).getY(), 0f);
        assertEquals(3, bars.get(22 * 60).getY(), 0f);

        // Snores per hour, a point a day; the missing day is a gap, two nights of a day are averaged.
        LineChart lineChart = analysis.findViewById(R.id.linechart);
        List<Entry> line = lineChart.getData().getDataSets().get(0).getEntries();
        assertEquals(List.of(0f, 2f, 3f, 4f), List.of(line.get(0).getX(), line.get(1).getX(), line.get(2).getX(), line.get(3).getX()));
        // Rates are snores per minute times 60: day 5 has 2 in 2 minutes, so 60, and day 3 the
        // same; day 2 has 4 in 1, so 240; day 1 averages 180 and 360 to 270. Day 4 has no night,
        // so x runs 0, 2, 3, 4.
        assertEquals(List.of(60, 60, 240, 270), List.of(Math.round(line.get(0).getY()), Math.round(line.get(1).getY()), Math.round(line.get(2).getY()), Math.round(line.get(3).getY())));
        // The gap at x = 1 still gets a label: the short date of four days ago, cut to six
        // characters.
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(daysAgo(4, 23))).substring(0, 6),
                lineChart.getXAxis().getFormattedLabel(1));
        LineDataSet circles = lineChart.getData().getDataSets().get(1);
        // The circle colour follows the day's extras: only negative gives red, only positive
        // green, both blue, none light grey.
        assertEquals(List.of(Color.RED, Color.GREEN, Color.BLUE, Color.LTGRAY),
                List.of(circles.getCircleColor(0), circles.getCircleColor(1), circles.getCircleColor(2), circles.getCircleColor(3)));

        // A tap 11 pixels from the right edge hits the last point, day 1, whose two nights the
        // dialog pages through in start order.
        TestSupport.tap(lineChart, lineChart.getWidth() - 11);
        AlertDialog extras = dialog();
        TextView header = extras.findViewById(R.id.extras_title_text);
        assertEquals("Recording 1", header.getText().toString());
        assertEquals(View.INVISIBLE, extras.findViewById(R.id.extras_title_previous).getVisibility());
        extras.findViewById(R.id.extras_title_next).performClick();
        assertEquals("Recording 2", header.getText().toString());
        // Sport is index 9 of the extras ids, a positive extra, so the second night saves [9];
        // alcohol, index 0, goes to the first night as a negative extra.
        extras.findViewById(R.id.extras_image_sport).performClick();
        extras.findViewById(R.id.extras_title_previous).performClick();
        assertEquals("Recording 1", header.getText().toString());
        extras.findViewById(R.id.extras_image_alcohol).performClick();
        ((EditText) extras.findViewById(R.id.extras_input_negative)).setText("late dinner");
        click(extras, AlertDialog.BUTTON_POSITIVE);
        assertEquals("[9]", new SaveRepo(app()).getSaveById(second).pos_extras);
        assertEquals("[0]", new SaveRepo(app()).getSaveById(first).neg_extras);

        // The rebuilt charts colour the day by both kinds of extras, and its note comes back whole.
        LineChart rebuilt = Robolectric.buildActivity(AnalysisActivity.class).setup().get().findViewById(R.id.linechart);
        // Day 1 now has both kinds of extras, so its circle turns blue.
        assertEquals(Color.BLUE, rebuilt.getData().getDataSets().get(1).getCircleColor(3));
        TestSupport.tap(rebuilt, rebuilt.getWidth() - 11);
        assertEquals("late dinner", ((EditText) dialog().findViewById(R.id.extras_input_negative)).getText().toString());
    }

    @Test
    public void aNightWithAnUnreadableDateIsLeftOutAndOneWithUnreadableMinutesAddsNoBars() throws Exception {
        TestSupport.pro();
        SaveRepo repo = new SaveRepo(app());
        night(daysAgo(2, 23), new int[]{4}, "null", "[]", "[]");
        Save undated = repo.getSaveById(night(daysAgo(3, 23), new int[]{5}, "null", "[]", "[]"));
        // The date becomes a JSON string that is not a date, so this night drops out of both
        // charts.
        undated.date = TestSupport.GSON.toJson("no date");
        repo.update(undated);
        Save noMinutes = repo.getSaveById(night(daysAgo(1, 23), new int[]{6}, "null", "[]", "[]"));
        // With empty minutes this night adds no bars but still yields its line point of 360.
        noMinutes.minutedate = "";
        repo.update(noMinutes);
        AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class).setup().get();

        List<BarEntry> bars = ((BarChart) analysis.findViewById(R.id.chart)).getData().getDataSets().get(0).getEntries();
        assertEquals(4, bars.get(23 * 60).getY(), 0f);
        List<Entry> line = ((LineChart) analysis.findViewById(R.id.linechart)).getData().getDataSets().get(0).getEntries();
        // Only two points remain: day 2 at 240 and day 1 at 360.
        assertEquals(List.of(240, 360), List.of(Math.round(line.get(0).getY()), Math.round(line.get(1).getY())));
    }

    @Test
    public void theFreeVersionBlursTheChartsAndOffersPro() throws Exception {
        // No pro status is set here, so the screen runs as the free version.
        night(daysAgo(1, 23), new int[]{3}, "null", "[]", "[]");
        AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
        assertEquals(View.INVISIBLE, analysis.findViewById(R.id.chart).getVisibility());
        assertEquals(View.VISIBLE, analysis.findViewById(R.id.imageview_linechart).getVisibility());
        AlertDialog buy = dialog();
        assertTrue(TestSupport.shows(buy, R.string.dialog_buypro_title));
        click(buy, AlertDialog.BUTTON_NEGATIVE);
        // Declining the offer leads home; in a fresh screen, accepting it opens the purchase
        // screen.
        TestSupport.nextStarted(HomeActivity.class);

        Robolectric.buildActivity(AnalysisActivity.class).setup();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        TestSupport.nextStarted(PurchaseActivity.class);
    }
}
