// Stand-in for Google Play services' com.google.android.gms.location.Geofence: a circle and the transitions it reports.
package com.google.android.gms.location;

public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    final String requestId;
    final double latitude, longitude;
    final float radius;
    final long expirationDuration;
    final int transitionTypes;

    Geofence(Builder builder) {
        requestId = builder.requestId;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        expirationDuration = builder.expirationDuration;
        transitionTypes = builder.transitionTypes;
    }

    public static class Builder {
        String requestId;
        double latitude, longitude;
        float radius;
        long expirationDuration;
        int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long expirationDuration) {
            this.expirationDuration = expirationDuration;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * Builds without checks, whereas the real builder throws IllegalArgumentException when
         * request id, region, transitions or expiration are unset or invalid.
         */
        public Geofence build() {
            return new Geofence(this);
        }
    }
}
