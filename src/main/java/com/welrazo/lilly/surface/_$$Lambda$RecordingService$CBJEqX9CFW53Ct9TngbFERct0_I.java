package com.welrazo.lilly.surface;

/**
 * Runnable that has the service rate one finished 4-second window. All six values (the candidate,
 * silence, voiced and silence-break counts and the loudest and quietest level) are captured at
 * construction, so a later run uses that moment's readings.
 */
public final class _$$Lambda$RecordingService$CBJEqX9CFW53Ct9TngbFERct0_I implements Runnable {
    private final RecordingService service;
    private final float minPitch;
    private final float maxPitch;
    private final float pitchStep;
    private final float pitchOffset;
    private final double frequency;
    private final double amplitude;

    public _$$Lambda$RecordingService$CBJEqX9CFW53Ct9TngbFERct0_I(RecordingService service, float minPitch, float maxPitch, float pitchStep, float pitchOffset, double frequency, double amplitude) {
        this.service = service;
        this.minPitch = minPitch;
        this.maxPitch = maxPitch;
        this.pitchStep = pitchStep;
        this.pitchOffset = pitchOffset;
        this.frequency = frequency;
        this.amplitude = amplitude;
    }

    @Override
    public final void run() {
        // The arguments go in the same order as the constructor's; swapping two of the floats
        // would pass without a compile error.
        this.service.checkSnoring(this.minPitch, this.maxPitch, this.pitchStep, this.pitchOffset, this.frequency, this.amplitude);
    }
}
