// Stand-in for Google Play services' fused location provider (it needs the Play services app).
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    /**
     * Activity only; the real class also takes a Context.
     */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
