package com.welrazo.lilly.surface;

/**
 * Runnable that hands one analysed frame to the service: its level, its pitch, its zero-crossing
 * rate and whether its strongest low band lies in the snoring range, fixed when the runnable is
 * built.
 */
public final class RecordingFrameHandler implements Runnable {
    private final RecordingService service;
    private final double decibels;
    private final float pitch;
    private final float zeroCrossingRate;
    private final boolean inSnoringBand;

    public RecordingFrameHandler(RecordingService service, double decibels, float pitch, float zeroCrossingRate, boolean inSnoringBand) {
        this.service = service;
        this.decibels = decibels;
        this.pitch = pitch;
        this.zeroCrossingRate = zeroCrossingRate;
        this.inSnoringBand = inSnoringBand;
    }

    @Override
    public final void run() {
        this.service.handlePitchDetected(this.decibels, this.pitch, this.zeroCrossingRate, this.inSnoringBand);
    }
}
