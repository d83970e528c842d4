/*
 * Checks MainActivity's navigation. On launch, Home is in the container under the "Apartments"
 * title. The request item swaps in RequestHouse and its title. The alerts item starts
 * NotificationsReceived without replacing the fragment.
 */
package lannomex.com.lannomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import lannomex.com.lannomex.home.Home;
import lannomex.com.lannomex.notifications.NotificationsReceived;
import lannomex.com.lannomex.user.RequestHouse;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends BackendRun {

    @Test
    public void opensOnHomeAndItsMenuReachesRequestAndAlerts() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Fragment commits run later, so idling the looper applies them before the container is
        // inspected.
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Home);
        assertEquals("Apartments", activity.getSupportActionBar().getTitle());

        shadowOf(activity).clickMenuItem(R.id.action_request_house);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RequestHouse);
        assertEquals("House Request", activity.getSupportActionBar().getTitle());

        shadowOf(activity).clickMenuItem(R.id.action_alerts);
        // Alerts opens an activity, so the started intent is checked instead of the container.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationsReceived.class.getName(), next.getComponent().getClassName());
    }
}
