// Stand-in for Google Play services' maps API (the map renderer needs the Play services app).
package com.google.android.gms.maps.model;

/**
 * Tag only; no position, title or remove.
 */
public final class Marker {
    private Object tag;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
