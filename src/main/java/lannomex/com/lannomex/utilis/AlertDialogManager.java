package lannomex.com.lannomex.utilis;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import lannomex.com.lannomex.R;

/**
 * The alerts and the "Loading..." progress dialog that the screens share.
 */
public class AlertDialogManager {
    ProgressDialog pDialog;

    /**
     * Function to display simple Alert Dialog
     * @param context - application context
     * @param title - alert dialog title
     * @param message - alert message
     * @param status - success/failure (used to set icon); null shows no icon
     * */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting alert dialog icon
        if (status != null)
            alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    public void showError(Context context, String message) {
        showAlertDialog(context, "Error", message, null);
    }

    /**
     * Shows the progress dialog unless one is already showing.
     */
    public void showpDialog(Context context) {
        if (pDialog == null || !pDialog.isShowing()) {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.show();
        }
    }

    /**
     * Dismisses only a showing dialog, so every response path can call this without checking first.
     */
    public void hidepDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }
}
