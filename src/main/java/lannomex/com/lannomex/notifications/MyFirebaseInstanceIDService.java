/*
 * On each instance-token refresh, reads the customer id and the previously saved token from the
 * "nyumba" preferences into fields, then fetches the current Firebase instance token and logs it.
 * The refreshed token is only logged here and is not written back to the preferences.
 */
package lannomex.com.lannomex.notifications;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";
    private static final String PREF_NAME = "nyumba";
    /**
     * Filled on every onTokenRefresh call from preferences; not read elsewhere in this class.
     */
    String id,_token;
    SharedPreferences prefs;
    @Override
    public void onTokenRefresh() {
        // Either value is null if it was never saved under "nyumba".
        prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        id = prefs.getString("customer_id", null);
        _token = prefs.getString("token", null);
        /* Get updated InstanceID token. */
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e(TAG, "Refreshed token: " + refreshedToken);
    }
}
