/*
 * Stand-in for MPAndroidChart (not served): an axis with its range and label settings. The chart
 * works out mAxisMinimum and mAxisMaximum from its data in setData, unless a bound was set.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase {
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;
    private boolean customMinimum = false;
    private boolean customMaximum = false;
    private ValueFormatter valueFormatter;
    private Typeface typeface;
    private int textColor = Color.BLACK;
    private int axisLineColor = Color.GRAY;
    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private float granularity = 1f;
    private int labelCount = 6;

    /** Sets the range from the data's lowest and highest value; a bound set by hand stays. */
    public void calculate(float dataMin, float dataMax) {
        float min = customMinimum ? mAxisMinimum : dataMin;
        float max = customMaximum ? mAxisMaximum : dataMax;
        if (max - min == 0f) {
            if (!customMaximum) max += 1f;
            if (!customMinimum) min -= 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        mAxisMaximum = max;
    }

    /** The label of a value: the formatter's text, else the value rounded to two places. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) return valueFormatter.getFormattedValue(value);
        return String.valueOf(Math.round(value * 100f) / 100f);
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int axisLineColor) {
        this.axisLineColor = axisLineColor;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }
}
