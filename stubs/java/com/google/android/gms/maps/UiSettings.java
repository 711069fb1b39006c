/*
 * Stand-in for Google Maps, which needs Google Play services and its renderer, neither of which
 * runs here. Plain: it keeps the camera (target and zoom) and draws no map.
 */
package com.google.android.gms.maps;

/** The map's controls; this stand-in shows none, so each setting is ignored. */
public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
