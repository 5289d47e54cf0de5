/*
 * Process-wide state and helpers. onCreate stores the instance in the static app field, and every
 * screen then reads and writes the user, the selected center and a hand-over bitmap through
 * CalvaZoApplication.app. BaseURL is the prefix of every server request, and it is a mutable
 * static that AppTest reassigns to its stub server.
 */
package com.calvazo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the server address, the logged-in user and what one screen hands to the next.
 */
public class CalvaZoApplication extends Application {
    public static CalvaZoApplication app;
    public static String BaseURL = "http://www.centers.example/arabiccenters";

    /** -1 while nobody is logged in. */
    public int user_id = -1;
    public String username = "";
    public String fullName = "";
    public Bitmap tempBitmap;
    public Center center;
    public boolean enableLocationMessageShown = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must have run before any screen touches app; the static then holds the process's one
        // Application instance.
        app = this;
    }

    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser makes the system show an app picker titled by R.string.share instead of
        // sending straight to a default handler.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    /** "lat,lng" as two doubles; a center without a location gives 0,0. */
    public static double[] getLatAndLongFromString(String location) {
        if (location == null || !location.contains(","))
            return new double[]{0, 0};
        // Only the first two parts are used, so " 33.5, 36.3" gives {33.5, 36.3} after trimming. A
        // part that is not a number throws NumberFormatException.
        String[] latAndLng = location.split(",");
        return new double[]{Double.parseDouble(latAndLng[0].trim()), Double.parseDouble(latAndLng[1].trim())};
    }

    /** Posts a stack trace to the server; callers call it off the main thread. */
    public static void sendCrashReport(Context context, String text) {
        RestClient client = new RestClient(BaseURL + "/public/reports/add_crash_report");
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("content", text);
            client.setBody(jsonParam.toString());
            // The server's reply is discarded, and RestClient returns "" rather than throwing when
            // the network fails, so a report that cannot be sent is lost without notice.
            client.execute("POST");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
