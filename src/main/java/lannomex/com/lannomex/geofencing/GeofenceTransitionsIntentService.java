package lannomex.com.lannomex.geofencing;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the geofence transitions that HomeContent's PendingIntent names, and logs them.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("GeofenceTransition", "" + intent.getExtras());
    }
}
