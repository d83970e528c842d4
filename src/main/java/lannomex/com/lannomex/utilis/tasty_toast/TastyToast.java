package lannomex.com.lannomex.utilis.tasty_toast;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast whose background colour tells its type. makeText shows it, so callers never call show().
 */
public class TastyToast {
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    public static final int SUCCESS = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;
    public static final int INFO = 4;

    public static Toast makeText(Context context, String msg, int length, int type) {
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.WHITE);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        switch (type) {
            case SUCCESS:
                text.setBackgroundColor(Color.rgb(0x38, 0x8E, 0x3C));
                break;
            case WARNING:
                text.setBackgroundColor(Color.rgb(0xEF, 0x6C, 0x00));
                break;
            case ERROR:
                text.setBackgroundColor(Color.rgb(0xD3, 0x2F, 0x2F));
                break;
            default:
                // INFO
                text.setBackgroundColor(Color.rgb(0x19, 0x76, 0xD2));
                break;
        }

        // makeText keeps the message as the toast's text; the coloured view replaces its look.
        Toast toast = Toast.makeText(context, msg, length);
        toast.setView(text);
        toast.show();
        return toast;
    }
}
