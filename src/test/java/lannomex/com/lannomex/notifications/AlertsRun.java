/*
 * Shared helpers for the Alerts and chat tests: they open NotificationsReceived, click views, add
 * subscriptions to MyDb, read one column back from a MyDb query and tap a row in an
 * AutoCompleteTextView's dropdown. Each helper that uses MyDb opens its own instance and closes it
 * before returning.
 */
package lannomex.com.lannomex.notifications;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

import lannomex.com.lannomex.BackendRun;
import lannomex.com.lannomex.R;
import lannomex.com.lannomex.sqldatabase.Constants;
import lannomex.com.lannomex.sqldatabase.MyDb;

import org.robolectric.Robolectric;

/** Login, picks and reads shared by the Alerts and chat tests. */
public abstract class AlertsRun extends BackendRun {

    /**
     * setup() takes the activity through create, start and resume, and idle then runs any posted
     * work before the test checks the screen.
     */
    static NotificationsReceived open() {
        NotificationsReceived alerts = Robolectric.buildActivity(NotificationsReceived.class).setup().get();
        idle();
        return alerts;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Stores one subscription row. The tests use type "1" for neighbourhood watches and "2" for
     * building chats.
     */
    static void subscribe(String name, String type) {
        MyDb db = new MyDb(app());
        db.open();
        db.InsertSubscription(name, type);
        db.close();
    }

    /**
     * Lets a caller pass in which MyDb cursor read() should walk, e.g. db ->
     * db.getSubscriptionBytype("1").
     */
    interface Query {
        Cursor run(MyDb db);
    }

    /** One column of the rows a MyDb query gives. */
    static List<String> read(Query query, String column) {
        MyDb db = new MyDb(app());
        db.open();
        // The cursor and db are closed only on the normal path; if a row fails to read, the
        // exception ends the test anyway.
        Cursor c = query.run(db);
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) values.add(c.getString(c.getColumnIndex(column)));
        c.close();
        db.close();
        return values;
    }

    static List<String> subscriptions(String type) {
        // Names of the stored subscriptions of one type, in the order the query returns them.
        return read(db -> db.getSubscriptionBytype(type), Constants.SUBSCRIPTIONS_NAME);
    }

    /** Taps the row showing text in an AutoCompleteTextView's list. */
    static void pick(AutoCompleteTextView box, String text) {
        ListAdapter adapter = box.getAdapter();
        // A throwaway ListView over the box's adapter serves as the parent for getView and
        // onItemClick.
        ListView parent = new ListView(box.getContext());
        parent.setAdapter(adapter);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            // A row is either a bare TextView or a layout whose R.id.name child holds the shown
            // text.
            TextView shown = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.name);
            if (shown.getText().toString().equals(text)) {
                // Calls the listener with the first matching row's index as both position and id,
                // then stops.
                box.getOnItemClickListener().onItemClick(parent, row, i, i);
                return;
            }
        }
        // Fails the test when no row shows the wanted text.
        throw new AssertionError(text + " not listed");
    }
}
