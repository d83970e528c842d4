/*
 * Tests the join-watch, leave-watch and join-building-chat dialogs opened from
 * NotificationsReceived against the stub endpoints joinWatch, getTowns, deleteSubscription and
 * joinBuildingChats. Dialogs are found by fragment tag, county and town are chosen through
 * AlertsRun.pick, and requests are read back per endpoint. Contacts, registered under the contacts
 * authority, answers any query with one fixed contact so that the chat form's contact picker can
 * complete.
 */
package lannomex.com.lannomex.notifications;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import lannomex.com.lannomex.R;
import lannomex.com.lannomex.features.JoinBuildingChat;
import lannomex.com.lannomex.features.JoinWatch;
import lannomex.stubs.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WatchAndBuildingChatTest extends AlertsRun {

    /** The phone contacts a picked Uri points into. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, projection and selection, and returns one row with a display name
            // and a phone number.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[]{"Grace", "0722000303"});
            return cursor;
        }

        /**
         * This provider only answers queries: getType, insert, delete and update do nothing and
         * return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Requests recorded for one endpoint, e.g. "joinWatch" maps to /api/joinWatch.xml.
     */
    static List<Map<String, String>> received(String api) {
        return BackendServer.received("/api/" + api + ".xml");
    }

    static String text(View dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        // An error set on the field wins over its text and is returned prefixed "error: ", so that
        // checks can tell a validation error from entered text.
        return view.getError() != null ? "error: " + view.getError() : view.getText().toString();
    }

    static View dialog(NotificationsReceived alerts, String tag) {
        // View of the fragment with this tag; throws if no such fragment was added.
        return alerts.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    static void pickNairobiKilimani(View dialog) throws InterruptedException {
        AutoCompleteTextView area = (AutoCompleteTextView) dialog.findViewById(R.id.txt_area);
        pick((AutoCompleteTextView) dialog.findViewById(R.id.txt_counties), "Nairobi");
        // Choosing the county loads its towns, so the area box has no adapter until they arrive.
        waitFor(() -> area.getAdapter() != null);
        pick(area, "Kilimani");
    }

    /** Logs in, opens Alerts and its Join watch dialog. */
    static NotificationsReceived openJoinWatch() {
        login();
        NotificationsReceived alerts = open();
        // subscription is static, so it is cleared so that entries from earlier tests cannot
        // satisfy the later waits.
        NotificationsReceived.subscription.clear();
        shadowOf(alerts).clickMenuItem(R.id.action_join_watch);
        idle();
        return alerts;
    }

    static void joinKilimani(View watch) throws InterruptedException {
        pickNairobiKilimani(watch);
        watch.findViewById(R.id.btn_join_watch).performClick();
        // The join counts as done once the town name shows up in the static subscription list.
        waitFor(() -> NotificationsReceived.subscription.contains("Kilimani"));
    }

    @Test
    public void joinWatchSubscribesToTheTownAndRefreshesTheSpinner() throws InterruptedException {
        NotificationsReceived alerts = openJoinWatch();
        View watch = dialog(alerts, "Join_Watch");
        int before = received("joinWatch").size();
        // Joining with no area sets an error on the area box and sends no request.
        watch.findViewById(R.id.btn_join_watch).performClick();
        assertEquals("error: enter area", text(watch, R.id.txt_area));
        assertEquals(before, received("joinWatch").size());

        joinKilimani(watch);
        // The latest getTowns request carries Nairobi's county code.
        assertEquals("47", received("getTowns").get(received("getTowns").size() - 1).get("county_id"));
        Map<String, String> sent = received("joinWatch").get(before);
        // The topic is the county code, an underscore and the town, e.g. "47" + "_" + "Kilimani".
        assertEquals("47_Kilimani", sent.get("topic"));
        assertEquals("47", sent.get("county_id"));
        assertEquals("1", sent.get("user_id"));
        assertEquals(app().getSharedPreferences("nyumba", 0).getString("token", null), sent.get("token"));
        assertEquals(asList("47_Kilimani"), subscriptions("1"));
        // The static list keeps only the town part of the topic.
        assertEquals(asList("Kilimani"), NotificationsReceived.subscription);

        // the join still lands when the dialog is closed before the answer
        shadowOf(alerts).clickMenuItem(R.id.action_join_watch);
        idle();
        JoinWatch again = (JoinWatch) alerts.getSupportFragmentManager().findFragmentByTag("Join_Watch");
        AutoCompleteTextView area = (AutoCompleteTextView) again.getView().findViewById(R.id.txt_area);
        pick((AutoCompleteTextView) again.getView().findViewById(R.id.txt_counties), "Nairobi");
        waitFor(() -> area.getAdapter() != null);
        pick(area, "Westlands");
        again.getView().findViewById(R.id.btn_join_watch).performClick();
        again.dismiss();
        waitFor(() -> NotificationsReceived.subscription.contains("Westlands"));
    }

    @Test
    public void leaveWatchLeavesOnTheServerAndLocally() throws InterruptedException {
        NotificationsReceived alerts = openJoinWatch();
        joinKilimani(dialog(alerts, "Join_Watch"));
        int before = received("deleteSubscription").size();
        shadowOf(alerts).clickMenuItem(R.id.action_leave_watch);
        idle();
        View leave = dialog(alerts, "leave_Watch");
        Spinner watches = (Spinner) leave.findViewById(R.id.spn_watch);
        assertEquals("Kilimani", watches.getAdapter().getItem(0));
        // Selects the only joined watch by calling the listener with the spinner's own view for
        // position 0.
        watches.getOnItemSelectedListener().onItemSelected(watches, watches.getAdapter().getView(0, null, watches), 0, 0);
        leave.findViewById(R.id.btn_delete_watch).performClick();
        // Waits until no type-1 subscription is left in MyDb, after the server has been told.
        waitFor(() -> subscriptions("1").isEmpty());

        Map<String, String> sent = received("deleteSubscription").get(before);
        assertEquals("47_Kilimani", sent.get("topic"));
        assertEquals(app().getSharedPreferences("nyumba", 0).getString("token", null), sent.get("token"));
        assertEquals("Watch Left successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buildingTabJoinsABuildingChatWithAPickedContact() throws InterruptedException {
        login();
        subscribe("47_Kilimani", "1");
        NotificationsReceived alerts = open();
        click(alerts, R.id.btn_building);
        JoinBuildingChat chat = (JoinBuildingChat) alerts.getSupportFragmentManager().findFragmentByTag("bulding");
        View form = chat.getView();
        pickNairobiKilimani(form);
        ((TextView) form.findViewById(R.id.edt_building_name)).setText("Kilimani Heights");

        // The contact search starts an ACTION_PICK over phone entries; no activity answers in the
        // test, so the result is delivered by hand below.
        form.findViewById(R.id.btn_search_contact).performClick();
        Intent picker = shadowOf(alerts).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(Phone.CONTENT_TYPE, picker.getType());
        // The provider must be registered before onActivityResult, so that the picked Uri resolves
        // to it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Request code 1 with a Uri to phone row "1" stands for a picked contact, whose number
        // fills the manager contacts field.
        chat.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")));
        assertEquals("0722000303", text(form, R.id.edt_manager_contacts));

        int before = received("joinBuildingChats").size();
        form.findViewById(R.id.btn_submit).performClick();
        // Success stores a type-2 subscription named "building_" followed by the id.
        waitFor(() -> !subscriptions("2").isEmpty());
        Map<String, String> sent = received("joinBuildingChats").get(before);
        assertEquals("Kilimani", sent.get("town"));
        assertEquals("47", sent.get("county_id"));
        assertEquals("Kilimani Heights", sent.get("building_name"));
        assertEquals("0722000303", sent.get("manager_contacts"));
        assertEquals("1", sent.get("user_id"));
        assertTrue(subscriptions("2").get(0).matches("building_\\d+"));
        assertEquals("Joined the chat of Kilimani Heights", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinBuildingChatWithoutCredentialsSendsNothing() throws InterruptedException {
        subscribe("47_Kilimani", "1");
        NotificationsReceived alerts = open();
        click(alerts, R.id.btn_building);
        View form = dialog(alerts, "bulding");
        pickNairobiKilimani(form);
        ((TextView) form.findViewById(R.id.edt_building_name)).setText("Kilimani Heights");
        ((TextView) form.findViewById(R.id.edt_manager_contacts)).setText("0722000303");
        form.findViewById(R.id.btn_submit).performClick();
        // A ProgressDialog would mean a request had started, so its absence shows that nothing was
        // sent without a login.
        assertFalse("join sent without a user", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void joinBuildingChatChecksAreaThenNameThenContacts() {
        login();
        subscribe("47_Kilimani", "1");
        NotificationsReceived alerts = open();
        click(alerts, R.id.btn_building);
        View form = dialog(alerts, "bulding");
        int before = received("joinBuildingChats").size();

        // Fields are checked in order, area then name then contacts, and only the first empty one
        // gets an error on each try.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("error: enter area", text(form, R.id.txt_area));
        assertEquals("", text(form, R.id.edt_building_name));

        ((TextView) form.findViewById(R.id.txt_area)).setText("Kilimani");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("error: Enter building name", text(form, R.id.edt_building_name));
        assertEquals("", text(form, R.id.edt_manager_contacts));

        ((TextView) form.findViewById(R.id.edt_building_name)).setText("Kilimani Heights");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("error: Enter/ select incharge contacts", text(form, R.id.edt_manager_contacts));
        // None of the three refused submits sent a request.
        assertEquals(before, received("joinBuildingChats").size());
    }
}
