/* Stand-in for a Google Maps polygon: its corner points. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<Polygon> owner;
    private final List<LatLng> points;

    public Polygon(List<Polygon> owner, PolygonOptions options) {
        this.owner = owner;
        this.points = new ArrayList<LatLng>(options.points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * Only leaves the owner list; nothing is erased.
     */
    public void remove() {
        owner.remove(this);
    }
}
