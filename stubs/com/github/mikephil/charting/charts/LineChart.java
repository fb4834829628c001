/*
 * Stand-in for MPAndroidChart's LineChart (not served); see BarLineChartBase.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

/**
 * Passes its line data, with no bar data, to BarLineChartBase.
 */
public class LineChart extends BarLineChartBase {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        setChartData(null, data);
    }

    public LineData getData() {
        return lineData;
    }
}
