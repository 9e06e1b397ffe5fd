/* Stand-in for a Google Maps marker: it keeps its place, title, icon and info window state. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private final boolean draggable;
    private boolean infoWindowShown;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    /**
     * Calls only getInfoWindow and drops its view; the library draws it, or tries getInfoContents
     * when it returns null.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
        if (map.infoWindowAdapter != null) {
            map.infoWindowAdapter.getInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        map.markers.remove(this);
    }
}
