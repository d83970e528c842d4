/*
 * Shows a dialog where the user edits first name, last name and email, pre-filled from the local
 * credentials table through MyDb, and must also enter a password before sending. A valid submit
 * copies the fields into member variables that UpdateProfile's POST reads, together with the phone
 * number loaded from the table, which the dialog never lets the user edit. On status 1 the reply's
 * user object is written to the shared "nyumba" preferences and replaces the stored credentials.
 * An alert then opens whose OK button closes this dialog and the host PopingActivity. Error
 * replies with a JSON body are flattened into one message line per key, and the second button
 * opens ChangePassword over the same activity.
 */
package lannomex.com.lannomex.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lannomex.com.lannomex.R;
import lannomex.com.lannomex.features.PopingActivity;
import lannomex.com.lannomex.sqldatabase.MyDb;
import lannomex.com.lannomex.utilis.AlertDialogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both buttons, which onClick tells apart by view id.
 */
public class EditProfile extends DialogFragment implements View.OnClickListener
{
    Context context;
    EditText edt_fname, edt_lname, edt_email, edt_password;
    Button btnSubmit, btnChangePassword;
    ProgressDialog pDialog;
    /**
     * Shared between steps: phone comes from the credentials cursor, the other inputs from
     * onClick, and onResponse overwrites them with the server's copy. getParams reads whatever
     * they hold when the request is built.
     */
    String fname, lname, email, phone, message, user_id, password,device_id;
    FragmentActivity mHolder;
    AlertDialogManager alert;
    MyDb details;
    TextView txt_title;
    PopingActivity popingActivity;

    /**
     * Same preference file that ChangePassword reads "phone" from.
     */
    public static final String PREF_NAME = "nyumba";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    RequestQueue queue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = getActivity();

        details = new MyDb(context);

        pDialog = new ProgressDialog(context);

        alert = new AlertDialogManager();

        mHolder = getActivity();

        // Throws ClassCastException when the host is not a PopingActivity. Close is called on it
        // from onDismiss and from the alert's OK button.
        popingActivity = (PopingActivity) getActivity();

        prefs = getActivity().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        editor = prefs.edit();

        final View v = inflater.inflate(R.layout.edit_profile, container, false);

