/*
 * Stand-in for MPAndroidChart (not served): the description text of a chart, which the charts
 * here leave out.
 */
package com.github.mikephil.charting.components;

public class Description {
}
