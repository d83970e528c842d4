package lannomex.com.lannomex.geofencing;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

/**
 * LANDMARKS keys are display names. HashMap keeps no insertion order, and putting an existing key
 * again replaces its coordinate instead of adding an entry.
 */
public class ConstantsFence {

    /**
     * Used to set an expiration time for a geofence. After this amount of time Location Services
     * stops tracking the geofence.
     */
    public static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = 0;

    /**
     * Named landmark coordinates used as geofence centres.
     */
    public static final HashMap<String, LatLng> LANDMARKS = new HashMap<String, LatLng>();
    static {
        LANDMARKS.put("Moscone South", new LatLng(-1.2636243, 36.806536));

        LANDMARKS.put("Japantown", new LatLng(-1.1458791, 36.6621611));

        LANDMARKS.put("SFO", new LatLng(-1.1758402, 36.8315689));

        LANDMARKS.put("Home", new LatLng(-1.2178402, 36.8872996));
    }

    /**
     * Radius in metres, kept as a float.
     */
    public static final float GEOFENCE_RADIUS_IN_METERS = 100;
}
