/*
 * Lets a signed-in tenant ask to join a building's chat from a title-less dialog. Picking a county
 * looks up its code from a resource list and posts it to the towns endpoint, which fills the area
 * autocomplete and the local town table. Submit re-reads the tenant id from the local database,
 * checks the form, then posts token, user id, town, county, building and manager number; on
 * success it stores the returned topic as a subscription and closes the dialog. A county must be
 * picked before submitting, because submit refuses while county_id is still null. The callbacks
 * share state through fields such as county_id, town_name, user_id, token and the lazily built
 * request queue.
 */
package lannomex.com.lannomex.features;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lannomex.com.lannomex.R;
import lannomex.com.lannomex.sqldatabase.MyDb;
import lannomex.com.lannomex.user.Login;
import lannomex.com.lannomex.utilis.AlertDialogManager;
import lannomex.com.lannomex.utilis.ConnectionDetector;
import lannomex.com.lannomex.utilis.tasty_toast.TastyToast;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinBuildingChat extends DialogFragment implements View.OnClickListener {
    Context context;
    AutoCompleteTextView txt_area, actCounties;
    EditText edt_building_name,edt_manger_contacts;
    ArrayList<HashMap<String, String>> list_town;
    SimpleAdapter adpTown;
    /**
     * county_id is set by the county pick and again inside the towns response, and it is read when
     * both requests build their parameters.
     */
    String message,sel_counties,county_id, sel_town_id;
    Button btn_building_chats,btn_search_contacts;
    ProgressBar pbr_areas;
    String name,numberTo;
    /**
     * town_name is written once per town while the towns response is parsed, then replaced by the
     * area text at submit time, so only the submit value is sent.
     */
    String user_id,building_name,town_id,town_name,manager_contacts,topic,town_title;
    ConnectionDetector cd;
    AlertDialogManager alert;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String token;
    /**
     * Name of the private preferences file that holds the "token" read at submit.
     */
    public static final String PREF_NAME = "nyumba";
    MyDb details;
    /**
     * Built on first use by either request and reused for every request after that.
     */
    RequestQueue queue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the dialog title bar; this is requested before the view is returned and the
        // dialog content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        context=getActivity();
        alert=new AlertDialogManager();
        cd =new ConnectionDetector(context);
        list_town=new ArrayList<HashMap<String, String>>();
        prefs = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
        details=new MyDb(getActivity());
        View v = inflater.inflate(R.layout.join_building, container, false);
        txt_area = (AutoCompleteTextView) v.findViewById(R.id.txt_area);
        edt_building_name = (EditText) v.findViewById(R.id.edt_building_name);
        edt_manger_contacts = (EditText) v.findViewById(R.id.edt_manager_contacts);
        pbr_areas = (ProgressBar) v.findViewById(R.id.prbar_area);
        actCounties = (AutoCompleteTextView)v.findViewById(R.id.txt_counties);
        // Only display names feed this dropdown; GetCountyCode reads a separate array of
        // "name,code" entries to find the code for the chosen name.
        String[] counties = getResources().getStringArray(R.array.counties_name);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, counties);
        actCounties.setAdapter(adapter);
        actCounties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
                // The chosen name is turned into a county code right away, so county_id changes as
                // soon as the user picks a county, even when there is no connection.
                sel_counties = parent.getItemAtPosition(position).toString();
                county_id=GetCountyCode(sel_counties);
                if(cd.isConnectingToInternet()){
                    getTowns();
                }
                else{
                    // show errorHandling alert dialog
                    alert.showAlertDialog(getActivity(), "Connection Error", "Check your Internet connection", false);
                }
            }
        });

        txt_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
                // Each row's text comes from the SimpleAdapter built in getTowns, which binds
                // townName to R.id.name and townId to R.id.pid.
                town_title = ((TextView) v.findViewById(R.id.name)).getText()
                        .toString();
                txt_area.setText(town_title);
                sel_town_id = ((TextView) v.findViewById(R.id.pid)).getText()
                        .toString();
            }
        });

        // If there are several credential rows, the tenant_id of the last row is kept; if there
        // are none, a Login dialog opens over this one and user_id stays null.
        details.open();
        Cursor c = details.getCredentials();
        if (c.getCount() > 0){
            while (c.moveToNext()){
                user_id =c.getString(c.getColumnIndex("tenant_id"));
            }
        }
        else{
            new Login().show(getFragmentManager(), "Login");
        }
        c.close();
        details.close();

        btn_building_chats =(Button)v.findViewById(R.id.btn_submit);
        btn_building_chats.setOnClickListener(this);

        btn_search_contacts =(Button)v.findViewById(R.id.btn_search_contact);
        btn_search_contacts.setOnClickListener(this);

        return v;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Credentials are read again here, so a login finished after the dialog opened is
                // picked up before the request is sent.
                details.open();
                Cursor c = details.getCredentials();
                if (c.getCount() > 0){
                    while (c.moveToNext()){
                        user_id =c.getString(c.getColumnIndex("tenant_id"));
                    }
                }
                else{
                    new Login().show(getFragmentManager(), "Login");
                    c.close();
                    details.close();
                    // With no stored credentials, the cursor and database are closed before
                    // leaving, and nothing is checked or sent.
                    break;
                }
                c.close();
                details.close();
                // Fields are checked in order: area, building name, contacts, then the picked
                // county. The first one missing shows a hint and the break leaves the switch before
                // any network call.
                if(txt_area.getText().toString().equals("")){
                    TastyToast.makeText(context,"Please enter area",TastyToast.LENGTH_LONG,TastyToast.INFO);
                    txt_area.setError("enter area");
                    break;}
                else if(edt_building_name.getText().toString().equals("")){
                    TastyToast.makeText(context,"Please Building Name",TastyToast.LENGTH_LONG,TastyToast.INFO);
                    edt_building_name.setError("Enter building name");
                    break;}
                else if(edt_manger_contacts.getText().toString().equals("")){
                    TastyToast.makeText(context,"Enter/ select incharge contacts",TastyToast.LENGTH_LONG,TastyToast.INFO);
                    edt_manger_contacts.setError("Enter/ select incharge contacts");
                    break;}
                else if(county_id == null){
                    TastyToast.makeText(context,"Please select county",TastyToast.LENGTH_LONG,TastyToast.INFO);
                    actCounties.setError("select county");
                    break;}
                else if(cd.isConnectingToInternet()) {
                    // The token is read only at submit time, so the value sent is whatever is
                    // stored at that moment, or null if no token was ever saved.
                    token = prefs.getString("token",null);
                    town_name=txt_area.getText().toString().trim();
                    building_name =edt_building_name.getText().toString().trim();
                    manager_contacts=edt_manger_contacts.getText().toString().trim();
                    joinBuildingChat();
                }
                else {
                    alert.showAlertDialog(context, "No Internet", "Check on your internet connection", false);
                }
                break;
            case R.id.btn_search_contact:
                // Opens the phone-number picker; the result comes back in onActivityResult, which
                // does not check the request code 1 given here.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, 1);
                break;


            default:
                break;

        }
    }

    /**
     * Scans entries shaped "name,code" and returns the code of the first entry whose trimmed name
     * equals the trimmed input. For example, "Alpha,7" matched by " Alpha " gives "7", while
     * "Alpha, 7" gives " 7" because the code part is not trimmed. When no entry matches it returns
     * "", which is not null and so passes the county check in onClick. A matching entry that has
     * no comma throws ArrayIndexOutOfBoundsException.
     */
    public String GetCountyCode(String CountyName) {
        String CountyCode = "";

        String[] counties = getResources().getStringArray(R.array.counties);
        for (int i = 0; i < counties.length; i++) {
            String[] nameAndCode = counties[i].split(",");
            if (nameAndCode[0].trim().equals(CountyName.trim())) {
                CountyCode = nameAndCode[1];
                break;
            }
        }
        return CountyCode;
    }

    public void getTowns(){

        // The spinner is hidden again on every exit path: success, a non-1 status, a parse
        // exception and a network error.
        pbr_areas.setVisibility(View.VISIBLE);
        StringRequest get_towns = new StringRequest(
                Request.Method.POST, "https://manager.housing-portal.example/api/getTowns.xml", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status=jsonObject.getInt("status");
                    // Only status 1 changes anything: the stored towns and the in-memory list are
                    // cleared and then rebuilt together, so the dropdown and the table hold the
                    // same rows.
                    if(status==1){
                        details.open();
                        details.delTown();
                        list_town.clear();
                        JSONArray j = jsonObject.getJSONArray("towns");
                        for (int i = 0; i < j.length(); i++) {
                            JSONObject jo = j.getJSONObject(i);
                            // Numeric ids are stored as strings, because the map and SimpleAdapter
                            // work with String values.
                            town_id = "" + jo.getInt("id");
                            town_name = jo.getString("title");
                            // county_id is overwritten for each town, so after the loop it holds
                            // the county_id of the last town in the array; with an empty array it
                            // keeps the code from the pick.
                            county_id = "" + jo.getInt("county_id");
                            // Creating new HashMap
                            HashMap<String, String> map = new HashMap<String, String>();
                            // adding each child node to HashMap key => value
                            map.put("townId", town_id);
                            map.put("townName",town_name);
                            list_town.add(map);
                            details.InsertTowns(county_id,town_id, town_name);
                        }
                        details.close();
                        // A new adapter replaces the old one on each load, so picking a second
                        // county replaces the town suggestions instead of adding to them.
                        adpTown = new SimpleAdapter(context, list_town,
                                R.layout.customespinner, new String[] {
                                "townId", "townName" }, new int[] {
                                R.id.pid, R.id.name });
                        txt_area.setAdapter(adpTown);
                        pbr_areas.setVisibility(View.GONE);
                    }
                    else {
                        message=jsonObject.getString("message");
                        Log.e("ElseMsg",message);
                        pbr_areas.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    pbr_areas.setVisibility(View.GONE);
                    Log.e("CatchError",e.toString());
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pbr_areas.setVisibility(View.GONE);
                Log.e("ErrorVolley",error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The parameters are built when Volley sends the request, so they carry the value
                // county_id has at that moment.
                params.put("county_id", county_id);
                return params;
            }
        };

        // Volley Request Queue
        if(queue == null) queue = Volley.newRequestQueue(context);
        queue.add(get_towns);
        get_towns.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public void joinBuildingChat(){
        // The progress dialog opened here is hidden at the start of both the success and error
        // listeners.
        alert.showpDialog(context);
        Log.e("data", manager_contacts+"--"+county_id+"--"+user_id+"--"+building_name);
        StringRequest sendMSG = new StringRequest(
                Request.Method.POST, "https://manager.housing-portal.example/api/joinBuildingChats.xml", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response",response);
                // The dialog is hidden before parsing, so a parse failure below leaves no progress
                // dialog and shows nothing to the user.
                alert.hidepDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status=jsonObject.getInt("status");
                    if(status==1){
                        // The topic is read before the message, so a status-1 reply that has no
                        // topic skips the local insert and the dismiss.
                        topic = jsonObject.getString("topic");
                        message=jsonObject.getString("message");
                        details.open();
                        details.InsertSubscription(topic,"2");
                        details.close();
                        // getDialog can be null once the fragment is no longer showing, so dismiss
                        // is called only when a dialog exists.
                        if(getDialog() != null) getDialog().dismiss();
                        TastyToast.makeText(context,message,TastyToast.LENGTH_LONG,TastyToast.SUCCESS);
                    }
                    else{
                        message=jsonObject.getString("message");
                        // A status other than 1 keeps the dialog open and shows the server
                        // message, so the user can correct the fields and submit again.
                        alert.showAlertDialog(context,"Response",message, false);
                    }
                }catch (Exception e){
                    Log.e("ErorJoinBuilding",e.toString());
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                alert.hidepDialog();
                // A network failure shows the Volley error text to the user, and the form stays
                // filled.
                alert.showError(context,error.toString());
                Log.e("ErrorVolley",error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Every value sent comes from fields filled at submit time, except county_id,
                // which comes from the county pick or the towns response.
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("user_id", user_id);
                params.put("town", town_name);
                params.put("county_id", county_id);
                params.put("manager_contacts", manager_contacts);
                params.put("building_name", building_name);

                return params;
            }
        };
        // Volley Request Queue
        if(queue == null) queue = Volley.newRequestQueue(context);
        queue.add(sendMSG);
        sendMSG.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any failure here is caught, including a null Intent when the picker is cancelled and a
        // null cursor from the query.
        try {
            Uri result = data.getData();
            Cursor cursor = context.getContentResolver().query(result, null, null, null, null);

            // Only the first row of the picked contact is read; the number fills the manager
            // field, and the display name is kept in a field.
            if (cursor.moveToFirst()) {

                name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                numberTo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                edt_manger_contacts.setText(numberTo);

            }
            cursor.close();

            // The name field keeps its value from any earlier pick, so the toast shows only when
            // no pick so far has produced a display name.
            if(name == null || name.equals("")){
                Toast.makeText(context, "No Contacts", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // picker cancelled or contact unreadable; nothing to fill in
        }
    }

}
