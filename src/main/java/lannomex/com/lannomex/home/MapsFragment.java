/*
 * Shows a map and adds one titled marker for each apartment in Home.data, then centres the camera
 * on the last one. The MapView is built in code and gets the fragment's lifecycle calls by hand.
 * Markers are only added once the map arrives through the asynchronous callback.
 */
package lannomex.com.lannomex.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Map of the listed apartments: one marker per entry of Home.data, at its coordinates.
 */
public class MapsFragment extends Fragment implements OnMapReadyCallback {

    MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(getActivity());
        // The MapView follows no lifecycle by itself, so create and resume are forwarded here and
        // destroy in onDestroyView.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stays null when Home.data is empty, which skips the camera move. Otherwise it ends on
        // the last entry; with three apartments the camera goes to the third at zoom 10.
        LatLng latLng = null;
        for (HomeData homeData : Home.data) {
            latLng = new LatLng(homeData.latitude, homeData.longitude);
            googleMap.addMarker(new MarkerOptions().position(latLng).title(homeData.title));
        }
        if (latLng != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));
        }
    }
}
