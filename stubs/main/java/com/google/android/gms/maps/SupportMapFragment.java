// Stand-in for Google Play services' maps API (the map renderer needs the Play services app).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Draws no map: its view is a list whose first row tells where the camera is and whose other rows
 * are the markers, each with its icon and title. Tapping a marker's row clicks its info window.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rows = new LinearLayout(inflater.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.addView(new TextView(inflater.getContext()));
        map = new GoogleMap(rows);
        return rows;
    }

    /** Hands the map on from the main thread's queue, as the real fragment does. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // The map is read when the post runs, so it is null if the view is not made yet; the real
        // fragment waits for its map.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
