/*
 * Stand-in for TarsosDSP's Android microphone factory, which the served TarsosDSP jar does not
 * hold. It reads the microphone through android.media.AudioRecord (16-bit mono PCM) and hands the
 * samples to a real TarsosDSP AudioDispatcher.
 */
package be.tarsos.dsp.io.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;

public class AudioDispatcherFactory {

    /**
     * Opens the default microphone at the given rate and returns a dispatcher that reads
     * bufferSize samples at a time with the given overlap. Stopping the dispatcher closes the
     * stream, which stops and releases the recorder.
     */
    public static AudioDispatcher fromDefaultMicrophone(int sampleRate, int bufferSize, int overlap) {
        int minBytes = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int bytes = Math.max(minBytes, bufferSize * 2);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bytes);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IllegalStateException("The microphone could not be opened");
        }
        record.startRecording();
        TarsosDSPAudioFormat format = new TarsosDSPAudioFormat(sampleRate, 16, 1, true, false);
        return new AudioDispatcher(new MicrophoneStream(record, format), bufferSize, overlap);
    }

    private static class MicrophoneStream implements TarsosDSPAudioInputStream {
        private final AudioRecord record;
        private final TarsosDSPAudioFormat format;

        MicrophoneStream(AudioRecord record, TarsosDSPAudioFormat format) {
            this.record = record;
            this.format = format;
        }

        @Override
        public long skip(long bytes) {
            byte[] discard = new byte[(int) Math.min(bytes, 65536)];
            long skipped = 0;
            while (skipped < bytes) {
                int n = read(discard, 0, (int) Math.min(discard.length, bytes - skipped));
                if (n <= 0) break;
                skipped += n;
            }
            return skipped;
        }

        /** Blocks until the requested bytes have come; a failed or stopped recorder ends the stream. */
        @Override
        public int read(byte[] b, int off, int len) {
            int done = 0;
            while (done < len) {
                int n = record.read(b, off + done, len - done);
                if (n <= 0) return done == 0 ? -1 : done;
                done += n;
            }
            return done;
        }

        @Override
        public void close() {
            if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) record.stop();
            record.release();
        }

        @Override
        public TarsosDSPAudioFormat getFormat() {
            return format;
        }

        @Override
        public long getFrameLength() {
            return -1;
        }
    }
}
