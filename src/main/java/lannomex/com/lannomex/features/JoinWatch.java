/*
 * Dialog that subscribes the logged-in user to a neighbourhood watch for a chosen county and area.
 * Picking a county from the local list maps its name to a code. It then posts that code to fetch
 * the county's towns, stores them in the local database and offers them as suggestions in the area
 * field. Pressing join reads the user id from stored credentials again and checks that an area and
 * a county are set. It then builds the topic as county code, underscore and area text, and posts
 * it with the saved token. The fields carry state between these listener callbacks and the two
 * request methods.
 */
package lannomex.com.lannomex.features;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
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
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
import lannomex.com.lannomex.notifications.NotificationsReceived;
import lannomex.com.lannomex.sqldatabase.MyDb;
import lannomex.com.lannomex.user.Login;
import lannomex.com.lannomex.utilis.AlertDialogManager;
import lannomex.com.lannomex.utilis.ConnectionDetector;
import lannomex.com.lannomex.utilis.tasty_toast.TastyToast;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinWatch extends DialogFragment {
    public static final String PREF_NAME = "nyumba";
    /**
     * Endpoint that getTowns posts county_id to; the response body is parsed as JSON.
     */
    String GetTown="https://manager.homesearch.example/api/getTowns.xml";

    /**
     * Rows for the area suggestions, each a map with keys townId and townName; the list is cleared
     * and refilled on every successful getTowns response.
     */
    ArrayList<HashMap<String, String>> list_town;
    SimpleAdapter adpTown;


    AutoCompleteTextView actCounties,txt_area;
    ProgressBar pbr_areas;
    Button btn_joinWatch;
    MyDb details;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ConnectionDetector cd;
    AlertDialogManager alert;
    String sel_counties,user_id;
    String town_id,town_name,sel_town_id;
    String town_title;
    /**
     * county_id is set by the county picker and again by each town row in getTowns, and it is read
     * by the join check and by both request bodies; topic and token are filled just before
     * AddTopic runs.
     */
    String county_id,message,topic,token;
    /**
     * Created on the first request and reused by later ones in both request methods.
     */
    RequestQueue queue;

    Context context;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Hides the dialog's title bar; this must happen before the dialog's content is set, which
        // is why it is done here in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        context=getActivity();
        //************Initialize classes**//
        alert=new AlertDialogManager();
        cd=new ConnectionDetector(context);
        list_town=new ArrayList<HashMap<String, String>>();
        prefs =  getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
        details = new MyDb(getActivity());
        View v =inflater.inflate(R.layout.neighborhood_watch_area,container,false);
        txt_area=(AutoCompleteTextView)v.findViewById(R.id.txt_area);
        btn_joinWatch=(Button)v.findViewById(R.id.btn_join_watch);
        pbr_areas=(ProgressBar)v.findViewById(R.id.prbar_area) ;
        actCounties=(AutoCompleteTextView)v.findViewById(R.id.txt_counties);
        // Display names only; the matching codes come from the separate counties array through
        // GetCountyCode.
        String [] counties =getResources().getStringArray(R.array.counties_name);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (getActivity(),android.R.layout.simple_list_item_1,counties);
        actCounties.setAdapter(adapter);

        //*********************to get counties**//
        actCounties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                //get selected counties
                sel_counties=parent.getItemAtPosition(position).toString();
                // The code is looked up by name, so the display name must match the name part of
                // an entry in R.array.counties; an unmatched name gives an empty code, which is
                // not null and so passes the later county check.
                county_id=GetCountyCode(sel_counties);

                // Towns are only requested when online; otherwise the area field keeps whatever
                // suggestions it already had.
                if(cd.isConnectingToInternet())
                {
                    getTowns();
                }
                else
                {
                    alert.showAlertDialog(getActivity(), "Connection Error", "Check your Internet connection", false);
                }

            }
        });

        //*******************To get places**********************//
        txt_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Values are read from the clicked row view of the customespinner layout, and the
                // name is written back so the field shows the town name rather than the text the
                // adapter item would put there.
                town_title= ((TextView) v.findViewById(R.id.name)).getText().toString();
                txt_area.setText(town_title);
                sel_town_id=((TextView) v.findViewById(R.id.pid)).getText().toString();

            }
        });
        //****************get user id**********//
        details.open();
        // When credentials exist, the loop leaves user_id at the tenant_id of the last row; with
        // none, the Login dialog is shown but this view is still built and returned.
        Cursor c=details.getCredentials();
        if(c.getCount()>0)
        {
            while (c.moveToNext())
            {
                user_id=c.getString(c.getColumnIndex("tenant_id"));
            }
        }

        else
        {

            DialogFragment login=new Login();
            login.show(getFragmentManager(), "Login");
        }
        c.close();
        details.close();

        //***************Join watch***************//



        btn_joinWatch=(Button)v.findViewById(R.id.btn_join_watch);
        btn_joinWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Credentials are read again on each press, so a login completed after the dialog
                // opened is picked up; with none, Login is shown and the join stops once the
                // cursor and database are closed.
                details.open();
                Cursor c=details.getCredentials();
                if(c.getCount()>0)
                {
                    while (c.moveToNext())
                    {
                        user_id=c.getString(c.getColumnIndex("tenant_id"));
                    }
                }

                else
                {

                    DialogFragment login=new Login();
                    login.show(getFragmentManager(), "Login");
                    c.close();
                    details.close();
                    return;
                }
                c.close();
                details.close();

                // The area is checked before the county, so an empty area is reported even when no
                // county has been chosen.
                if(txt_area.getText().toString().equals(""))
                {
                    TastyToast.makeText(context,"Please enter area",TastyToast.LENGTH_LONG,TastyToast.INFO);
                    txt_area.setError("enter area");
                }
                else if(county_id == null)
                {
                    TastyToast.makeText(context,"Please select county",TastyToast.LENGTH_LONG,TastyToast.INFO);
                    actCounties.setError("select county");
                }
                else
                {
                    //get token
                    token=prefs.getString("token",null);
                    //create topic
                    topic=county_id+"_"+txt_area.getText().toString();

                    // topic is the county code, an underscore and the typed area text, e.g. county
                    // 42 and area Milimani give 42_Milimani, which LeaveWatch later splits at the
                    // underscore; token is null when none was saved.
                    if(cd.isConnectingToInternet())
                    {
                        AddTopic();
                    }else
                    {
                        alert.showAlertDialog(context,"No internet","Check your internet",false);
                    }


                }
            }
        });

        return v;
    }
    /**
     * Each entry of R.array.counties is name,code. Names are compared trimmed, the code is
     * returned untrimmed and the first match wins, so "Kisumu,42" matched by " Kisumu" returns
     * "42". Returns an empty string when no entry matches.
     */
    public String GetCountyCode(String CountyName)
    {
        String CountyCode="";
        String [] counties;

        counties= getResources().getStringArray(R.array.counties);

        for (int i=0;i<counties.length;i++)
        {

            String[]nameAndCode=counties[i].split(",");
            if(nameAndCode[0].trim().equals(CountyName.trim()))
            {
                CountyCode=nameAndCode[1];
                break;
            }

        }

        return CountyCode;
    }
    /**getting towns*/
    public void getTowns()
    {
        //Getting towns form web
        pbr_areas.setVisibility(View.VISIBLE);
        // The progress bar shown above stays visible until the response or error handler hides it.
        StringRequest get_towns = new StringRequest(Request.Method.POST,GetTown,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pbr_areas.setVisibility(View.GONE);
                            JSONObject jsonObject=new JSONObject(response);
                            // Only status 1 replaces data; any other status shows the server's
                            // message and leaves the stored towns and current suggestions as they
                            // were.
                            if(jsonObject.getInt("status") ==1)
                            {
                                details.open();
                                // Stored towns are removed through delTown and the in-memory list
                                // is cleared before the new rows are added, so the suggestions
                                // hold only this response's towns.
                                details.delTown();
                                list_town.clear();
                                JSONArray j = jsonObject.getJSONArray("towns");
                                for(int i = 0; i < j.length(); i++){
                                    JSONObject jo = j.getJSONObject(i);
                                    town_id=jo.getInt("id") + "";
                                    town_name=jo.getString("title");
                                    // Overwrites the value set by the county picker; after the
                                    // loop county_id holds the last town's county_id, which the
                                    // join check and AddTopic then use.
                                    county_id=jo.getInt("county_id")+"";
                                    //adding data to array list
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("townId",town_id);
                                    map.put("townName", town_name);
                                    list_town.add(map);
                                    details.InsertTowns(county_id,town_id,town_name);
                                }
                                details.close();
                                //set adapter
                                adpTown=new SimpleAdapter(context,list_town,R.layout.customespinner,new String[] {"townId", "townName"},
                                        new int[] {R.id.pid, R.id.name}
                                );
                                // Replacing the adapter makes only these towns available as
                                // suggestions.
                                txt_area.setAdapter(adpTown);
                            }
                            else
                            {
                                message=jsonObject.getString("message");
                                alert.showAlertDialog(context,"Response",message,false);
                            }

                        }
                        catch (Exception e)
                        {
                            // A parse failure, such as a missing status or towns key, is only
                            // logged after the progress bar is hidden.
                            pbr_areas.setVisibility(View.GONE);
                            Log.e("CatchError",e.toString());
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        pbr_areas.setVisibility(View.GONE);
                        Log.e("ErrorVolley",error.toString());

                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                // Read when the request body is built, so it carries county_id as it stands at
                // that moment.
                params.put("county_id",county_id);
                return params;
            }
        };



        if(queue == null) queue = Volley.newRequestQueue(context);
        queue.add(get_towns);
        // Sets an initial timeout of 0 ms with Volley's default retry count and backoff
        // multiplier.
        get_towns.setRetryPolicy(new DefaultRetryPolicy(

                0,

                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,

                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


    }

    //*********method to join watch**********//
    public void AddTopic()
    {
        // Shows a progress dialog that both the success and the error handler hide.
        alert.showpDialog(context);
        Log.e("data",topic+"--"+county_id+"--"+user_id);
       StringRequest sendMSG = new StringRequest(Request.Method.POST, "https://manager.homesearch.example/api/joinWatch.xml",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        alert.hidepDialog();
                        // Only a "{}" body stores the subscription locally, with type "1", which
                        // LeaveWatch reads, and goes on to the toast, spinner refresh and dismiss.
                        // Any other body is a refusal and is shown as an error.
                        if(response.equals("{}"))
                        {

                            // Inserting row
                            details.open();
                            details.InsertSubscription(topic, "1");
                            details.close();

                        }
                        else
                        {
                            alert.showError(context,"Some Fields missing. Try login out then in again");
                            return;
                        }

                        // Reached only after the subscription is stored; refreshes the watch list
                        // in NotificationsReceived and closes this dialog if it is still attached,
                        // since getDialog() returns null once it is gone.
                        TastyToast.makeText(context,"joined successfully. Welcome", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                        NotificationsReceived.updateWatchSpinner();
                        if(getDialog()!=null)
                            getDialog().dismiss();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        alert.hidepDialog();
                        Log.e("ErrorVolley",error.toString());
                        // A transport error shows the same message as a refused body.
                        alert.showError(context,"Some Fields missing. Try login out then in again");
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                // token and user_id are sent as last read, and the same topic string is sent both
                // as topic and as town.
                params.put("token",token);
                params.put("user_id",user_id);
                params.put("topic",topic);
                params.put("town",topic);
                params.put("county_id",county_id);
                return params;
            }
        };
        if(queue == null) queue = Volley.newRequestQueue(context);
        queue.add(sendMSG);
        sendMSG.setRetryPolicy(new DefaultRetryPolicy(

                0,

                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,

                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }


}