        edt_fname = (EditText) v.findViewById(R.id.edt_fname);
        edt_lname = (EditText) v.findViewById(R.id.edt_lname);
        edt_email = (EditText) v.findViewById(R.id.edt_email);
        edt_password = (EditText) v.findViewById(R.id.edt_password);
        btnSubmit = (Button) v.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        btnChangePassword = (Button) v.findViewById(R.id.btn_change_password);
        btnChangePassword.setOnClickListener(this);
        txt_title = (TextView) v.findViewById(R.id.txt_title);
        device_id = Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);

        // The database is opened only for the cursor read and closed again before returning.
        // UpdateProfile reopens it on success.
        details.open();

        Cursor c = details.getCredentials();
        if (c.getCount() > 0)
        {
            // With several rows, each pass overwrites the fields, so the last row's values win.
            // With none, the inputs stay empty and phone stays null.
            while (c.moveToNext())
            {
                fname = c.getString(c.getColumnIndex("firstname"));
                lname = c.getString(c.getColumnIndex("lastname"));
                email = c.getString(c.getColumnIndex("email"));
                phone = c.getString(c.getColumnIndex("phone"));

            }

            edt_fname.setText(fname);
            edt_lname.setText(lname);
            edt_email.setText(email);
            // Phone is only displayed, not editable, and the request sends this stored value.
            txt_title.setText("Update profile for " + phone);
        }
        c.close();
        details.close();
        return v;
    }

    public boolean emailValidation(String mail)
    {
        boolean isValidEmail = false;
        try
        {
            isValidEmail = Patterns.EMAIL_ADDRESS.matcher(mail).matches();
        }
        catch (NullPointerException exception)
        {
        }
        return isValidEmail;
    }

    /**
     * The message is set only when the dialog is not already up, and show is called either way.
     */
    private void showpDialog()
    {
        if (!pDialog.isShowing())
            pDialog.setMessage("Loading...");
        pDialog.show();
    }

    private void hidepDialog()
    {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_submit:

                String mail = edt_email.getText().toString();

                // Checks run top to bottom and only the first failing field gets an error. Nothing
                // is sent until all pass, including a non-empty password.
                if (edt_fname.getText().toString().equals(""))
                {
                    edt_fname.setError("This field is required");
                }
                else if (edt_lname.getText().toString().equals(""))
                {
                    edt_lname.setError("This field is required");
                }
                else if (edt_email.getText().toString().equals(""))
                {
                    edt_email.setError("This Field is Required");
                }
                else if (!emailValidation(mail))
                {
                    edt_email.setError("Email Address Not Valid");
                }
                else if (edt_password.getText().toString().equals(""))
                {
                    edt_password.setError("This Field is Required");
                }
                else
                {
                    // Copied without trimming, so leading or trailing spaces reach the server.
                    fname = edt_fname.getText().toString();
                    lname = edt_lname.getText().toString();
                    email = edt_email.getText().toString();
                    password = edt_password.getText().toString();
                    UpdateProfile();
                }

                break;

            case R.id.btn_change_password:
                // Opened through the same fragment manager, so it also sits over the
                // PopingActivity and casts it the same way.
                ChangePassword password = new ChangePassword();
                password.show(getFragmentManager(), "ChangePassword");

                break;
        }
    }

    public void UpdateProfile()
    {
        showpDialog();
        StringRequest credentials = new StringRequest(Request.Method.POST, "https://manager.rentals.example/api/updateprofile.xml", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // Hidden before parsing so the spinner goes away even if the body cannot be read.
                hidepDialog();
                try
                {
                    JSONObject jsonObject = new JSONObject(response);

                    int status = jsonObject.getInt("status");
                    if (status == 1)
                    {
                        // Success replies must carry a user object with first_name, last_name,
                        // email, phone and id. A missing key throws before anything is saved.
                        JSONObject jObj = jsonObject.getJSONObject("user");
                        message = jsonObject.getString("message");
                        fname = jObj.getString("first_name");
                        lname = jObj.getString("last_name");
                        email = jObj.getString("email");
                        phone = jObj.getString("phone");
                        user_id = jObj.getString("id");

                        editor.putString("user_id", user_id);
                        editor.putString("email", email);
                        editor.putString("phone", phone);
                        // commit writes synchronously, so the new phone is already stored when
                        // ChangePassword reads it.
                        editor.commit();


                        // The old credentials are removed before the server's copy is inserted,
                        // for the next read in onCreateView.
                        details.open();
                        details.deleteCredentials();
                        details.InsertCredentials(fname, lname, email, phone, user_id);
                        details.close();
                        // Passing true gives the success icon. This local showAlertDialog's OK
                        // button also dismisses the dialog and closes the host.
                        showAlertDialog(context, "Response", message, true);
                    }
                    else
                    {
                        message = jsonObject.getString("message");
                        alert.showAlertDialog(context, "Response", message, false);
                    }

                }
                catch (Exception e)
                {
                    Log.e("catchError", e.toString());
                }
                Log.e("Response", response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                //get status code here
                if (error.networkResponse != null)
                {
                    String statusCode = String.valueOf(error.networkResponse.statusCode);
                    Log.e("ResponseCodeError", ""+statusCode);
                }

                Log.d("ErrorReGiStEr", error.toString());

                hidepDialog();

                //get response body and collect the error messages from it
                if(error.networkResponse != null && error.networkResponse.data!=null)
                {
                    // Wrapping the body in a VolleyError makes its string start with the class
                    // name, e.g. "com.android.volley.VolleyError: {"email":["taken"]}". The
                    // substring below cuts from the first { to the last } to get back
                    // {"email":["taken"]}.
                    VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                    Log.e("ResponseDataError", ""+volleyError);

                    String error_msg = "";

                    String dd = String.valueOf(volleyError);
                    try
                    {
                        // With no braces in the body, indexOf returns -1 and substring throws. The
                        // outer catch takes it and shows the Volley error instead.
                        JSONObject json = new JSONObject(dd.substring(dd.indexOf("{"), dd.lastIndexOf("}") + 1));
                        Iterator<String>iter = json.keys();
                        while (iter.hasNext())
                        {
                            String key = iter.next();
                            try
                            {
                                Object value = json.get(key);
                                // Strips the first and last character of each value, so ["taken"]
                                // becomes "taken" with its quotes. A value shorter than two
                                // characters makes substring throw; that is not a JSONException,
                                // so it falls to the outer catch.
                                error_msg+=value.toString().substring(1, value.toString().length()-1)+"\n";
                                Log.e("Values", value.toString());
                            }
                            catch (JSONException e)
                            {
                                Log.e("ErorCon", e.toString());
                            }
                        }
                        // Shows one line per key, in the order the parsed object yields its keys.
                        alert.showAlertDialog(context, "Response", error_msg, false);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Log.e("ErorJsonCon", e.toString());
                        // Falls back to the Volley error's own text when the body is not a JSON
                        // object.
                        alert.showError(context, error.toString());
                    }

                }

            }
        })
        {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response)
            {
                // Runs on Volley's worker thread for successful replies. It only logs the HTTP
                // status before the default string parsing.
                int mStatusCode = response.statusCode;
                Log.e("ResponseCode", "Code:" + mStatusCode);
                return super.parseNetworkResponse(response);
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Form-encoded body. phone is the stored value, not user input, and password is
                // the one typed in this dialog.
                Map<String, String> params = new HashMap<>();
                params.put("first_name", fname);
                params.put("last_name", lname);
                params.put("email", email);
                params.put("phone", phone);
                params.put("password", password);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // Asks the server for JSON replies, which both listeners expect.
                Map<String, String> mHeaders = new ArrayMap<>();
                mHeaders.put("Accept", "application/json");
                return mHeaders;
            }
        };
        if (queue == null)
            queue = Volley.newRequestQueue(context);
        queue.add(credentials);
        // Same policy as ChangePassword: 0 ms initial timeout, one retry, multiplier 1.0.
        credentials.setRetryPolicy(new DefaultRetryPolicy(0 , 1 , 1.0f));
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Any dismissal of this dialog closes the host activity too.
        popingActivity.Close();
    }
    /**
     * Unlike the AlertDialogManager version used elsewhere here, its OK button ends the whole
     * flow. A null status leaves the dialog without an icon.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        if (status != null)
            // Setting alert dialog icon
            alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Dismissing triggers onDismiss, which already calls Close, so Close runs a second
                // time on the next line.
                getDialog().dismiss();
                popingActivity.Close();

            }
        });
        // Showing Alert Message
        alertDialog.show();
    }
}
