/*
 * Base for the Robolectric tests. It starts the test backend server once before each test class
 * and stops it afterwards. Its static helpers fake a logged-in user, drain the main looper, find
 * shown alerts and poll for asynchronous Volley replies. Subclasses call login to skip the login
 * dialog, and waitFor whenever a screen depends on a network reply.
 */
package lannomex.com.lannomex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import lannomex.com.lannomex.sqldatabase.MyDb;
import lannomex.stubs.BackendServer;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs a test class against the backend stand-in, one server per class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendRun {
    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        backend = BackendServer.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static String text(CharSequence s) {
        return s == null ? null : s.toString();
    }

    /** Stores what Login stores for user 1. */
    public static void login() {
        MyDb db = new MyDb(app());
        db.open();
        db.InsertCredentials("Wanjiku", "Kamau", "wanjiku@example.com", "0700000001", "1");
        db.close();
        // Mode 0 is MODE_PRIVATE, the mode Login opens this file with. Unlike Login, no email is
        // written here.
        app().getSharedPreferences("nyumba", 0).edit().putString("user_id", "1").putString("phone", "0700000001")
                .putString("token", FirebaseInstanceId.getInstance().getToken()).commit();
    }

    public static void idle() {
        // Runs every task queued on the paused main looper, which is how posted callbacks and
        // fragment commits run in these tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether an alert with this message has been shown (a progress dialog may be the latest). */
    public static boolean alertShown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into "null", so the comparison never throws.
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper, where Volley answers, until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 15 seconds. Each check follows an idle, so replies posted in
        // the meantime are handled before the condition is tested.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
