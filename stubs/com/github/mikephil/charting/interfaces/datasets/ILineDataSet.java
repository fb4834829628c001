/*
 * Stand-in for MPAndroidChart (not served): the type under which line series are handed to
 * LineData.
 */
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
