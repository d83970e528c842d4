/*
 * Shows notifications stored in a local database under three tabs: watch ("1"), building ("2") and
 * promo ("3"). It also posts composed messages to a server through Volley. onCreate binds the
 * views into static fields, fills the watch spinner from subscriptions of type "1", and registers
 * a spinner listener that reloads the list by topic. onResume then picks the starting tab from the
 * "notification_id" preference. The tab buttons, the static refresh methods and the send button
 * all share static state: transId names the active tab, topic holds the full subscription name,
 * and lst_messages with its adapter backs the RecyclerView. The static methods updateWatchSpinner,
 * updateChatList and loadAdapterData use the views, context, prefs and database helper, so they
 * work only after onCreate has assigned them.
 */
package lannomex.com.lannomex.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lannomex.com.lannomex.R;
import lannomex.com.lannomex.features.JoinBuildingChat;
import lannomex.com.lannomex.features.JoinWatch;
import lannomex.com.lannomex.features.LeaveWatch;
import lannomex.com.lannomex.settings.SettingsActivity;
import lannomex.com.lannomex.sqldatabase.Constants;
import lannomex.com.lannomex.sqldatabase.MyDb;
import lannomex.com.lannomex.user.Login;
import lannomex.com.lannomex.utilis.AlertDialogManager;
import lannomex.com.lannomex.utilis.ConnectionDetector;
import lannomex.com.lannomex.utilis.UnCaughtException;
import lannomex.com.lannomex.utilis.quickaction.QuickActionItem;
import lannomex.com.lannomex.utilis.quickaction.QuickActionPopup;
import lannomex.com.lannomex.utilis.tasty_toast.TastyToast;

/**
 * Most state is static, so the static refresh methods can reach the views. Those fields hold the
 * views and context of the latest instance that ran onCreate.
 */
public class NotificationsReceived extends ActionBarActivity implements View.OnClickListener {

    /**
     * The same preferences file holds token, user_id, topic_name, notification_id and
     * notification_destination.
     */
    public static final String PREF_NAME = "nyumba";
    AlertDialogManager alert;
    TextView txt_notification;
    long when;

