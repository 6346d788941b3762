// Stand-in for a polyline drawn on the stand-in GoogleMap. remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    /** Called by the owning map when the line is removed. */
    public interface OnRemoveListener {
        void onRemove(Polyline polyline);
    }

    private final PolylineOptions options;
    private final OnRemoveListener owner;

    public Polyline(PolylineOptions options, OnRemoveListener owner) {
        this.options = options;
        this.owner = owner;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public int getColor() {
        return options.getColor();
    }

    public void remove() {
        if (owner != null) {
            owner.onRemove(this);
        }
    }
}
