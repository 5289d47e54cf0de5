// Stand-in for Google Play services' maps API (the map renderer needs the Play services app).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    /**
     * Public fields let GoogleMap read them; the real class uses getters.
     */
    public LatLng position;
    public String title;
    public String snippet;
    public BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
