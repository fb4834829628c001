/*
 * Stand-in for MPAndroidChart (not served): the bar series of a chart.
 */
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {

    public BarData(BarDataSet... dataSets) {
        for (BarDataSet set : dataSets) addDataSet(set);
    }
}
