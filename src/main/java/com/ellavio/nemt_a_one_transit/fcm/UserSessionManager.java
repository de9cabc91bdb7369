package com.ellavio.nemt_a_one_transit.fcm;

import android.content.Context;

/**
 * Small string settings kept in SharedPreferences: the login's settings, the remembered
 * credentials and the last pushed dispatcher message. A key never stored reads as "".
 */
public class UserSessionManager {
    private static final String PREFS_NAME = "com.ellavio.nemt_disptach_hospic.session";

    public String getmsg(Context context, String key) {
        // Missing keys read as "", never null, so callers can call equals on the result directly.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public void setmsg(Context context, String key, String value) {
        // commit blocks until the value is written to disk.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
