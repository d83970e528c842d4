package lannomex.com.lannomex.notifications;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import lannomex.com.lannomex.BackendRun;
import lannomex.com.lannomex.R;
import lannomex.com.lannomex.sqldatabase.Constants;
import lannomex.com.lannomex.sqldatabase.MyDb;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Login, picks and reads shared by the Alerts and chat tests. */
public abstract class AlertsRun extends BackendRun {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static NotificationsReceived open() {
        NotificationsReceived alerts = Robolectric.buildActivity(NotificationsReceived.class).setup().get();
        idle();
        return alerts;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Stores what Login stores for user 1. */
    static void login() {
        MyDb db = new MyDb(app());
        db.open();
        db.InsertCredentials("Wanjiku", "Kamau", "wanjiku@example.com", "0700000001", "1");
        db.close();
        app().getSharedPreferences("nyumba", 0).edit().putString("user_id", "1").putString("phone", "0700000001")
                .putString("token", FirebaseInstanceId.getInstance().getToken()).commit();
    }

    static void subscribe(String name, String type) {
        MyDb db = new MyDb(app());
        db.open();
        db.InsertSubscription(name, type);
        db.close();
    }

    interface Query {
        Cursor run(MyDb db);
    }

    /** One column of the rows a MyDb query gives. */
    static List<String> read(Query query, String column) {
        MyDb db = new MyDb(app());
        db.open();
        Cursor c = query.run(db);
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) values.add(c.getString(c.getColumnIndex(column)));
        c.close();
        db.close();
        return values;
    }

    static List<String> subscriptions(String type) {
        return read(db -> db.getSubscriptionBytype(type), Constants.SUBSCRIPTIONS_NAME);
    }

    /** Taps the row showing text in an AutoCompleteTextView's list. */
    static void pick(AutoCompleteTextView box, String text) {
        ListAdapter adapter = box.getAdapter();
        ListView parent = new ListView(box.getContext());
        parent.setAdapter(adapter);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            TextView shown = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.name);
            if (shown.getText().toString().equals(text)) {
                box.getOnItemClickListener().onItemClick(parent, row, i, i);
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }
}
