package com.welrazo.lilly.surface;

import com.arthenica.mobileffmpeg.ExecuteCallback;

/**
 * FFmpeg execute callback that reports a finished conversion to the service with the captured
 * path of the converted WAV part and the last-part flag.
 */
public final class _$$Lambda$RecordingService$kaT6FIOnoV_Gf62GmhEzq_c6uYQ
    implements ExecuteCallback {
    private final RecordingService service;
    private final String outputPath;
    private final boolean deleteSource;

    public _$$Lambda$RecordingService$kaT6FIOnoV_Gf62GmhEzq_c6uYQ(
            RecordingService service, String outputPath, boolean deleteSource) {
        this.service = service;
        this.outputPath = outputPath;
        this.deleteSource = deleteSource;
    }

    @Override
    public final void apply(long executionId, int returnCode) {
        // The return code is passed on unchecked, so failed conversions reach the same handler as
        // successful ones.
        this.service.onConversionFinished(this.outputPath, this.deleteSource, executionId,
                returnCode);
    }
}
