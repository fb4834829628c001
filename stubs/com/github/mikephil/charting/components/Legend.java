/*
 * Stand-in for MPAndroidChart (not served): the legend, which the charts here switch off; the
 * stand-in draws none.
 */
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
