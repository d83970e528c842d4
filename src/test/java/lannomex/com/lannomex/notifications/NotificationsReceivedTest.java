/*
 * Tests the NotificationsReceived activity over notifications stored in MyDb. The building, promo
 * and watch tab buttons filter the list by type, the watch spinner narrows it to one topic, rows
 * can be deleted, menu items open dialogs or settings, and the send button posts to
 * /api/sendPush.xml. seed logs in, subscribes to one watch and one building and stores four
 * notifications. list forces a measure and layout so the RecyclerView has rows to read.
 */
package lannomex.com.lannomex.notifications;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lannomex.com.lannomex.R;
import lannomex.com.lannomex.features.JoinWatch;
import lannomex.com.lannomex.features.LeaveWatch;
import lannomex.com.lannomex.settings.SettingsActivity;
import lannomex.com.lannomex.sqldatabase.Constants;
import lannomex.com.lannomex.sqldatabase.MyDb;
import lannomex.com.lannomex.utilis.UnCaughtException;
import lannomex.stubs.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NotificationsReceivedTest extends AlertsRun {

    /**
     * Type codes follow the tabs: "1" is watch, "2" is building and "3" is promo. The last
     * argument is the sender topic, and only the Kilimani watch topic matches a stored
     * subscription.
     */
    static void seed() {
        login();
        subscribe("47_Kilimani", "1");
        subscribe("building_1", "2");
        MyDb db = new MyDb(app());
        db.open();
        db.InsertNotification("Watch Kilimani", "Gate left open", "2024-05-01 10:15:00", "1", "2", "/topics/47_Kilimani");
        db.InsertNotification("Watch Westlands", "Power cut", "2024-05-01 11:20:00", "1", "2", "/topics/47_Westlands");
        db.InsertNotification("Building", "Water off", "2024-05-01 12:00:00", "2", "2", "/topics/building_1");
        db.InsertNotification("Promo", "Offer", "2024-05-01 13:00:00", "3", "2", "/topics/promo");
        db.close();
    }

    static RecyclerView list(NotificationsReceived alerts) {
        RecyclerView list = (RecyclerView) alerts.findViewById(R.id.lst_notifications);
        // Measuring and laying out at 480x1600 makes the RecyclerView create child rows, which
        // shown() and the row lookups read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    static List<String> shown(NotificationsReceived alerts) {
        RecyclerView list = list(alerts);
        List<String> titles = new ArrayList<>();
        // Only laid-out children are counted, which is enough for the few rows these tests store.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_title)).getText().toString());
        }
        return titles;
    }

    static int background(NotificationsReceived alerts, int id) {
        // Gives the drawable resource the view's background came from, to tell the active tab
        // (rounded_corners_active) from the others.
        return shadowOf(alerts.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static void pickWatch(NotificationsReceived alerts) {
        Spinner spinner = (Spinner) alerts.findViewById(R.id.spn_watch);
        // Selects the first watch by calling the listener directly, passing the spinner's own view
        // for position 0.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getAdapter().getView(0, null, spinner), 0, 0);
    }

    static void type(NotificationsReceived alerts, String text) {
        ((EditText) alerts.findViewById(R.id.edt_composer)).setText(text);
    }

    /**
     * Title of the AlertDialog most recently shown.
     */
    static String latestAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void tabsListStoredNotificationsByType() {
        seed();
        NotificationsReceived alerts = open();
        // Opening the activity installs UnCaughtException as the default handler for uncaught
        // exceptions.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UnCaughtException);

        click(alerts, R.id.btn_building);
        // Because a building subscription exists, the building tab shows its list and does not add
        // the "bulding" join fragment.
        assertNull(alerts.getSupportFragmentManager().findFragmentByTag("bulding"));
        assertEquals(asList("Building"), shown(alerts));
        assertEquals(R.drawable.rounded_corners_active, background(alerts, R.id.btn_building));
        assertEquals(R.drawable.rounded_corners, background(alerts, R.id.btn_neighborhood_watch));

        click(alerts, R.id.btn_promo);
        assertEquals(asList("Promo"), shown(alerts));
        // The promo tab hides both the composer and the watch picker.
        assertEquals(View.GONE, alerts.findViewById(R.id.ll_composer).getVisibility());
        assertEquals(View.GONE, alerts.findViewById(R.id.ll_watch).getVisibility());
        assertEquals(R.drawable.rounded_corners_active, background(alerts, R.id.btn_promo));

        click(alerts, R.id.btn_neighborhood_watch);
        // Before a watch is picked, the watch tab lists both type-1 rows, including the Westlands
        // one, whose topic has no subscription.
        assertEquals(asList("Watch Kilimani", "Watch Westlands"), shown(alerts));
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.ll_composer).getVisibility());
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.ll_watch).getVisibility());
        assertEquals(R.drawable.rounded_corners_active, background(alerts, R.id.btn_neighborhood_watch));
        assertEquals(R.drawable.rounded_corners, background(alerts, R.id.btn_promo));
    }

    @Test
    public void watchSpinnerNarrowsToItsTopicAndDeleteRemovesTheRow() {
        seed();
        NotificationsReceived alerts = open();
        // The spinner shows only the town part of the stored topic "47_Kilimani".
        assertEquals("Kilimani", ((Spinner) alerts.findViewById(R.id.spn_watch)).getAdapter().getItem(0));
        pickWatch(alerts);
        assertEquals(asList("Watch Kilimani"), shown(alerts));
        View row = list(alerts).getChildAt(0);
        // The row shows only hours and minutes of "2024-05-01 10:15:00".
        assertEquals("10:15", ((TextView) row.findViewById(R.id.txt_date)).getText().toString());
        assertEquals("Gate left open", ((TextView) row.findViewById(R.id.txt_content)).getText().toString());

        // Clicking the watch tab again lists both watch rows. The delete icon on the first row
        // removes it from the screen and from MyDb.
        click(alerts, R.id.btn_neighborhood_watch);
        list(alerts).getChildAt(0).findViewById(R.id.img_delete).performClick();
        assertEquals(asList("Watch Westlands"), shown(alerts));
        assertEquals(asList("Watch Westlands"), read(db -> db.getNotificationsBytype("1"), Constants.NOTIFICATION_TITLE));
    }

    @Test
    public void menuOpensJoinWatchLeaveWatchAndSettings() {
        seed();
        NotificationsReceived alerts = open();
        shadowOf(alerts).clickMenuItem(R.id.action_join_watch);
        idle();
        assertTrue(alerts.getSupportFragmentManager().findFragmentByTag("Join_Watch") instanceof JoinWatch);
        shadowOf(alerts).clickMenuItem(R.id.action_leave_watch);
        idle();
        assertTrue(alerts.getSupportFragmentManager().findFragmentByTag("leave_Watch") instanceof LeaveWatch);
        shadowOf(alerts).clickMenuItem(R.id.action_settings);
        // Settings starts an activity, unlike the two watch items, which add fragments.
        assertEquals(SettingsActivity.class.getName(), shadowOf(alerts).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendPostsTheMessageToTheWatchTopic() throws InterruptedException {
        login();
        subscribe("47_Kilimani", "1");
        subscribe("building_1", "2");
        NotificationsReceived alerts = open();
        // A watch is picked, then the tabs are switched away and back; the send must still use the
        // picked watch topic.
        pickWatch(alerts);
        click(alerts, R.id.btn_building);
        click(alerts, R.id.btn_neighborhood_watch);
        int before = BackendServer.received("/api/sendPush.xml").size();
        type(alerts, "Gate is open");
        click(alerts, R.id.fab_send);
        waitFor(() -> BackendServer.received("/api/sendPush.xml").size() > before);

        Map<String, String> sent = BackendServer.received("/api/sendPush.xml").get(before);
        assertEquals("Gate is open", sent.get("message"));
        // The token comes from the "nyumba" preferences written by login.
        assertEquals(app().getSharedPreferences("nyumba", 0).getString("token", null), sent.get("token"));
        // transId "1" marks a watch message, and user_id is the logged-in user's id.
        assertEquals("1", sent.get("transId"));
        assertEquals("1", sent.get("user_id"));
        assertEquals("47_Kilimani", sent.get("topic"));
        // The composer is emptied after a successful send.
        assertEquals("", ((EditText) alerts.findViewById(R.id.edt_composer)).getText().toString());

        click(alerts, R.id.fab_send);
        // With the composer empty, the send button is disabled, and typing text enables it again.
        assertFalse(alerts.findViewById(R.id.fab_send).isEnabled());
        type(alerts, "Gate closed");
        assertTrue(alerts.findViewById(R.id.fab_send).isEnabled());
    }

    @Test
    public void sendChecksTopicThenLoginThenConnection() {
        // Counted first, so the last check proves none of the three refused sends reached the
        // server.
        int before = BackendServer.received("/api/sendPush.xml").size();
        NotificationsReceived alerts = open();
        type(alerts, "Hello");
        click(alerts, R.id.fab_send);
        // The first check is for a subscription: with none, an alert appears even before login is
        // checked.
        assertEquals("No subscriptions", latestAlert());

        subscribe("47_Kilimani", "1");
        alerts = open();
        pickWatch(alerts);
        type(alerts, "Hello");
        assertNull(alerts.getSupportFragmentManager().findFragmentByTag("Login"));
        click(alerts, R.id.fab_send);
        // With a subscription but no login, the Login fragment is added instead of sending.
        assertNotNull(alerts.getSupportFragmentManager().findFragmentByTag("Login"));

        login();
        shadowOf((ConnectivityManager) alerts.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(alerts, R.id.fab_send);
        // With login but no network, a "No Internet" alert shows, and the typed text is kept.
        assertEquals("No Internet", latestAlert());
        assertEquals("Hello", ((EditText) alerts.findViewById(R.id.edt_composer)).getText().toString());
        assertEquals(before, BackendServer.received("/api/sendPush.xml").size());
    }
}
