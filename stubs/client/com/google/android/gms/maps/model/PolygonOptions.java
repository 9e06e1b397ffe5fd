/* Stand-in for the Google Maps polygon options. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

    final List<LatLng> points = new ArrayList<LatLng>();

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    /**
     * Ignored here; the library keeps stroke and fill.
     */
    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }
}
