/*
 * Gives the activities a small helper for background work: a subclass overrides doInBackground
 * and, if it needs them, the two hooks. None of the three takes or returns a value, so results
 * pass from the background step to onPostExecute through the subclass's own fields.
 */
package com.calvazo;

import android.app.Activity;

/**
 * onPreExecute runs at once on the caller's thread, doInBackground on a thread of its own, then
 * onPostExecute on the activity's main thread.
 */
public abstract class AsyncTask {
    private final Activity activity;

    public AsyncTask(Activity activity) {
        this.activity = activity;
    }

    public void onPreExecute() {
    }

    public abstract void doInBackground();

    public void onPostExecute() {
    }

    /**
     * Every call starts a new Thread, and nothing pools, cancels or blocks a second call on the
     * same object.
     */
    public void execute() {
        onPreExecute();
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInBackground();
                // onPostExecute is posted through the activity so it can touch views, and it runs
                // only if doInBackground returns normally.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                    }
                });
            }
        }).start();
    }
}
