package com.welrazo.lilly.surface;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Names shared by the screens and the recording service: the preference file and its keys, the
 * extras of the service's start intent, the notification channels and ids, and the twelve extras
 * icons. The index of an icon in extras_ids_array is its tag in the extras dialog: 0 to 5 are the
 * negative extras, 6 to 11 the positive ones.
 */
public class Util {

    private static final String PREFERENCES_NAME = "com.welrazo.lilly.surface.preferences";
    // p_status 34 marks a pro user: PurchaseActivity stores it on a purchase, and HomeActivity
    // gives it to installs that came from a version below 35.
    private static final int PRO_STATUS = 34;

    static final int[] extras_ids_array = {
            R.id.extras_image_alcohol, R.id.extras_image_cigarette, R.id.extras_image_exhausted,
            R.id.extras_image_meds, R.id.extras_image_nose, R.id.extras_image_sick,
            R.id.extras_image_cpap, R.id.extras_image_mouth, R.id.extras_image_position,
            R.id.extras_image_sport, R.id.extras_image_spray, R.id.extras_image_vibration};

    static final int[] extras_icons_array = {
            R.drawable.extras_alcohol, R.drawable.extras_cigarette, R.drawable.extras_exhausted,
            R.drawable.extras_meds, R.drawable.extras_nose, R.drawable.extras_sick,
            R.drawable.extras_cpap, R.drawable.extras_mouth, R.drawable.extras_position,
            R.drawable.extras_sport, R.drawable.extras_spray, R.drawable.extras_vibration};

    static String getPreferences_name() {
        return PREFERENCES_NAME;
    }

    static String getPreferences_darkmode() {
        return "darkmode";
    }

    static String getPreferences_storagepath_is_sd() {
        return "storagepath_is_sd";
    }

    static String getPreferences_storagepath() {
        return "storagepath";
    }

    static String getPreferences_offset() {
        return "offset";
    }

    static String getPreferences_vibrate() {
        return "vibrate";
    }

    static String getPreferences_storageoption() {
        return "storageoption";
    }

    static String getPreferences_vibratewatch() {
        return "vibratewatch";
    }

    // RecordingService reads the start intent's extras under these two names.
    static String getService_intent_startAfter() {
        return "start";
    }

    static String getService_intent_basefilename() {
        return "baseFilename";
    }

    static String getChannelNameService() {
        return "recording_service";
    }

    static int getChannelIdService() {
        return 1;
    }

    static int getChannelIdServiceOld() {
        return 2;
    }

    static String getChannelNameSnoring() {
        return "snoring";
    }

    // HomeActivity cancels notification 4 when a recording is done.
    static int getChannelIdSnoring() {
        return 4;
    }

    static int getChannelIdSnoringOld() {
        return 3;
    }

    static long[] getSnoringNotificationPattern() {
        return new long[]{0, 500, 1000, 500};
    }

    /**
     * Pro exactly when the stored p_status is 34. The context and the third argument are not
     * needed for that; every caller passes null as the third.
     */
    static boolean checkIfUserIsPro(Context context, SharedPreferences sharedPreferences, Object unused) {
        return sharedPreferences.getInt("p_status", 0) == PRO_STATUS;
    }
}
