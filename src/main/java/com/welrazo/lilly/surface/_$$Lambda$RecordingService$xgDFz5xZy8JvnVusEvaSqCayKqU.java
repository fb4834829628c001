package com.welrazo.lilly.surface;

/**
 * Runnable that hands one analysed frame to the service: its level, its pitch, its zero-crossing
 * rate and whether its strongest low band lies in the snoring range, fixed when the runnable is
 * built.
 */
public final class _$$Lambda$RecordingService$xgDFz5xZy8JvnVusEvaSqCayKqU implements Runnable {
    private final RecordingService service;
    private final double frequency;
    private final float minPitch;
    private final float maxPitch;
    private final boolean flag;

    public _$$Lambda$RecordingService$xgDFz5xZy8JvnVusEvaSqCayKqU(RecordingService service, double frequency, float minPitch, float maxPitch, boolean flag) {
        this.service = service;
        this.frequency = frequency;
        this.minPitch = minPitch;
        this.maxPitch = maxPitch;
        this.flag = flag;
    }

    @Override
    public final void run() {
        this.service.handlePitchDetected(this.frequency, this.minPitch, this.maxPitch, this.flag);
    }
}
