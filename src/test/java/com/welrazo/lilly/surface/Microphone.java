package com.welrazo.lilly.surface;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Random;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The sound that ShadowAudioRecord hands to every recorder the app opens: 16-bit mono frames of
 * the service's buffer size, pushed by a test. A recorder waits for the next frame while it is
 * recording, and asks for it only once the last one is analysed, which tells the test when all
 * pushed frames are through.
 */
final class Microphone {
    static final int FRAME_SAMPLES = 8092;

    private final LinkedBlockingDeque<byte[]> frames = new LinkedBlockingDeque<>();
    private final AtomicInteger pushed = new AtomicInteger();
    private final AtomicInteger analysed = new AtomicInteger();
    private final Random random = new Random(7);
    private byte[] current;
    private int position;

    Microphone() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                return read(record, audioData, offsetInBytes, sizeInBytes);
            }
        });
    }

    /** A recorder asks for the next frame only after the dispatcher has analysed the last one. */
    private synchronized int read(AudioRecord record, byte[] data, int offset, int size) {
        while (current == null || position == current.length) {
            if (current != null) {
                current = null;
                analysed.incrementAndGet();
            }
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) return AudioRecord.ERROR_INVALID_OPERATION;
            try {
                byte[] next = frames.pollFirst(20, TimeUnit.MILLISECONDS);
                if (next != null && record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    frames.putFirst(next);
                    return AudioRecord.ERROR_INVALID_OPERATION;
                }
                current = next;
                position = 0;
            } catch (InterruptedException e) {
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        }
        int n = Math.min(size, current.length - position);
        System.arraycopy(current, position, data, offset, n);
        position += n;
        return n;
    }

    /** A snore-like frame: loud noise between 100 and 300 Hz with a hiss above 2 kHz, no pitch. */
    void snore(int count) {
        for (int f = 0; f < count; f++) {
            double[] low = new double[20];
            double[] phase = new double[20];
            for (int k = 0; k < low.length; k++) {
                low[k] = 2 * Math.PI * (100 + random.nextDouble() * 200) / 44100;
                phase[k] = random.nextDouble() * 2 * Math.PI;
            }
            short[] samples = new short[FRAME_SAMPLES];
            double previous = 0;
            for (int i = 0; i < samples.length; i++) {
                double s = 0;
                for (int k = 0; k < low.length; k++) s += Math.sin(low[k] * i + phase[k]);
                double white = random.nextGaussian();
                s = s * 0.02 + (white - previous) * 0.03;
                previous = white;
                samples[i] = (short) Math.max(-32768, Math.min(32767, Math.round(s * 32767)));
            }
            push(samples);
        }
    }

    /** A quiet frame: the recorder's own noise of one step either way. */
    void quiet(int count) {
        for (int f = 0; f < count; f++) {
            short[] samples = new short[FRAME_SAMPLES];
            for (int i = 0; i < samples.length; i++) samples[i] = (short) (random.nextInt(3) - 1);
            push(samples);
        }
    }

    private void push(short[] samples) {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        pushed.incrementAndGet();
        frames.add(bytes);
    }

    /** Waits until every pushed frame has been read and analysed and a recorder waits again. */
    void awaitAnalysed() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (analysed.get() < pushed.get()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the recorder did not read the sound");
            Thread.sleep(5);
        }
    }
}
