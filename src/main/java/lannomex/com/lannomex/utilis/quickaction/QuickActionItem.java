package lannomex.com.lannomex.utilis.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One action of a QuickActionPopup: its id, title and icon (may be null).
 */
public class QuickActionItem {
    int actionId;
    String title;
    Drawable icon;

    public QuickActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }
}
