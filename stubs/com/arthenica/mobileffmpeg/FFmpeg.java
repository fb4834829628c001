/*
 * Stand-in for mobile-ffmpeg's FFmpeg (the library is not served, and its native libraries could
 * not load on the JVM). It hands the command on to the machine's ffmpeg program.
 */
package com.arthenica.mobileffmpeg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final AtomicLong executionIds = new AtomicLong(3000);

    /**
     * Runs ffmpeg with the command's words as arguments on a thread of its own, then calls the
     * callback with this run's id and ffmpeg's exit code. Returns the id at once.
     */
    public static long executeAsync(String command, ExecuteCallback callback) {
        long executionId = executionIds.incrementAndGet();
        new Thread(() -> callback.apply(executionId, run(command)), "ffmpeg-" + executionId).start();
        return executionId;
    }

    private static int run(String command) {
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        args.add("-nostdin");
        args.addAll(Arrays.asList(command.trim().split("\\s+")));
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(output);
            }
            int returnCode = process.waitFor();
            Config.setLastCommandOutput(output.toString());
            return returnCode;
        } catch (IOException e) {
            Config.setLastCommandOutput(e.toString());
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Config.setLastCommandOutput(e.toString());
            return 255;
        }
    }
}
