/*
 * Stand-in for Google Maps, which needs Google Play services and its renderer, neither of which
 * runs here. Plain: it keeps the camera (target and zoom) and draws no map.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
