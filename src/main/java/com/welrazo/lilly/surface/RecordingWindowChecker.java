package com.welrazo.lilly.surface;

/**
 * Runnable that has the service rate one finished 4-second window. All six values (the candidate,
 * silence, voiced and silence-break counts and the loudest and quietest level) are captured at
 * construction, so a later run uses that moment's readings.
 */
public final class RecordingWindowChecker implements Runnable {
    private final RecordingService service;
    private final float count;
    private final float silenceCount;
    private final float voiceCount;
    private final float silenceCutCount;
    private final double maxDecibel;
    private final double minDecibel;

    public RecordingWindowChecker(RecordingService service, float count, float silenceCount, float voiceCount, float silenceCutCount, double maxDecibel, double minDecibel) {
        this.service = service;
        this.count = count;
        this.silenceCount = silenceCount;
        this.voiceCount = voiceCount;
        this.silenceCutCount = silenceCutCount;
        this.maxDecibel = maxDecibel;
        this.minDecibel = minDecibel;
    }

    @Override
    public final void run() {
        this.service.checkSnoring(this.count, this.silenceCount, this.voiceCount, this.silenceCutCount, this.maxDecibel, this.minDecibel);
    }
}
