// Stand-in for Google Play services' com.google.android.gms.location.GeofencingRequest: fences and an initial trigger.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {
    public static final int INITIAL_TRIGGER_ENTER = 1;

    final int initialTrigger;
    final List<Geofence> geofences;

    GeofencingRequest(int initialTrigger, List<Geofence> geofences) {
        this.initialTrigger = initialTrigger;
        this.geofences = geofences;
    }

    public static class Builder {
        int initialTrigger;
        final List<Geofence> geofences = new ArrayList<Geofence>();

        public Builder setInitialTrigger(int initialTrigger) {
            this.initialTrigger = initialTrigger;
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences) {
            this.geofences.addAll(geofences);
            return this;
        }

        /**
         * Builds even with no geofences; the real builder throws IllegalArgumentException then.
         */
        public GeofencingRequest build() {
            return new GeofencingRequest(initialTrigger, new ArrayList<Geofence>(geofences));
        }
    }
}
