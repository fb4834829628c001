package com.welrazo.lilly.surface;

import android.widget.ImageView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;

/**
 * Runnable that holds the two charts and the two image views for their blurred copies, captured
 * when it was made, so the lite layout update later runs on exactly those views.
 */
public final class AnalysisLiteLayoutUpdater implements Runnable {
    private final AnalysisActivity activity;
    private final BarChart barChart;
    private final ImageView blurChart;
    private final LineChart lineChart;
    private final ImageView blurLineChart;

    public AnalysisLiteLayoutUpdater(AnalysisActivity activity, BarChart barChart, ImageView blurChart, LineChart lineChart, ImageView blurLineChart) {
        this.activity = activity;
        this.barChart = barChart;
        this.blurChart = blurChart;
        this.lineChart = lineChart;
        this.blurLineChart = blurLineChart;
    }

    @Override
    public final void run() {
        // Each run uses the views captured at construction, not the ones on screen when it runs.
        this.activity.updateLiteVersionLayouts(this.barChart, this.blurChart, this.lineChart, this.blurLineChart);
    }
}
