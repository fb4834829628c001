/*
 * TarsosDSP pitch callback that hands each detection result and its audio event to the recording
 * service's onPitchHandled method.
 */
package com.welrazo.lilly.surface;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;

public final class RecordingPitchHandler implements PitchDetectionHandler {
    private final RecordingService service;

    public RecordingPitchHandler(RecordingService service) {
        this.service = service;
    }

    @Override
    public final void handlePitch(PitchDetectionResult result, AudioEvent event) {
        // No filtering happens here: results are forwarded even when no pitch was detected.
        this.service.onPitchHandled(result, event);
    }
}
