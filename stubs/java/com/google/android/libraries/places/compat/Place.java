// Stand-in for the Places compat Place, which can't be had. Written from the app's callers:
// getName(), getAddress(), getLatLng() (printed as "lat/lng: (lat,lng)") and getAttributions().
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    private final CharSequence name;
    private final CharSequence address;
    private final LatLng latLng;

    public Place(CharSequence name, CharSequence address, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /** A typed-in place has no third-party attributions. */
    public CharSequence getAttributions() {
        return null;
    }
}
