/*
 * Dialog that lets the user leave one of their neighbourhood watches. On creation it loads the
 * locally stored subscriptions of type "1", shows the part after the first underscore in a spinner
 * and keeps the full names alongside. Selecting an entry maps it back to the full topic. The
 * delete button posts that topic with the saved token, and on a successful response the
 * subscription row is removed locally and the dialog closes.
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
import android.widget.Button;
import android.widget.Spinner;

import com.android.volley.AuthFailureError;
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
import lannomex.com.lannomex.sqldatabase.Constants;
import lannomex.com.lannomex.sqldatabase.MyDb;
import lannomex.com.lannomex.utilis.AlertDialogManager;
import lannomex.com.lannomex.utilis.ConnectionDetector;
import lannomex.com.lannomex.utilis.tasty_toast.TastyToast;

public class LeaveWatch extends DialogFragment {
    public static final String PREF_NAME = "nyumba";
    Button btn_del_watch;
    Spinner spn_watch;
    /**
     * Parallel lists filled together from the same rows: subscription holds the display part and
     * subscriptionWithId the full stored name, e.g. Milimani and 42_Milimani.
     */
    ArrayList<String> subscription=new ArrayList<String>();
    ArrayList<String> subscriptionWithId=new ArrayList<String>();
    String topic_name,token,topic;
    ConnectionDetector cd;
    AlertDialogManager alert;
    MyDb details;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Context context;
    RequestQueue queue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        context=getActivity();
        //****** Initialize classes**//
        cd=new ConnectionDetector(getActivity());
        alert=new AlertDialogManager();
        details=new MyDb(getActivity());
        // The saved token, read below, defaults to an empty string here rather than null.
        prefs =  getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();

        //****** get token***//
        token=prefs.getString("token","");

        View v= inflater.inflate(R.layout.leave_watch,container,false);
        spn_watch=(Spinner)v.findViewById(R.id.spn_watch);
        btn_del_watch=(Button)v.findViewById(R.id.btn_delete_watch);
        // The click does nothing, and shows no message, when offline or when no spinner item has
        // been selected yet, because topic stays null until then.
        btn_del_watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //if phone has internet delete
                if(cd.isConnectingToInternet() && topic != null)
                    deleteTopic();

            }
        });

        details.open();
        // Type "1" is what JoinWatch stores on a successful join.
        Cursor cursor=details.getSubscriptionBytype("1");
        if(cursor.getCount()>0)
        {
            subscription.clear();
            subscriptionWithId.clear();
            while (cursor.moveToNext()) {

                //get topic
                String name = cursor.getString(cursor.getColumnIndex(Constants.SUBSCRIPTIONS_NAME));
                // Each name must contain an underscore; the second part is shown, so 42_Milimani
                // shows Milimani, and a name with more underscores shows only the text up to the
                // next one.
                String[] nameParts = name.split("_");
                subscription.add(nameParts[1]);
                subscriptionWithId.add(name);
            }

        }
        cursor.close();
        details.close();
        //first adapter
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,subscription);
        spn_watch.setAdapter(adapter);
        spn_watch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected display name is also saved to preferences under topic_name with a
                // synchronous commit.
                topic_name=parent.getItemAtPosition(position).toString();
                topic=GetfullTopic(topic_name,subscriptionWithId);
                editor.putString("topic_name",topic_name);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        return v;
    }
    /**
     * Returns the first full name whose second underscore part equals topicName after trimming, or
     * an empty string when none does. If two counties share an area name, e.g. 42_Milimani and
     * 7_Milimani, both show Milimani and either selection resolves to the entry listed first.
     */
    public String GetfullTopic(String topicName,ArrayList<String> arrayList)
    {
        String fullTopic="";
        String[] entryArray=new String[arrayList.size()];
        entryArray=arrayList.toArray(entryArray);
        for(int i=0;i<entryArray.length;i++)
        {
            String top=entryArray[i].split("_")[1];
            //Match if topic name is equals
            if(top.trim().equals(topicName.trim()))
            {
                fullTopic=entryArray[i].trim();
                Log.e("rl",fullTopic);
                break;
            }

        }
        return fullTopic;
    }


    //*********Delete topic********//
    public void deleteTopic()
    {
        alert.showpDialog(context);
        StringRequest deltopic = new StringRequest(Request.Method.POST, "https://manager.homesearch.example/api/deleteSubscription.xml",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any successful response counts as leaving, whatever its body; the local
                        // row is removed by its full topic name and the dialog closes if still
                        // attached.
                        Log.e("response", response);
                        alert.hidepDialog();
                        TastyToast.makeText(context,"Watch Left successfully",TastyToast.LENGTH_LONG,TastyToast.SUCCESS);
                        details.open();
                        details.DeleteSubscriptionbyName(topic);
                        details.close();
                        if(getDialog()!=null)
                            getDialog().dismiss();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        alert.hidepDialog();
                        // The Volley error text is shown to the user as it is.
                        alert.showError(context,error.toString());
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token",token);
                params.put("topic",topic);
                return params;
            }
        };

        // Created on first use and reused by later deletes.
        if(queue == null) queue = Volley.newRequestQueue(context);
        queue.add(deltopic);

    }
}
