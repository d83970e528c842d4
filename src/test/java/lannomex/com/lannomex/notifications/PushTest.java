/*
 * Feeds RemoteMessages to MyFirebaseMessagingService and checks what it stores in MyDb, the
 * notification_id preference and the system notifications it posts, and checks that a token
 * refresh is logged. push builds a data payload with a fixed date and message. Its transId, when
 * given, sets the stored type.
 */
package lannomex.com.lannomex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lannomex.com.lannomex.sqldatabase.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class PushTest extends AlertsRun {

    /**
     * A null transId leaves the key out of the payload, to model a push without a type.
     */
    static RemoteMessage push(String from, String title, String transId) {
        Map<String, String> data = new HashMap<>();
        data.put("date", "2024-05-01 10:15:00");
        data.put("title", title);
        data.put("message", "Gate left open");
        if (transId != null) data.put("transId", transId);
        return new RemoteMessage(from, data);
    }

    @Test
    public void pushIsStoredFlaggedAndNotifiedOnlyWhenItsAlertsAreOn() {
        login();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(push("/topics/47_Kilimani", "Kilimani watch", "1"));

        // The watch push is stored as type "1", together with the topic it came from.
        assertEquals(Arrays.asList("Kilimani watch"), read(db -> db.getNotificationsBytype("1"), Constants.NOTIFICATION_TITLE));
        assertEquals(Arrays.asList("/topics/47_Kilimani"), read(db -> db.getNotificationsBytype("1"), Constants.NOTIFICATION_FROM));
        // notification_id holds the transId of the push.
        assertEquals("1", app().getSharedPreferences("nyumba", 0).getString("notification_id", null));
        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // No system notification is posted while neighborhood_notifications is unset.
        assertEquals(0, shown.size());

        // commit() writes synchronously, so the very next push sees watch alerts switched on.
        app().getSharedPreferences("nyumba", 0).edit().putInt("neighborhood_notifications", 1).commit();
        service.onMessageReceived(push("/topics/47_Kilimani", "Kilimani watch", "1"));
        shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is posted, since the first push posted none.
        assertEquals(1, shown.size());
        assertEquals("Kilimani watch", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Gate left open", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pushWithoutTransIdStoresNothingAndTheLatestTransIdWins() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(push("/topics/building_1", "Water off", "2"));
        service.onMessageReceived(push("/topics/promo", "Offer", "3"));
        // A push without a transId stores nothing, and it leaves notification_id at "3" from the
        // promo push before it.
        service.onMessageReceived(push("/topics/47_Kilimani", "No type", null));

        List<String> stored = read(db -> db.getNotifications(), Constants.NOTIFICATION_TITLE);
        // Sorted because the query's row order is not under test.
        Collections.sort(stored);
        assertEquals(Arrays.asList("Offer", "Water off"), stored);
        assertEquals("3", app().getSharedPreferences("nyumba", 0).getString("notification_id", null));
    }

    @Test
    public void tokenRefreshLogsTheToken() {
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        boolean logged = false;
        // Scans every log line under the tag for the message that carries the current instance
        // token.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseIIDService")) {
            logged |= item.msg.equals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken());
        }
        assertTrue(logged);
    }
}
