/*
 * Stand-in for MPAndroidChart (not served): the common part of the bar, line and combined charts.
 * It keeps the data, the axes and the highlights, works out the axis ranges from the data when
 * data is set, draws plain bars and plain lines with the labels that the formatters return, and
 * turns a tap into the nearest entry, which it highlights and hands to the listener.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public abstract class BarLineChartBase extends View {
    /** In a CombinedChart, the data index of the line data and of the bar data. */
    static final int LINE_DATA = 0, BAR_DATA = 1;
    private static final float BAR_WIDTH = 0.85f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    BarData barData;
    LineData lineData;
    private Highlight[] highlights;
    private OnChartValueSelectedListener listener;
    private MarkerView marker;
    private String noDataText = "No chart data available.";
    private int borderColor = Color.BLACK;
    private boolean barsFirst = true;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the data and works out the axes' ranges from it. */
    void setChartData(BarData bars, LineData lines) {
        barData = bars;
        lineData = lines;
        notifyDataSetChanged();
    }

    void setBarsFirst(boolean barsFirst) {
        this.barsFirst = barsFirst;
    }

    public void notifyDataSetChanged() {
        float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE, xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        for (ChartData<?> data : new ChartData<?>[]{barData, lineData}) {
            if (data == null) continue;
            float halfBar = data == barData ? 0.5f : 0f;
            for (DataSet<?> set : data.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    yMin = Math.min(yMin, e.getY());
                    yMax = Math.max(yMax, e.getY());
                    xMin = Math.min(xMin, e.getX() - halfBar);
                    xMax = Math.max(xMax, e.getX() + halfBar);
                }
            }
        }
        // With no data or no entries, yMin stays above yMax and both axes get the range 0 to 1,
        // whereas MPAndroidChart's notifyDataSetChanged returns early on null data.
        if (yMin > yMax) {
            yMin = xMin = 0f;
            yMax = xMax = 1f;
        }
        axisLeft.calculate(yMin, yMax);
        axisRight.calculate(yMin, yMax);
        xAxis.calculate(xMin, xMax);
        invalidate();
    }

    private boolean hasData() {
        return barData != null || lineData != null;
    }

    public void clear() {
        barData = null;
        lineData = null;
        highlights = null;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Highlight[] getHighlighted() {
        return highlights;
    }

    public void setDescription(Description description) {
        // The stand-in draws no description.
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    // The stand-in does not zoom.
    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /**
     * MPAndroidChart uses this colour for the border drawn around the chart; the stub draws no
     * border and uses it for the highlight lines of bars.
     */
    public void setBorderColor(int color) {
        borderColor = color;
    }

    /** The stand-in does not animate: the chart is drawn complete at once. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Highlights one x position, or clears the highlights with null. */
    public void highlightValue(Highlight highlight, boolean callListener) {
        Entry entry = highlight == null ? null : entryAt(highlight);
        highlights = entry == null ? null : new Highlight[]{highlight};
        invalidate();
        if (callListener && listener != null) {
            if (entry == null) listener.onNothingSelected();
            else listener.onValueSelected(entry, highlight);
        }
    }

    public void highlightValues(Highlight[] highlights) {
        this.highlights = highlights == null || highlights.length == 0 ? null : highlights;
        invalidate();
    }

    private Entry entryAt(Highlight h) {
        ChartData<?> data = h.getDataIndex() == BAR_DATA || (h.getDataIndex() < 0 && lineData == null) ? barData : lineData;
        if (data == null || h.getDataSetIndex() >= data.getDataSets().size()) return null;
        for (Entry e : data.getDataSets().get(h.getDataSetIndex()).getEntries()) {
            if (e.getX() == h.getX()) return e;
        }
        return null;
    }

    private float left() {
        return axisLeft.isDrawLabelsEnabled() ? 70f : 10f;
    }

    private float bottom() {
        return getHeight() - 40f;
    }

    private float toPixelX(float x) {
        float range = xAxis.mAxisMaximum - xAxis.mAxisMinimum;
        return left() + (x - xAxis.mAxisMinimum) / range * (getWidth() - left() - 10f);
    }

    private float toPixelY(float y) {
        float range = axisLeft.mAxisMaximum - axisLeft.mAxisMinimum;
        return bottom() - (y - axisLeft.mAxisMinimum) / range * (bottom() - 10f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(24f);
        if (!hasData()) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(noDataText, 10f, getHeight() / 2f, paint);
            return;
        }
        drawAxes(canvas);
        if (barsFirst) {
            drawBars(canvas);
            drawLines(canvas);
        } else {
            drawLines(canvas);
            drawBars(canvas);
        }
        drawHighlights(canvas);
    }

    private void drawAxes(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);
        paint.setColor(xAxis.getAxisLineColor());
        canvas.drawLine(left(), bottom(), getWidth() - 10f, bottom(), paint);
        paint.setColor(axisLeft.getAxisLineColor());
        canvas.drawLine(left(), 10f, left(), bottom(), paint);
        if (axisLeft.isDrawLabelsEnabled()) {
            paint.setTypeface(axisLeft.getTypeface());
            paint.setColor(axisLeft.getTextColor());
            for (float y : new float[]{axisLeft.mAxisMinimum, (axisLeft.mAxisMinimum + axisLeft.mAxisMaximum) / 2f, axisLeft.mAxisMaximum}) {
                canvas.drawText(axisLeft.getFormattedLabel(y), 2f, toPixelY(y) + 8f, paint);
            }
        }
        if (xAxis.isDrawLabelsEnabled()) {
            paint.setTypeface(xAxis.getTypeface());
            paint.setColor(xAxis.getTextColor());
            float range = xAxis.mAxisMaximum - xAxis.mAxisMinimum;
            float step = Math.max(xAxis.getGranularity(), (float) Math.ceil(range / xAxis.getLabelCount()));
            paint.setTextAlign(Paint.Align.CENTER);
            for (float x = (float) Math.ceil(xAxis.mAxisMinimum); x <= xAxis.mAxisMaximum; x += step) {
                canvas.drawText(xAxis.getFormattedLabel(x), toPixelX(x), getHeight() - 10f, paint);
            }
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    private void drawBars(Canvas canvas) {
        if (barData == null) return;
        for (BarDataSet set : barData.getDataSets()) {
            if (!set.isVisible()) continue;
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                float top = toPixelY(Math.max(e.getY(), 0f));
                canvas.drawRect(toPixelX(e.getX() - BAR_WIDTH / 2f), top, toPixelX(e.getX() + BAR_WIDTH / 2f), toPixelY(Math.min(e.getY(), 0f)), paint);
                if (set.isDrawValuesEnabled()) {
                    ValueFormatter f = set.getValueFormatter();
                    String label = f != null ? f.getBarLabel(e) : String.valueOf(e.getY());
                    drawValue(canvas, barData, set, label, toPixelX(e.getX()), top - 4f);
                }
            }
        }
    }

    private void drawLines(Canvas canvas) {
        if (lineData == null) return;
        for (LineDataSet set : lineData.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (!set.isVisible() || entries.isEmpty()) continue;
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                if (i == 0) line.moveTo(toPixelX(e.getX()), toPixelY(e.getY()));
                else line.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(toPixelX(entries.get(entries.size() - 1).getX()), bottom());
                fill.lineTo(toPixelX(entries.get(0).getX()), bottom());
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(1f, set.getLineWidth()));
            paint.setColor(set.getColor(0));
            canvas.drawPath(line, paint);
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float px = toPixelX(e.getX()), py = toPixelY(e.getY());
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getCircleColor(i));
                    canvas.drawCircle(px, py, set.getCircleRadius(), paint);
                    paint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(px, py, set.getCircleRadius() / 2f, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    ValueFormatter f = set.getValueFormatter();
                    drawValue(canvas, lineData, set, f != null ? f.getFormattedValue(e.getY()) : String.valueOf(e.getY()), px, py - 8f);
                }
            }
        }
    }

    private void drawValue(Canvas canvas, ChartData<?> data, DataSet<?> set, String text, float x, float y) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(data.getValueTypeface());
        paint.setTextSize(data.getValueTextSize() * getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(set.getValueTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(24f);
    }

    private void drawHighlights(Canvas canvas) {
        if (highlights == null) return;
        for (Highlight h : highlights) {
            Entry e = entryAt(h);
            if (e == null) continue;
            float px = toPixelX(e.getX()), py = toPixelY(e.getY());
            LineDataSet set = lineData != null && h.getDataIndex() != BAR_DATA ? lineData.getDataSets().get(h.getDataSetIndex()) : null;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set != null ? set.getHighLightColor() : borderColor);
            paint.setStrokeWidth(Math.max(1f, set != null ? set.getHighlightLineWidth() : 1f));
            // For a bar this draws crosshair lines in borderColor, whereas MPAndroidChart fills
            // the highlighted bar with its highlight colour.
            if (set == null || set.isVerticalHighlightIndicatorEnabled()) canvas.drawLine(px, 10f, px, bottom(), paint);
            if (set == null || set.isHorizontalHighlightIndicatorEnabled()) canvas.drawLine(left(), py, getWidth() - 10f, py, paint);
            if (marker != null) {
                // refreshContent is never called, so unlike MPAndroidChart the marker is not
                // updated for the highlighted entry.
                marker.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
                canvas.save();
                canvas.translate(px + marker.getOffsetX(), py + marker.getOffsetY());
                marker.draw(canvas);
                canvas.restore();
            }
        }
    }

    /** A tap selects the nearest entry, by x, of the series that allow highlighting. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lifting finger is handled: there is no dragging or pinch zoom, which
        // MPAndroidChart's touch listener handles.
        if (!hasData()) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            Highlight best = null;
            Entry bestEntry = null;
            float bestDistance = Float.MAX_VALUE;
            ChartData<?>[] all = {lineData, barData};
            for (int d = 0; d < all.length; d++) {
                if (all[d] == null) continue;
                List<? extends DataSet<?>> sets = all[d].getDataSets();
                for (int s = 0; s < sets.size(); s++) {
                    if (!sets.get(s).isHighlightEnabled() || !sets.get(s).isVisible()) continue;
                    for (Entry e : sets.get(s).getEntries()) {
                        // Only horizontal pixel distance counts, and on a tie the first entry
                        // found wins, lines before bars; MPAndroidChart's highlighter also weighs
                        // the y distance.
                        float distance = Math.abs(toPixelX(e.getX()) - event.getX());
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            bestEntry = e;
                            best = new Highlight(e.getX(), s, -1);
                            best.setDataIndex(d == 0 ? LINE_DATA : BAR_DATA);
                        }
                    }
                }
            }
            // A tap that finds no entry leaves the highlights as they were, whereas MPAndroidChart
            // clears them and calls onNothingSelected.
            if (best == null) return true;
            // A second tap on the highlighted entry keeps it highlighted, whereas MPAndroidChart's
            // touch listener clears the highlight on a repeated tap.
            highlights = new Highlight[]{best};
            invalidate();
            if (listener != null) listener.onValueSelected(bestEntry, best);
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
