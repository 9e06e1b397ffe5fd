/* Stand-in for a Google Maps line: its points. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> owner;
    private final List<LatLng> points;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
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
