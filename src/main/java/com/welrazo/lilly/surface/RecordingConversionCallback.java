package com.welrazo.lilly.surface;

import com.arthenica.mobileffmpeg.ExecuteCallback;

/**
 * FFmpeg execute callback that reports a finished conversion to the service with the captured
 * path of the converted WAV part and the last-part flag.
 */
public final class RecordingConversionCallback implements ExecuteCallback {
    private final RecordingService service;
    private final String wavPath;
    private final boolean lastPart;

    public RecordingConversionCallback(RecordingService service, String wavPath, boolean lastPart) {
        this.service = service;
        this.wavPath = wavPath;
        this.lastPart = lastPart;
    }

    @Override
    public final void apply(long executionId, int returnCode) {
        // The return code is passed on unchecked, so failed conversions reach the same handler as
        // successful ones.
        this.service.onConversionFinished(this.wavPath, this.lastPart, executionId, returnCode);
    }
}
