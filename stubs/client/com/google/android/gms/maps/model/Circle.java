/* Stand-in for a Google Maps circle: a centre and a radius in metres. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final List<Circle> owner;
    private final LatLng center;
    private double radius;

    public Circle(List<Circle> owner, CircleOptions options) {
        this.owner = owner;
        this.center = options.center;
        this.radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    /**
     * Only leaves the owner list; nothing on screen is erased.
     */
    public void remove() {
        owner.remove(this);
    }
}
