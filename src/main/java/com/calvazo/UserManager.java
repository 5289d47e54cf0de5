/*
 * Every change goes through SaveCredential, which writes the preferences file and updates the
 * in-memory fields together so the two agree. LoadCredential copies the stored pair back into
 * memory, and Logout is just a save of the logged-out values.
 */
package com.calvazo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the logged-in user in SharedPreferences and mirrors it in CalvaZoApplication.app.
 */
public class UserManager {
    private static final String PREFERENCES = "credential";

    public static void SaveCredential(Context context, int user_id, String username) {
        // apply writes to disk asynchronously, but the fields below are set at once, so readers of
        // app see the change immediately.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt("user_id", user_id).putString("username", username).apply();
        CalvaZoApplication.app.user_id = user_id;
        CalvaZoApplication.app.username = username;
    }

    public static void LoadCredential(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Missing keys give the logged-out defaults, -1 and "".
        CalvaZoApplication.app.user_id = preferences.getInt("user_id", -1);
        CalvaZoApplication.app.username = preferences.getString("username", "");
    }

    public static void Logout(Context context) {
        // Writes -1 and "" rather than removing the keys, and LoadCredential reads that back as
        // logged out.
        SaveCredential(context, -1, "");
    }
}