    Button btnNeighborhood;
    Button btnBuilding;
    Button btnPromo;
    static Spinner spn_watch;
    static LinearLayout ll_watch;
    String token, user_id;
    static SharedPreferences prefs;
    SharedPreferences.Editor editor;
    static Context context;
    String message = "";
    private static final int ID_FYI = 1;
    String noticationID = "1";
    String id;
    static MyDb details;
    ConnectionDetector cd;
    EditText edtComposer;
    static RecyclerView list;
    /**
     * One shared list, reused by every load: it is cleared, refilled, and then wrapped in a new
     * adapter.
     */
    static List<NotificationData> lst_messages = new ArrayList<>();
    QuickActionItem FYI;
    QuickActionPopup quickActionPopup;
    FloatingActionButton fab;
    RequestQueue queue;
    static LinearLayoutManager linearLayoutManager;
    /**
     * The active tab: "" until a tab is chosen, "1" watch, "2" building, "3" promo. It is sent to
     * the server as the transId parameter.
     */
    static String transId = "";
    static NotificationRecycleAdapter adapter;
    /**
     * Full stored subscription name of the current destination; "" means none, which blocks
     * sending.
     */
    String topic = "";
    String topic_name;
    static String date;
    static String title;
    static RelativeLayout rl_composer;
    String composedMessage;
    /**
     * Parallel to subscriptionWithId, in the same order. It holds the part after the first
     * underscore, shown in the spinner, e.g. "5_North" gives "North".
     */
    static ArrayList<String> subscription = new ArrayList<String>();
    static ArrayList<String> subscriptionWithId = new ArrayList<String>();
    static Boolean activeList = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notifications);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Alerts");
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        // Installed as the default handler for every thread of the process, not only this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(NotificationsReceived.this));

        cd = new ConnectionDetector(this);
        alert = new AlertDialogManager();
        details = new MyDb(this);
        linearLayoutManager = new LinearLayoutManager(context);
        context = this;

        // The popup's only action clears the notification list and shows a short toast.
        FYI = new QuickActionItem(ID_FYI, "Join Chat", null);

        quickActionPopup = new QuickActionPopup(this, 1);
        quickActionPopup.addActionItem(FYI);
        quickActionPopup.setOnActionItemClickListener(new QuickActionPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickActionPopup source, int pos,
                                    int actionId) {


                if (actionId == ID_FYI) {
                    list.setAdapter(null);

                    Toast.makeText(context, "FYI", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // Both values default to "" when absent. The send path later checks user_id against null
        // with a separate read.
        prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        editor = prefs.edit();
        token = prefs.getString("token", "");
        user_id = prefs.getString("user_id", "");

        details = new MyDb(this);

        btnNeighborhood = (Button) findViewById(R.id.btn_neighborhood_watch);
        btnNeighborhood.setOnClickListener(this);

        btnBuilding = (Button) findViewById(R.id.btn_building);
        btnBuilding.setOnClickListener(this);

        btnPromo = (Button) findViewById(R.id.btn_promo);
        btnPromo.setOnClickListener(this);

        spn_watch = (Spinner) findViewById(R.id.spn_watch);

        ll_watch = (LinearLayout) findViewById(R.id.ll_watch);

        edtComposer = (EditText) findViewById(R.id.edt_composer);

        fab = (FloatingActionButton) findViewById(R.id.fab_send);

        fab.setOnClickListener(this);
        // An empty box disables the button when tapped; typing enables it again.
        edtComposer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change re-enables the button, including the clear that follows a successful
                // send.
                fab.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        rl_composer = (RelativeLayout) findViewById(R.id.ll_composer);

        // Fills the spinner from type "1" rows. Every stored name must contain an underscore,
        // since nameParts[1] is read. With no rows the lists and spinner are left as they are.
        details.open();
        Cursor cursor = details.getSubscriptionBytype("1");
        if (cursor.getCount() > 0) {
            subscription.clear();
            subscriptionWithId.clear();

            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(Constants.SUBSCRIPTIONS_NAME));
                String[] nameParts = name.split("_");
                subscription.add(nameParts[1]);
                subscriptionWithId.add(name);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, subscription);
            spn_watch.setAdapter(adapter);
            // Restores the last chosen watch by label. getIndex returns 0 when the label is no
            // longer present, so the first watch is selected.
            if (prefs.getString("topic_name", null) != null) {

                spn_watch.setSelection(getIndex(spn_watch, prefs.getString("topic_name", null)));
            }
        }
        cursor.close();
        details.close();


        // Saves the chosen label, resolves it to the full name, and lists only notifications whose
        // sender is "/topics/" plus that name. For example, label "North" with stored "5_North"
        // queries "/topics/5_North".
        spn_watch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Any failure while reloading is only logged, and the list keeps its previous
                // contents.
                try {
                    topic_name = parent.getItemAtPosition(position).toString();
                    topic = GetfullTopic(topic_name, subscriptionWithId);

                    editor.putString("topic_name", topic_name);
                    // commit writes synchronously, so the saved label is in place before the next
                    // spinner restore reads it.
                    editor.commit();
                    details.open();
                    lst_messages.clear();
                    Cursor c = details.getNotificationsByFrom("/topics/" + topic);
                    while (c.moveToNext()) {

                        String msg = c.getString(c.getColumnIndex(Constants.NOTIFICATION_MESSAGE));
                        date = c.getString(c.getColumnIndex(Constants.NOTIFICATION_DATE));
                        title = c.getString(c.getColumnIndex(Constants.NOTIFICATION_TITLE));

                        NotificationData current = new NotificationData();

                        current.message = msg;
                        current.date = date;
                        current.title = title;
                        lst_messages.add(current);

                    }
                    c.close();
                    details.close();
                    adapter = new NotificationRecycleAdapter(NotificationsReceived.this, lst_messages);
                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    list.setLayoutManager(linearLayoutManager);

                } catch (Exception e) {

                    Log.e("ErrorSPNWatch", e.toString());

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The listener reads list only when a selection callback runs, not while it is being
        // registered.
        list = (RecyclerView) findViewById(R.id.lst_notifications);
    }


    /**
     * Repeats onCreate's spinner fill for callers outside the activity. It relies on the static
     * details, context, prefs and spn_watch set by onCreate.
     */
    static public void updateWatchSpinner() {

        details.open();
        Cursor cursor = details.getSubscriptionBytype("1");
        if (cursor.getCount() > 0) {
            subscription.clear();
            subscriptionWithId.clear();

            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(Constants.SUBSCRIPTIONS_NAME));
                String[] nameParts = name.split("_");
                subscription.add(nameParts[1]);
                subscriptionWithId.add(name);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, subscription);
            spn_watch.setAdapter(adapter);
            if (prefs.getString("topic_name", null) != null) {
                spn_watch.setSelection(getIndex(spn_watch, prefs.getString("topic_name", null)));
            }
        }
        cursor.close();
        details.close();

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A null or empty "notification_id" opens the watch tab. A non-numeric value makes
            // btnClicked's parseInt throw, and that is caught and logged below.
            if (prefs.getString("notification_id", null) != null && !prefs.getString("notification_id", null).equals("")) {
                noticationID = prefs.getString("notification_id", null);
                btnClicked(noticationID);
            } else {

                noticationID = "1";
                btnClicked(noticationID);
            }

        } catch (Exception e) {
            Log.e("Onresume. Alerts", e.toString());
        }

    }


    @Override
    public void onClick(View v) {

        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.btn_neighborhood_watch:
                btnClicked("1");
                break;

            case R.id.btn_building:
                btnClicked("2");
                break;

            case R.id.btn_promo:
                // The promo tab is handled inline rather than in btnClicked. It hides both the
                // watch spinner and the composer, so nothing can be sent from it.
                btnPromo.setBackgroundResource(R.drawable.rounded_corners_active);
                btnBuilding.setBackgroundResource(R.drawable.rounded_corners);
                btnNeighborhood.setBackgroundResource(R.drawable.rounded_corners);
                ll_watch.setVisibility(View.GONE);
                rl_composer.setVisibility(View.GONE);
                transId = "3";
                loadAdapterData("3");

                break;
            case R.id.fab_send:
                // The checks run in this order, and only the last branch sends. An empty box, no
                // tab, no topic, an unknown user or no connection each stop the send with a
                // prompt.
                if (edtComposer.getText().toString().equals("")) {
                    fab.setEnabled(false);
                } else if (transId.equals("") || transId.equals(null)) {
                    // The preference defaults to true, so normally a toast is shown. When it is
                    // false, the dialog appears once and the flag is set back to true, so later
                    // taps get the toast.
                    if(prefs.getBoolean("notification_destination", true)){
                        TastyToast.makeText(context, "Select destination (building/watch", TastyToast.LENGTH_LONG, TastyToast.INFO);
                    }else{
                        alert.showAlertDialog(context, "No Destination","Select destination (building/watch)", false);
                        editor.putBoolean("notification_destination", true);
                        editor.commit();
                    }


                } else if (topic.equals("")) {
                    alert.showAlertDialog(context, "No subscriptions", "You have not joined/selected any subscription", false);
                } else if (prefs.getString("user_id", null) == null) {
                    details.open();
                    Cursor ci = details.getCredentials();
                    if (ci.getCount() > 0) {
                        // With several credential rows, the tenant_id of the last row is the one
                        // kept.
                        while (ci.moveToNext()) {
                            user_id = ci.getString(ci.getColumnIndex("tenant_id"));
                            editor.putString("user_id", user_id);
                            editor.commit();
                        }
                    } else {

                        Login loginFragment = new Login();
                        loginFragment.show(getSupportFragmentManager(), "Login");
                    }

                    ci.close();
                    details.close();
                } else if (cd.isConnectingToInternet()) {
                    // Re-read here so values saved after onCreate, e.g. by a login, are used.
                    token = prefs.getString("token", "");
                    user_id = prefs.getString("user_id", "");
                    // The text is copied to a field before the box is cleared, because getParams
                    // reads composedMessage, not the EditText.
                    composedMessage = edtComposer.getText().toString();
                    sendMessage();
                    edtComposer.setText("");
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtComposer.getWindowToken(), 0);
                } else {
                    alert.showAlertDialog(context, "No Internet", "Please check on your internet", false);
                }

                break;

        }
    }


    /**
     * Only "1" and "2" change the view; any other number falls through with no effect, and a
     * non-number throws NumberFormatException.
     */
    public void btnClicked(String buttonId) {


        int btn_position;
        btn_position = Integer.parseInt(buttonId);

        switch (btn_position) {
            case 1:
                btnNeighborhood.setBackgroundResource(R.drawable.rounded_corners_active);
                btnBuilding.setBackgroundResource(R.drawable.rounded_corners);
                btnPromo.setBackgroundResource(R.drawable.rounded_corners);

                transId = "1";
                // The watch chosen in the spinner is the topic again, not the building topic the
                // other tab may have left.
                topic = spn_watch.getSelectedItem() == null ? "" : GetfullTopic(spn_watch.getSelectedItem().toString(), subscriptionWithId);
                ll_watch.setVisibility(View.VISIBLE);
                rl_composer.setVisibility(View.VISIBLE);
                // An empty type "1" result opens the join dialog. The spinner lists are refreshed
                // from type "1" only when that second query returns rows.
                details.open();
                Cursor c = details.getSubscriptionBytype(transId);
                if (c.getCount() < 1) {
                    JoinWatch joinWatchFragment = new JoinWatch();
                    joinWatchFragment.show(getSupportFragmentManager(), "watch");
                    Cursor cursor = details.getSubscriptionBytype("1");
                    if (cursor.getCount() > 0) {
                        subscriptionWithId.clear();
                        subscription.clear();
                        {
                            String name = "";
                            while (cursor.moveToNext()) {
                                name = cursor.getString(cursor.getColumnIndex(Constants.SUBSCRIPTIONS_NAME));
                                String[] nameParts = name.split("_");
                                subscription.add(nameParts[1]);
                                subscriptionWithId.add(name);
                            }
                        }

                    }
                    cursor.close();
                }
                c.close();
                details.close();
                // Loads every type "1" notification, not only those of the selected watch; only
                // the spinner listener filters by topic.
                loadAdapterData("1");

                break;
            case 2:
                btnBuilding.setBackgroundResource(R.drawable.rounded_corners_active);
                btnNeighborhood.setBackgroundResource(R.drawable.rounded_corners);
                btnPromo.setBackgroundResource(R.drawable.rounded_corners);
                // The database is opened before the cursor below is read and closed after it.
                details.open();
                ll_watch.setVisibility(View.GONE);
                rl_composer.setVisibility(View.VISIBLE);
                transId = "2";


                Cursor cx = details.getSubscriptionBytype(transId);
                // With no building subscription the dialog is shown and topic keeps its previous
                // value. Otherwise topic becomes the full name of the last type "2" row.
                if (cx.getCount() < 1) {
                    JoinBuildingChat joinBuildingChatFragment = new JoinBuildingChat();
                    joinBuildingChatFragment.show(getSupportFragmentManager(), "bulding");
                } else {
                    while (cx.moveToNext()) {
                        topic = cx.getString(cx.getColumnIndex(Constants.SUBSCRIPTIONS_NAME));

                    }


                }


                cx.close();
                details.close();
                loadAdapterData("2");
                break;
        }
    }

    /**
     * The watch tab for outside callers: no button styling, no join dialog, and topic is not
     * recomputed from the spinner.
     */
    public static void updateChatList() {


        transId = "1";
        ll_watch.setVisibility(View.VISIBLE);
        rl_composer.setVisibility(View.VISIBLE);
        details.open();
        Cursor c = details.getSubscriptionBytype(transId);
        if (c.getCount() < 1) {
            Cursor cursor = details.getSubscriptionBytype("1");
            String name = "";
            if (cursor.getCount() > 0) {
                subscriptionWithId.clear();
                subscription.clear();

                while (cursor.moveToNext()) {
                    name = cursor.getString(cursor.getColumnIndex(Constants.SUBSCRIPTIONS_NAME));
                    String[] nameParts = name.split("_");
                    subscription.add(nameParts[1]);
                    subscriptionWithId.add(name);
                }
            }
            cursor.close();
        }
        c.close();
        details.close();
        loadAdapterData("1");

    }

    /**
     * The list view shows notifications by type only. Each call replaces the adapter, and the
     * static date and title end up holding the last row's values.
     */
    private static void loadAdapterData(String type) {

        details.open();
        lst_messages.clear();
        Cursor c = details.getNotificationsBytype(type);
        while (c.moveToNext()) {

            String msg = c.getString(c.getColumnIndex(Constants.NOTIFICATION_MESSAGE));
            date = c.getString(c.getColumnIndex(Constants.NOTIFICATION_DATE));
            title = c.getString(c.getColumnIndex(Constants.NOTIFICATION_TITLE));
            NotificationData current = new NotificationData();

            current.message = msg;
            current.date = date;
            current.title = title;
            lst_messages.add(current);

        }
        c.close();
        details.close();
        adapter = new NotificationRecycleAdapter(context, lst_messages);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The same layout manager instance is attached on each load.
        list.setLayoutManager(linearLayoutManager);
        activeList = true;

    }




    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the list's scroll state is kept, under the key "KeyForLayoutManagerState".
        outState.putParcelable("KeyForLayoutManagerState", linearLayoutManager.onSaveInstanceState());
    }


    /**
     * Linear scan comparing each item with equals; the last match wins, and 0 is returned when
     * nothing matches. For example, items ["North","South"] with "South" give 1, and "East" gives
     * 0.
     */
    private static int getIndex(Spinner spinner, String myString) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(myString)) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notification_menus, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each matched item is acted on, and the item is still passed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.action_join_watch) {
            JoinWatch joinWatchFragment = new JoinWatch();
            joinWatchFragment.show(getSupportFragmentManager(), "Join_Watch");
        }

        if (item.getItemId() == R.id.action_leave_watch) {
            LeaveWatch leaveWatchFragment = new LeaveWatch();
            leaveWatchFragment.show(getSupportFragmentManager(), "leave_Watch");
        }
        if (item.getItemId() == R.id.action_settings) {
            Intent i = new Intent(context, SettingsActivity.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both sides are trimmed before comparing, the first match wins, and "" is returned when no
     * entry matches. For example, "North" against ["5_North "] gives "5_North". Every entry must
     * contain an underscore.
     */
    public String GetfullTopic(String topicName, ArrayList<String> arrayList) {//method that takes the short topic name and returns the full topic name
        String[] entries = new String[arrayList.size()];
        String fullTopic = "";
        String[] entryArray = arrayList.toArray(entries);

        for (int i = 0; i < entryArray.length; i++) {
            if (entryArray[i].split("_")[1].trim().equals(topicName.trim())) {
                fullTopic = entryArray[i].trim();
                break;
            }
        }
        return fullTopic;
    }

    /**
     * The POST's outcome is only logged, and the user gets no feedback on failure. The first call
     * creates the RequestQueue that the next ones reuse.
     */
    public void sendMessage() {
        // Logs the values that will be sent.
        Log.e("data", composedMessage + "***" + transId + "***" + user_id + "***" + topic);

        StringRequest sendMSG = new StringRequest(Request.Method.POST, "https://manager.rentals.example/api/sendPush.xml", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ErrorVolley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("message", composedMessage);
                params.put("token", token);
                params.put("transId", transId);
                params.put("user_id", user_id);
                params.put("topic", topic);
                return params;
            }
        };

        // The queue is created with the activity's context.
        if (queue == null) queue = Volley.newRequestQueue(context);
        queue.add(sendMSG);
        // A socket timeout of 0 ms is combined with Volley's default retry count and backoff
        // multiplier.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sendMSG.setRetryPolicy(policy);
    }


}
