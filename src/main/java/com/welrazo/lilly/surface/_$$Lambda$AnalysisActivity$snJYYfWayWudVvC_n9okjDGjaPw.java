package com.welrazo.lilly.surface;

import android.widget.ImageView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;

/**
 * Runnable that holds the two charts and two icons captured when it was made, so the lite layout
 * update later runs on exactly those views.
 */
public final class _$$Lambda$AnalysisActivity$snJYYfWayWudVvC_n9okjDGjaPw implements Runnable {
    private final AnalysisActivity activity;
    private final BarChart barChart;
    private final ImageView firstIcon;
    private final LineChart lineChart;
    private final ImageView secondIcon;

    public _$$Lambda$AnalysisActivity$snJYYfWayWudVvC_n9okjDGjaPw(AnalysisActivity activity, BarChart barChart, ImageView firstIcon, LineChart lineChart, ImageView secondIcon) {
        this.activity = activity;
        this.barChart = barChart;
        this.firstIcon = firstIcon;
        this.lineChart = lineChart;
        this.secondIcon = secondIcon;
    }

    @Override
    public final void run() {
        // Each run uses the views captured at construction, not the ones on screen when it runs.
        this.activity.updateLiteVersionLayouts(this.barChart, this.firstIcon, this.lineChart, this.secondIcon);
    }
}
