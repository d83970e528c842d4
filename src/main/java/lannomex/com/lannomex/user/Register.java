/*
 * Registration dialog that reuses Login's setup, submit and success handling, adding first name,
 * last name and email fields on its own layout. Fields are checked top to bottom, and the first
 * one that fails gets an error. Only when all of them pass are the five values posted to the
 * register endpoint. Login's submit then handles the reply exactly as it does for a login, storing
 * the returned user and closing the dialog.
 */
package lannomex.com.lannomex.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import lannomex.com.lannomex.R;

/**
 * Dialog that registers a new user, with EditProfile's checks, and stores the user as Login does.
 */
public class Register extends Login
{
    EditText edt_fname, edt_lname, edt_email;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.register, container, false);
        // Binds the phone and password fields and the shared helpers, so the register layout must
        // carry the same ids that setUp looks up.
        setUp(v);
        edt_fname = (EditText) v.findViewById(R.id.edt_fname);
        edt_lname = (EditText) v.findViewById(R.id.edt_lname);
        edt_email = (EditText) v.findViewById(R.id.edt_email);
        ((Button) v.findViewById(R.id.btn_register)).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v)
    {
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
        else if (!new EditProfile().emailValidation(edt_email.getText().toString()))
        {
            edt_email.setError("Email Address Not Valid");
        }
        else if (edt_phone.getText().toString().equals(""))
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
            params.put("first_name", edt_fname.getText().toString());
            params.put("last_name", edt_lname.getText().toString());
            params.put("email", edt_email.getText().toString());
            params.put("phone", edt_phone.getText().toString());
            params.put("password", edt_password.getText().toString());
            submit("https://manager.rentals.example/api/register.xml", params);
        }
    }
}
