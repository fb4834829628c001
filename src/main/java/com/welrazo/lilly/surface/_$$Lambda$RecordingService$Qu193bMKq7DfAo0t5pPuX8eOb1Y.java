package com.welrazo.lilly.surface;

/**
 * Runnable that has the service run one ffmpeg command, which converts the WAV part at the given
 * path to MP3. The flag, set for the recording's last part, is passed on for the service to act
 * on.
 */
public final class _$$Lambda$RecordingService$Qu193bMKq7DfAo0t5pPuX8eOb1Y
    implements Runnable {
    private final RecordingService service;
    private final String inputPath;
    private final String outputPath;
    private final boolean deleteSource;

    public _$$Lambda$RecordingService$Qu193bMKq7DfAo0t5pPuX8eOb1Y(
            RecordingService service,
            String inputPath,
            String outputPath,
                                                                   boolean deleteSource) {
        this.service = service;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.deleteSource = deleteSource;
    }

    @Override
    public final void run() {
        this.service.runMp3Conversion(this.inputPath, this.outputPath,
                this.deleteSource);
    }
}
