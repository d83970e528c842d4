/*
 * Launches MainActivity and waits until Home has loaded its apartments from the test server and
 * shows a card for each. It lets rendering settle, then prints every card's title, location, type
 * and price. Finally it draws the whole window into a bitmap and saves it as a PNG. The fixed 400
 * by 800 dp screen and native graphics mode give the drawing real sizes and pixels.
 */
package lannomex.com.lannomex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import lannomex.com.lannomex.home.Home;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -q test -Dtest=Launch): runs the app on the backend stand-in, prints the
 * Apartments screen and writes it to target/apartments.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class Launch extends BackendRun {

    /**
     * Multi-line card fields are joined with " | " so each prints on one line.
     */
    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString().replace("\n", " | ");
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // Both conditions are needed, because the data can arrive before the RecyclerView has laid
        // out one child per entry.
        waitFor(() -> !Home.data.isEmpty() && list.getChildCount() == Home.data.size());
        // Two more seconds of looper runs let images and late layout passes finish before drawing.
        long settle = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < settle) {
            idle();
            Thread.sleep(50);
        }

        System.out.println("== " + activity.getSupportActionBar().getTitle() + " ==");
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            System.out.println(text(card, R.id.txt_title) + " - " + text(card, R.id.txt_location));
            System.out.println("    " + text(card, R.id.txt_type) + "  :  " + text(card, R.id.txt_price));
        }

        View screen = activity.getWindow().getDecorView();
        // Sized from the decor view, which only has real dimensions because the activity was fully
        // set up.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/apartments.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/apartments.png");
    }
}
