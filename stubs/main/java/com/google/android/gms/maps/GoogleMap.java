// Stand-in for Google Play services' maps API (the map renderer needs the Play services app).
package com.google.android.gms.maps;

import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/** The map behind a SupportMapFragment, shown as the rows of the fragment's view. */
public class GoogleMap {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final LinearLayout rows;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(LinearLayout rows) {
        this.rows = rows;
    }

    /**
     * Position and snippet are ignored; a tap on the row stands for the info-window click.
     */
    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker();
        TextView row = new TextView(rows.getContext());
        row.setText(options.title);
        if (options.icon != null && options.icon.bitmap != null)
            row.setCompoundDrawablesWithIntrinsicBounds(
                    new BitmapDrawable(rows.getResources(), options.icon.bitmap), null, null, null);
        row.setOnClickListener(view -> {
            if (infoWindowClickListener != null)
                infoWindowClickListener.onInfoWindowClick(marker);
        });
        rows.addView(row);
        return marker;
    }

    /** Removes every marker; the camera row stays. */
    public void clear() {
        rows.removeViews(1, rows.getChildCount() - 1);
    }

    /**
     * Applies at once as row text, with no animation.
     */
    public void animateCamera(CameraUpdate update) {
        ((TextView) rows.getChildAt(0)).setText(
                update.target.latitude + "," + update.target.longitude + " @" + update.zoom);
    }

    /** Draws no location dot. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }
}
