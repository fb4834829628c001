/*
 * Stand-in for MPAndroidChart (not served): the line series of a chart.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {

    public LineData() {
    }

    public LineData(List<ILineDataSet> dataSets) {
        for (ILineDataSet set : dataSets) addDataSet((LineDataSet) set);
    }
}
