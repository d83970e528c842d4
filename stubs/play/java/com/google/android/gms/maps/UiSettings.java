// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings: keeps the switches it is given.
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * Switches start false here; real maps start with gestures enabled.
     */
    private boolean myLocationButtonEnabled, zoomControlsEnabled, mapToolbarEnabled, allGesturesEnabled;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
