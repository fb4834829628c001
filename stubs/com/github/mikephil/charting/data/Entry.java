/*
 * Stand-in for MPAndroidChart (not served): one point of a chart. Plain fields only, so Gson stores
 * and reads it as {"x":..,"y":..}.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
