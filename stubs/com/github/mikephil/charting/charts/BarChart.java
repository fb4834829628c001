/*
 * Stand-in for MPAndroidChart's BarChart (not served); see BarLineChartBase.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets no default value formatter, unlike MPAndroidChart's setData.
     */
    public void setData(BarData data) {
        setChartData(data, null);
    }

    public BarData getData() {
        return barData;
    }
}
