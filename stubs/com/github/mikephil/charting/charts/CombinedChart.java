/*
 * Stand-in for MPAndroidChart's CombinedChart (not served): bars and a line in one chart, drawn
 * in the given order; see BarLineChartBase.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

import java.util.Arrays;

public class CombinedChart extends BarLineChartBase {

    public enum DrawOrder {BAR, LINE}

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private CombinedData data;

    public void setData(CombinedData data) {
        this.data = data;
        setChartData(data.getBarData(), data.getLineData());
    }

    public CombinedData getData() {
        return data;
    }

    public void setDrawOrder(DrawOrder[] order) {
        setBarsFirst(Arrays.asList(order).indexOf(DrawOrder.BAR) <= Arrays.asList(order).indexOf(DrawOrder.LINE));
    }
}
