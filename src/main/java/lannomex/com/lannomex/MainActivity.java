/*
 * Hosts the app's fragment screens in one container and switches between them from the options
 * menu. The action bar title is kept in step with whichever fragment is shown. A fresh launch
 * places Home. The alerts item starts a separate activity instead of replacing the fragment, so
 * the container keeps its current screen.
 */
package lannomex.com.lannomex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import lannomex.com.lannomex.home.Home;
import lannomex.com.lannomex.notifications.NotificationsReceived;
import lannomex.com.lannomex.user.RequestHouse;

/**
 * The start: shows one screen at a time in its container, opening on the apartments.
 */
public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Home is placed only on a first launch. After recreation, the fragment manager restores
        // the fragment that was placed, so adding Home again would throw that one away.
        if (savedInstanceState == null) {
            PlaceFragment(new Home(), "Apartments");
        }
    }

    /**
     * Replaces whatever fragment is in the container, so only one screen shows at a time. The
     * title is set in the same call.
     */
    public void PlaceFragment(Fragment fragment, String title) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_home) {
            PlaceFragment(new Home(), "Apartments");
        } else if (item.getItemId() == R.id.action_request_house) {
            PlaceFragment(new RequestHouse(), "House Request");
        } else if (item.getItemId() == R.id.action_alerts) {
            startActivity(new Intent(this, NotificationsReceived.class));
        }
        // The superclass still gets every item after it is handled here, and the value returned
        // comes from it.
        return super.onOptionsItemSelected(item);
    }
}
