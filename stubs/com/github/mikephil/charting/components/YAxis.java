/*
 * Stand-in for MPAndroidChart (not served): a vertical axis; the left one is labelled.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
