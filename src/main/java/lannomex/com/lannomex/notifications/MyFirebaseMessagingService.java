package lannomex.com.lannomex.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import lannomex.com.lannomex.R;
import lannomex.com.lannomex.sqldatabase.MyDb;

import org.json.JSONObject;

/**
 * Stores each FCM data message in the local database and shows it as a notification. Messages with
 * no data payload are only logged.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    public static final String PREF_NAME = "nyumba";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    MyDb details;
    String msg, title, date, msg_from;
    int idtype;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        // Initialize shared preferences and the database
        prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        editor = prefs.edit();
        details = new MyDb(this);
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            msg_from = remoteMessage.getFrom();
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());
            details.open();
            // date, title, message and transId must all be present, and transId must parse as an
            // int. Otherwise the catch below drops the message and nothing is stored.
            JSONObject jsonObject = new JSONObject(remoteMessage.getData());

            try {
                date = jsonObject.getString("date");
                title = jsonObject.getString("title");
                msg = jsonObject.getString("message");
                idtype = jsonObject.getInt("transId");
                // The row is written before any notification is shown, so it stays saved even if
                // showing fails.
                details.InsertNotification(title, msg, "" + date,"" + idtype,"2", msg_from);
                // Keeps only the latest transId, since each message overwrites the one before.
                editor.putString("notification_id", "" + idtype);
                editor.commit();
                // Each flag defaults to 5 when unset, so it never equals 1 until the user turns it
                // on, and only a type whose flag is on is shown.
                if (idtype == 1 && prefs.getInt("neighborhood_notifications", 5) == 1) {
                    // if the neighbourhood alert is on
                    Log.e("Watch Alert", "ON");
                    sendNotification(title, msg);

                } else if (idtype == 2 && prefs.getInt("building_notifications", 5) == 1) {
                    // if the building alert is sought
                    sendNotification(title, msg);
                } else if (idtype == 3 && prefs.getInt("info_notifications", 5) == 1) {
                    // if the info alert is sought
                    sendNotification(title, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ErrorNotification", e.toString());

            }
            details.close();
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title FCM message title received.
     * @param msg FCM message body received.
     */
    private void sendNotification(String title,String msg) {
        Intent intent = new Intent(this, NotificationsReceived.class);
        // CLEAR_TOP brings back an existing NotificationsReceived and closes the activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_home)
                .setContentTitle(title)
                .setContentText(Html.fromHtml(msg))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the id is fixed, a new message always replaces the previous notification instead
        // of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
