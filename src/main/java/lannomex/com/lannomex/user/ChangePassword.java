/*
 * Lets a signed-in user change their password from a dialog shown over a PopingActivity. A click
 * on submit checks the three fields, then copies the phone number from the shared "nyumba"
 * preferences and the old and new passwords into fields that UpdatePassword's request reads back
 * in getParams. The server's JSON reply decides the outcome: status 1 shows its message, dismisses
 * the dialog and closes the host activity. Other statuses, parse failures and network errors are
 * shown in alerts. Dismissing the dialog by any route also closes the host.
 */
package lannomex.com.lannomex.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import lannomex.com.lannomex.R;
import lannomex.com.lannomex.features.PopingActivity;
import lannomex.com.lannomex.utilis.AlertDialogManager;
import lannomex.com.lannomex.utilis.ConnectionDetector;
import lannomex.com.lannomex.utilis.tasty_toast.TastyToast;

import org.json.JSONObject;

/**
 * The host activity must be a PopingActivity, since onCreateView casts to it and both the success
 * path and onDismiss call its Close method.
 */
public class ChangePassword extends DialogFragment
{
    /**
     * Set in the click handler just before UpdatePassword runs. Volley calls getParams later, so
     * these fields carry the values from the click into the request body.
     */
    String phone;
    Context context;
    EditText edtOldPassword, edtnewPassword, edtConfirmPassword;
    Button btnChange;
    PopingActivity popingActivity;
    AlertDialogManager alert;
    ConnectionDetector cd;

    /**
     * Same preference file that EditProfile writes user_id, email and phone into after a profile
     * update.
     */
    public static final String PREF_NAME = "nyumba";
    SharedPreferences prefs;
    String password, newPassword, message;
    RequestQueue queue;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // A window feature has to be requested before the dialog's content is set, which is why it
        // happens here, before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = getActivity();

        cd = new ConnectionDetector(getActivity());

        alert = new AlertDialogManager();


        prefs = getActivity().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);

        popingActivity = (PopingActivity) getActivity();

        final View v = inflater.inflate(R.layout.change_password, container, false);

        edtOldPassword = (EditText) v.findViewById(R.id.edt_password);

        edtnewPassword = (EditText) v.findViewById(R.id.edt_new_password);

        edtConfirmPassword = (EditText) v.findViewById(R.id.edt_confirm_password);

        btnChange = (Button) v.findViewById(R.id.btn_submit_password);

        btnChange.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checks run in order and only the first failure is reported. With the new field
                // filled and confirm empty, the strings differ and the mismatch toast shows.
                if (edtOldPassword.getText().toString().equals(""))
                {
                    TastyToast.makeText(context, "Enter Old Password", TastyToast.LENGTH_LONG, TastyToast.WARNING);
                    edtOldPassword.setError("Enter Old Password");
                }
                else if (edtnewPassword.getText().toString().equals(""))
                {
                    TastyToast.makeText(context, "Enter New Password", TastyToast.LENGTH_LONG, TastyToast.WARNING);
                    edtnewPassword.setError("Enter New Password");
                }
                else if (!edtnewPassword.getText().toString().equals(edtConfirmPassword.getText().toString()))
                {
                    TastyToast.makeText(context, "Password Mismatch", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
                else
                {
                    if (cd.isConnectingToInternet())
                    {
                        // Null when nothing is stored under "phone".
                        phone = prefs.getString("phone", null);
                        password = edtOldPassword.getText().toString();
                        // Taken from the confirm field, which the branch above has already shown
                        // to equal the new-password field.
                        newPassword = edtConfirmPassword.getText().toString();

                        UpdatePassword();
                    }
                    else
                    {
                        alert.showAlertDialog(context, "No Internet", "Check your internet connection", false);
                    }
                }
            }
        });

        return v;
    }

    public void UpdatePassword()
    {
        // Every exit of the two listeners below hides this progress dialog again.
        alert.showpDialog(context);
        StringRequest updatepassword = new StringRequest(Request.Method.POST, "https://manager.rentals.example/api/updatepassword.xml", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    alert.hidepDialog();
                    // A body that is not JSON, or that lacks status or message, throws and ends in
                    // the catch below.
                    JSONObject jsonObject = new JSONObject(response);

                    int status = jsonObject.getInt("status");
                    if (status == 1)
                    {
                        message = jsonObject.getString("message");
                        TastyToast.makeText(context, message, TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                        // getDialog is null once the fragment has no dialog. Dismissing it runs
                        // onDismiss, which also calls Close, so the host's Close runs twice on
                        // success.
                        if (getDialog() != null)
                            getDialog().dismiss();
                        popingActivity.Close();

                    }
                    else
                    {
                        message = jsonObject.getString("message");
                        alert.showAlertDialog(context, "response", message, false);
                    }
                }
                catch (Exception e)
                {
                    Log.e("caghtErro", e.toString());
                    alert.hidepDialog();
                    alert.showError(context, e.toString());
                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                alert.hidepDialog();
                Log.e("VolleyErrror", error.toString());
                alert.showError(context, error.toString());
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Sent as a form-encoded POST body with the keys phone, password and newpassword.
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                params.put("password", password);
                params.put("newpassword", newPassword);

                return params;
            }
        };
        // The RequestQueue is created on the first call and kept for the next ones.
        if (queue == null)
            queue = Volley.newRequestQueue(context);
        queue.add(updatepassword);
        // Initial timeout 0 ms, at most one retry, backoff multiplier 1.0.
        updatepassword.setRetryPolicy(new DefaultRetryPolicy(0 , 1 , 1.0f));
    }

    /**
     * A back press or a tap outside also lands here, so closing the dialog in any way closes the
     * host activity.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        popingActivity.Close();
    }
}
