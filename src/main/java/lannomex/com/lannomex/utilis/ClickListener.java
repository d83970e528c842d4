/*
 * Callback for taps and long presses on a list row, given the row's view and position.
 */
package lannomex.com.lannomex.utilis;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
