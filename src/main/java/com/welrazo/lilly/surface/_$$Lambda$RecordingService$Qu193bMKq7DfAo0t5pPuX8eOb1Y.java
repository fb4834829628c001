package com.welrazo.lilly.surface;

/**
 * Runnable that converts the file at the input path to MP3 at the output path. The delete flag is
 * passed on for the service to act on.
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
        // Both paths are captured strings, so the service must check them when the job runs.
        this.service.runMp3Conversion(this.inputPath, this.outputPath,
                this.deleteSource);
    }
}
