/*
 * Dialog that checks the phone and password fields, posts them with Volley and reads a JSON reply.
 * When the status is 1, it writes the user's id, email, phone and the Firebase token to the
 * private preferences. It then deletes the stored credentials, inserts the returned user in the
 * local database and dismisses itself. Any other status shows the server's message in an alert.
 * setUp binds the views and helpers and must run before any click, which is why Register calls it
 * with its own layout and reuses submit.
 */
package lannomex.com.lannomex.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import lannomex.com.lannomex.R;
import lannomex.com.lannomex.sqldatabase.MyDb;
import lannomex.com.lannomex.utilis.AlertDialogManager;

import org.json.JSONObject;

/**
 * Dialog that logs a user in by phone and password. On success it stores the user as EditProfile
 * does: the "nyumba" preferences and the one credentials row the other screens read.
 */
public class Login extends DialogFragment implements View.OnClickListener
{
    /**
     * Set in setUp from the host activity; the alerts, the database helper and the request queue
     * all use it.
     */
    Context context;
    EditText edt_phone, edt_password;
    AlertDialogManager alert;
    MyDb details;

    public static final String PREF_NAME = "nyumba";
    SharedPreferences prefs;
    /**
     * One editor is kept for the dialog's life. Nothing it holds is written until commit runs
     * after a successful reply.
     */
    SharedPreferences.Editor editor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.login, container, false);
        setUp(v);
        ((Button) v.findViewById(R.id.btn_login)).setOnClickListener(this);
        return v;
    }

    /**
     * Register calls this too. It needs the dialog to exist already, because it removes the title
     * bar from getDialog's window, so it is called from onCreateView.
     */
    void setUp(View v)
    {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = getActivity();
        alert = new AlertDialogManager();
        details = new MyDb(context);
        prefs = getActivity().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        editor = prefs.edit();
        edt_phone = (EditText) v.findViewById(R.id.edt_phone);
        edt_password = (EditText) v.findViewById(R.id.edt_password);
    }

    @Override
    public void onClick(View v)
    {
        // Checks stop at the first empty field, so each click marks at most one field with an
        // error.
        if (edt_phone.getText().toString().equals(""))
        {
            edt_phone.setError("This Field is Required");
        }
        else if (edt_password.getText().toString().equals(""))
        {
            edt_password.setError("This Field is Required");
        }
        else
        {
            Map<String, String> params = new HashMap<>();
            params.put("phone", edt_phone.getText().toString());
            params.put("password", edt_password.getText().toString());
            // The map is not sent at once; submit's request hands it to Volley through getParams
            // as POST form fields.
            submit("https://manager.rentals.example/api/login.xml", params);
        }
    }

    /**
     * Posts the form; status 1 stores the returned user and closes the dialog, anything else
     * shows the server's message.
     */
    void submit(String url, final Map<String, String> params)
    {
        // Shown before the request is queued, and hidden first in both listeners, so the spinner
        // ends whatever the outcome.
        alert.showpDialog(context);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                alert.hidepDialog();
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    // The message is read before the status is checked, so a reply without
                    // "message" throws into the catch and nothing is stored, even on success.
                    String message = jsonObject.getString("message");
                    if (jsonObject.getInt("status") == 1)
                    {
                        JSONObject jObj = jsonObject.getJSONObject("user");
                        editor.putString("user_id", jObj.getString("id"));
                        editor.putString("email", jObj.getString("email"));
                        editor.putString("phone", jObj.getString("phone"));
                        // getToken may return null if Firebase has not yet generated a token.
                        editor.putString("token", FirebaseInstanceId.getInstance().getToken());
                        editor.commit();

                        // The stored credentials are deleted before the new row goes in, and the
                        // database is opened and closed around both steps.
                        details.open();
                        details.deleteCredentials();
                        details.InsertCredentials(jObj.getString("first_name"), jObj.getString("last_name"),
                                jObj.getString("email"), jObj.getString("phone"), jObj.getString("id"));
                        details.close();
                        dismiss();
                    }
                    else
                    {
                        alert.showAlertDialog(context, "Response", message, false);
                    }
                }
                catch (Exception e)
                {
                    // Parse failures, such as a missing key, are only logged. The spinner is
                    // already gone and the dialog stays open with no message.
                    Log.e("catchError", e.toString());
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                alert.hidepDialog();
                // Network and HTTP failures show Volley's error text in an untitled-icon error
                // alert.
                alert.showError(context, error.toString());
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Volley asks for this when building the body, and the map captured by submit is
                // sent as is.
                return params;
            }
        };
        // A new request queue is made for every submit.
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.add(request);
    }
}
