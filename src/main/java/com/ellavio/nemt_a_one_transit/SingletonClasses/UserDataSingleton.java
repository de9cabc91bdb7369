package com.ellavio.nemt_a_one_transit.SingletonClasses;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in driver, read afresh from the ".user" preferences that the login and the
 * questionnaire write, so each call sees what they stored last.
 */
public class UserDataSingleton {
    private static UserDataSingleton instance;
    public boolean isLoggedIn;
    public String domain = "", drv_code = "", Drvid = "", fname = "", lname = "";

    /**
     * Every call re-reads all the fields and overwrites the one shared instance. Anyone holding it
     * sees the values of the latest call, from any caller.
     */
    public static synchronized UserDataSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new UserDataSingleton();
        }
        // This is the ".user" file, which is separate from UserSessionManager's ".session" file.
        SharedPreferences settings = context.getSharedPreferences("com.ellavio.nemt_disptach_hospic.user", Context.MODE_PRIVATE);
        // Keys never written read as false and "", so an empty store looks logged out.
        instance.isLoggedIn = settings.getBoolean("QST_DRIVER_LOGGEDIN_STATUS", false);
        instance.domain = settings.getString("QST_DRIVER_DOMAIN", "");
        instance.drv_code = settings.getString("QST_DRIVER_CODE", "");
        instance.Drvid = settings.getString("Drvid", "");
        instance.fname = settings.getString("QST_DRIVER_F_NAME", "");
        instance.lname = settings.getString("QST_DRIVER_L_NAME", "");
        return instance;
    }
}
