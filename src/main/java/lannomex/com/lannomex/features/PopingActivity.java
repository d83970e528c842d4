/*
 * Host activity with no layout of its own; it opens the EditProfile dialog when created and
 * finishes on back press or through Close.
 */
package lannomex.com.lannomex.features;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;

import lannomex.com.lannomex.user.EditProfile;

public class PopingActivity extends ActionBarActivity {

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new EditProfile().show(getSupportFragmentManager(), "register");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }



    /**
     * Ends the activity when called from outside it.
     */
    public void Close()
    {
        finish();
    }
}
