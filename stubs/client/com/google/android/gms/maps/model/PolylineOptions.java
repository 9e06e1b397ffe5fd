/* Stand-in for the Google Maps line options. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    final List<LatLng> points = new ArrayList<LatLng>();

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    /**
     * Ignored here; the library keeps colour and width.
     */
    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }
}
