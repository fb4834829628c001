package com.welrazo.lilly.surface;

/**
 * Runnable that has the service run one ffmpeg command, which converts the WAV part at the given
 * path to MP3. The flag, set for the recording's last part, is passed on for the service to act
 * on.
 */
public final class RecordingMp3ConversionRunner implements Runnable {
    private final RecordingService service;
    private final String command;
    private final String wavPath;
    private final boolean lastPart;

    public RecordingMp3ConversionRunner(RecordingService service, String command, String wavPath, boolean lastPart) {
        this.service = service;
        this.command = command;
        this.wavPath = wavPath;
        this.lastPart = lastPart;
    }

    @Override
    public final void run() {
        this.service.runMp3Conversion(this.command, this.wavPath, this.lastPart);
    }
}
