/*
 * Keeps a popup's context, its orientation as given, the action items in the order they were
 * added, and the listener that is told which action was chosen.
 */
package lannomex.com.lannomex.utilis.quickaction;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a popup's action items and the listener told which one is chosen.
 */
public class QuickActionPopup {
    Context context;
    int orientation;
    List<QuickActionItem> actionItems = new ArrayList<QuickActionItem>();
    OnActionItemClickListener listener;

    public interface OnActionItemClickListener {
        void onItemClick(QuickActionPopup source, int pos, int actionId);
    }

    public QuickActionPopup(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
    }

    public void addActionItem(QuickActionItem action) {
        // Items are appended in order, and adding the same item twice keeps both entries.
        actionItems.add(action);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }
}
