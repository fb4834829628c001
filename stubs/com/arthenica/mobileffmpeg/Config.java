/*
 * Stand-in for mobile-ffmpeg's Config (the library is not served): keeps the output of the last
 * ffmpeg run of the FFmpeg stand-in and logs it on request.
 */
package com.arthenica.mobileffmpeg;

import android.util.Log;

public class Config {
    private static volatile String lastCommandOutput = "";

    static void setLastCommandOutput(String output) {
        lastCommandOutput = output;
    }

    /** Logs the last run's output at the given android.util.Log priority. */
    public static void printLastCommandOutput(int logPriority) {
        Log.println(logPriority, "mobile-ffmpeg", lastCommandOutput);
    }
}
