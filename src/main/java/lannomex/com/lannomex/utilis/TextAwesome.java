package lannomex.com.lannomex.utilis;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn in the icon font, so the fa_ strings show as icons.
 */
public class TextAwesome extends TextView {

    public TextAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
        setTypeface(tf);
    }
}
