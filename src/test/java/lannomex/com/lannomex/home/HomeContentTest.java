/*
 * Tests the apartment detail screen against the data the test server returns for apartment 3. A
 * helper reaches the screen as a user would: it clears Home's static list, loads Home, taps the
 * third card with synthetic touch events and launches the intent that tap started. The first test
 * covers an unknown id, then the texts, features grid, gallery, image pager, map marker and notify
 * toggle. The second covers how the call buttons depend on a registered user and on the phone
 * permission.
 */
package lannomex.com.lannomex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import lannomex.com.lannomex.BackendRun;
import lannomex.com.lannomex.R;
import lannomex.com.lannomex.utilis.images.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeContentTest extends BackendRun {

    /** Taps the third card of Home's grid and opens the apartment it starts. */
    static HomeContent openKilimaniHeights() throws InterruptedException {
        // Home.data is static and outlives each test, so it is emptied to make the fetch fill it
        // afresh.
        Home.data.clear();
        Home home = HomeTest.launch();
        HomeTest.fetchedAgain(0);
        RecyclerView list = home.rv_list;
        // The list is measured and laid out by hand at 320 by 2000 pixels, so the card at position
        // 2 exists and has real bounds to touch.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        View card = list.getLayoutManager().findViewByPosition(2);
        // A point 10 pixels inside the card's top-left corner lands on the card itself. DOWN, then
        // UP at the same spot 50 ms later, reads as a single tap.
        float x = card.getLeft() + 10, y = card.getTop() + 10;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent intent = shadowOf(home.getActivity()).getNextStartedActivity();
        // Position 2 is the third card, and its id in the served data is "3".
        assertEquals("3", intent.getStringExtra("apartmentId"));
        return Robolectric.buildActivity(HomeContent.class, intent).setup().get();
    }

    static String text(HomeContent content, int id) {
        return ((TextView) content.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheApartmentWithFeaturesGalleryAndMap() throws InterruptedException {
        // Id 99 is not in the loaded list, so the screen must still open, and its map must end up
        // with no marker.
        Intent uncached = new Intent(app(), HomeContent.class).putExtra("apartmentId", "99").putExtra("apartmentTitle", "Gone");
        HomeContent empty = Robolectric.buildActivity(HomeContent.class, uncached).setup().get();
        idle();
        assertTrue(empty.mapView.getMap().markers.isEmpty());

        HomeContent content = openKilimaniHeights();
        assertEquals("Kilimani Heights", content.getSupportActionBar().getTitle());
        assertTrue(text(content, R.id.txt_description).startsWith("Modern block near Yaya Centre"));
        assertTrue(text(content, R.id.txt_description).contains("\nSpacious apartments"));
        assertEquals("Two Bedroom\nThree Bedroom", text(content, R.id.txt_type));
        assertEquals("KES 45,000\nKES 65,000", text(content, R.id.txt_price));
        assertEquals("Landlord :  Grace", text(content, R.id.txt_landlord));
        assertEquals("Caretaker :  Samuel", text(content, R.id.txt_caretaker));
        assertEquals(content.getString(R.string.fa_phone), text(content, R.id.txt_awersome_call));

        assertEquals(4, content.gridView.getAdapter().getCount());
        // Index 3 is the fourth feature. Its text is the icon glyph, a newline, then the feature's
        // name.
        TextView feature = (TextView) content.gridView.getAdapter().getView(3, null, content.gridView).findViewById(R.id.txt_awersome);
        assertEquals(content.getString(R.string.fa_bolt) + "\nGenerator", feature.getText().toString());

        assertEquals(3, content.gallery.getAdapter().getCount());
        // Tapping the second photo, position 1, must open the pager on that same photo with the
        // full url list and the apartment's title.
        content.gallery.getOnItemClickListener().onItemClick(content.gallery, null, 1, 1);
        Intent pager = shadowOf(content).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("position", 0));
        assertEquals("http://portal.homes-app.example/images/buildings/kilimani-2.png", pager.getStringArrayListExtra("url").get(1));
        assertEquals("Kilimani Heights", Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get().getSupportActionBar().getTitle());

        // The marker is only added once the map is ready, so this polls rather than asserting at
        // once.
        waitFor(() -> content.mapView.getMap().markers.size() == 1);
        assertEquals(-1.2921, content.mapView.getMap().markers.get(0).getPosition().latitude, 0);
        assertEquals(36.7856, content.mapView.getMap().markers.get(0).getPosition().longitude, 0);
        assertEquals("Kilimani Heights", content.mapView.getMap().markers.get(0).getTitle());

        // The toggle is switched on and straight off again, and the latest toast must then be the
        // client-connected message.
        content.toggleNotify.setChecked(true);
        content.toggleNotify.setChecked(false);
        assertEquals("Google API Client connected!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callsNeedARegisteredUserAndThePhonePermission() throws InterruptedException {
        HomeContent content = openKilimaniHeights();
        // With no stored user, the call is refused with an alert, the register dialog is added
        // under the tag "register", and no activity starts.
        content.txtA_call.performClick();
        idle();
        assertTrue(alertShown("You must be registered in order to make this call"));
        assertNotNull(content.getSupportFragmentManager().findFragmentByTag("register"));
        assertNull(shadowOf(content).getNextStartedActivity());

        // login stores the credentials row and preferences the screen checks. The permission is
        // then denied, so the call must still not start.
        login();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        content.txtA_call.performClick();
        assertNull(shadowOf(content).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With both in place, ACTION_CALL starts with the number as a tel: URI. The caretaker
        // button dials a different number of its own.
        content.txtA_call.performClick();
        Intent call = shadowOf(content).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0722000303", call.getDataString());
        content.txtA_callCaretaker.performClick();
        assertEquals("tel:0711000303", shadowOf(content).getNextStartedActivity().getDataString());
    }
}
