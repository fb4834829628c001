/*
 * Stand-in for MPAndroidChart (not served): a series of bars; getColor(index) colours bar index.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}
