// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap: keeps its markers and camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private LatLng cameraTarget;
    private float cameraZoom = 2.0f;
    private final UiSettings uiSettings = new UiSettings();
    private boolean buildingsEnabled, myLocationEnabled;

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    /**
     * Centres the camera on the update's position; an update without a zoom keeps the current one.
     */
    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (update.zoom != null)
            cameraZoom = update.zoom;
    }

    /**
     * Where the camera was last moved, or null if it never was.
     */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }
}
