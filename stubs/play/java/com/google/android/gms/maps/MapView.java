// Stand-in for Google Play services' com.google.android.gms.maps.MapView: a plain view holding one GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        // nothing is saved between instances, so there is nothing to restore
    }

    public void onResume() {
        // the stand-in draws nothing, so resuming changes nothing
    }

    public void onDestroy() {
        // the stand-in holds nothing, so there is nothing to release
    }

    /**
     * Hands the map to the callback later, on the main thread, never during this call.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * The map this view holds, so that a run can read its markers and camera.
     */
    public GoogleMap getMap() {
        return map;
    }
}
