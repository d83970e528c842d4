/*
 * Drives the login, registration, settings, profile-edit and password-change screens through
 * Robolectric and checks each result in two places: what the app stored locally and what the
 * backend recorded. Helpers open each screen the way a user reaches it (a menu item, the call
 * button on a building, a settings entry), fill its fields and click its button. Assertions then
 * read the error set on a field, the latest alert or toast, the requests counted by sent(path),
 * and the single credentials row plus the "nyumba" preferences. Each refusal test counts requests
 * for its path first and checks that count afterwards, proving that local validation stops bad
 * input before any request. Several tests rely on the seeded user still having password secret1.
 */
package lannomex.com.lannomex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.Preference;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import lannomex.com.lannomex.BackendRun;
import lannomex.com.lannomex.MainActivity;
import lannomex.com.lannomex.R;
import lannomex.com.lannomex.features.PopingActivity;
import lannomex.com.lannomex.home.HomeContent;
import lannomex.com.lannomex.settings.SettingsActivity;
import lannomex.com.lannomex.sqldatabase.MyDb;
import lannomex.stubs.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends BackendRun {

    /**
     * Opens the private "nyumba" preferences file, where the assertions below expect user_id,
     * phone, email, token and the three notification flags.
     */
    static SharedPreferences prefs() {
        return app().getSharedPreferences("nyumba", Context.MODE_PRIVATE);
    }

    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null while no dialog has been shown, so conditions written as
        // "text".equals(alert()) stay false instead of throwing.
        return dialog == null ? null : text(shadowOf(dialog).getMessage());
    }

    static List<Map<String, String>> sent(String path) {
        // Returns a fresh copy of the decoded fields of every request BackendServer recorded at
        // that path, so a size taken before an action can be compared with one taken after it.
        return BackendServer.received(path);
    }

    /**
     * Reads the stored credentials through MyDb into a column-name-to-value map. A null result
     * means no row exists, which is how the refusal tests prove that nothing was saved.
     */
    static Map<String, String> credentials() {
        MyDb db = new MyDb(app());
        db.open();
        Cursor c = db.getCredentials();
        Map<String, String> row = null;
        if (c.moveToFirst()) {
            row = new HashMap<>();
            for (String column : c.getColumnNames()) {
                row.put(column, c.getString(c.getColumnIndex(column)));
            }
        }
        // The local store may hold at most one user, so this fails if a login or registration
        // added a second row.
        assertTrue(c.getCount() <= 1);
        c.close();
        db.close();
        return row;
    }

    /**
     * Compares the database row (id, first name, phone, email) and the preferences, where the
     * token must equal the current FirebaseInstanceId token. Lists are compared so that a failure
     * prints all four values side by side.
     */
    static void assertStored(String id, String fname, String phone, String email) {
        Map<String, String> row = credentials();
        assertEquals(Arrays.asList(id, fname, phone, email),
                Arrays.asList(row.get("tenant_id"), row.get("firstname"), row.get("phone"), row.get("email")));
        SharedPreferences p = prefs();
        assertEquals(Arrays.asList(id, phone, email, FirebaseInstanceId.getInstance().getToken()),
                Arrays.asList(p.getString("user_id", null), p.getString("phone", null), p.getString("email", null), p.getString("token", null)));
    }

    static Login openLogin() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_request_house);
        idle();
        // Returns null, not an error, if no fragment was added under "Login".
        return (Login) main.getSupportFragmentManager().findFragmentByTag("Login");
    }

    @Test
    public void loginFromRequestHouseStoresTheUser() throws InterruptedException {
        Login login = openLogin();
        // The manager is captured before the click because a fragment that has removed itself no
        // longer reports its manager.
        FragmentManager fm = login.getFragmentManager();
        login.edt_phone.setText("0700000001");
        login.edt_password.setText("secret1");
        login.getView().findViewById(R.id.btn_login).performClick();
        // The Login fragment leaving the manager is the signal that the phone and password were
        // accepted.
        waitFor(() -> fm.findFragmentByTag("Login") == null);
        assertStored("1", "Wanjiku", "0700000001", "wanjiku@example.com");
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersMessage() throws InterruptedException {
        Login login = openLogin();
        // Counting first lets the check further down prove that the two empty-field refusals sent
        // no request.
        int before = sent("/api/login.xml").size();
        login.getView().findViewById(R.id.btn_login).performClick();
        // With both fields empty, only the phone error is expected; the password is checked on the
        // next click, once the phone is filled.
        assertEquals("This Field is Required", text(login.edt_phone.getError()));
        login.edt_phone.setText("0700000001");
        login.getView().findViewById(R.id.btn_login).performClick();
        assertEquals("This Field is Required", text(login.edt_password.getError()));
        assertEquals(before, sent("/api/login.xml").size());

        // secret1 is the working password for this phone, so secret2 passes local checks, reaches
        // the server, and its refusal is expected as an alert rather than a field error.
        login.edt_password.setText("secret2");
        login.getView().findViewById(R.id.btn_login).performClick();
        waitFor(() -> "Wrong password".equals(alert()));
        // A refused login must store nothing and must leave the Login fragment in place.
        assertNull(credentials());
        assertTrue(login.isAdded());
    }

    /**
     * Opens MyDb, runs the given query and returns only the row count. The cursor and database are
     * closed on each call, so it can be called repeatedly inside a waitFor condition.
     */
    static int count(Function<MyDb, Cursor> query) {
        MyDb db = new MyDb(app());
        db.open();
        Cursor c = query.apply(db);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    static Register openRegister() throws InterruptedException {
        // Home.data is static, so a late answer to an earlier test's Home could fill it; wait for this test's cache
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> count(db -> db.building_details("3")) > 0);
        // HomeContent is built directly with apartmentId 3 and a title, skipping the home list, so
        // only the cached details of building "3" are needed beforehand.
        Intent intent = new Intent(app(), HomeContent.class)
                .putExtra("apartmentId", "3").putExtra("apartmentTitle", "Kilimani Heights");
        HomeContent content = Robolectric.buildActivity(HomeContent.class, intent).setup().get();
        // With no stored user, the call button is expected to show a "Registration Required"
        // dialog and add the Register fragment tagged "register", which the next two lines check
        // and fetch.
        content.findViewById(R.id.txt_awersome_call).performClick();
        idle();
        assertEquals("Registration Required", text(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return (Register) content.getSupportFragmentManager().findFragmentByTag("register");
    }

    /**
     * Values follow the order first name, last name, email, phone, password, and at least five
     * must be given.
     */
    static void fill(Register r, String... values) {
        EditText[] fields = {r.edt_fname, r.edt_lname, r.edt_email, r.edt_phone, r.edt_password};
        for (int i = 0; i < fields.length; i++) {
            fields[i].setText(values[i]);
        }
        // The button is clicked after every fill, so each call is one submission attempt.
        r.getView().findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void registerFromACallStoresTheNewUser() throws InterruptedException {
        Register r = openRegister();
        FragmentManager fm = r.getFragmentManager();
        fill(r, "Akinyi", "Wafula", "akinyi@example.com", "0700000003", "secret3");
        waitFor(() -> fm.findFragmentByTag("register") == null);
        assertStored("3", "Akinyi", "0700000003", "akinyi@example.com");
    }

    @Test
    public void registerChecksInOrderAndShowsTheServersRefusal() throws InterruptedException {
        Register r = openRegister();
        int before = sent("/api/register.xml").size();
        // The three fills that follow walk the expected local order: first name, then email
        // format, then phone; the password is never reached locally.
        fill(r, "", "", "bad", "", "");
        assertEquals("This field is required", text(r.edt_fname.getError()));
        fill(r, "Akinyi", "Wafula", "akinyi.example.com", "", "");
        assertEquals("Email Address Not Valid", text(r.edt_email.getError()));
        fill(r, "Akinyi", "Wafula", "akinyi@example.com", "", "");
        assertEquals("This Field is Required", text(r.edt_phone.getError()));
        assertEquals(before, sent("/api/register.xml").size());

        // These values pass local checks and reach the server. Its register path checks the phone
        // before the email, so the first attempt is refused for the seeded phone, and the second
        // (new phone, seeded email) for the email.
        fill(r, "Akinyi", "Wafula", "akinyi@example.com", "0700000001", "secret3");
        waitFor(() -> "Phone 0700000001 is already registered".equals(alert()));
        fill(r, "Akinyi", "Wafula", "wanjiku@example.com", "0700000004", "secret3");
        waitFor(() -> "Email wanjiku@example.com is already registered".equals(alert()));
        assertNull(credentials());
    }

    @Test
    public void settingsSwitchesWriteFlagsAndEditOpensTheProfile() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // Each pair links a preference key on the settings screen to the int flag it must write: 1
        // when switched on and 0 when off.
        String[][] flags = {{"building", "building_notifications"}, {"neighborhood_watch", "neighborhood_notifications"},
                {"promo", "info_notifications"}};
        for (String[] flag : flags) {
            Preference p = settings.findPreference(flag[0]);
            // The listener is called directly instead of toggling the widget. The on case must
            // also accept the change by returning true, and the default of -1 exposes a flag that
            // was never written.
            assertTrue(p.getOnPreferenceChangeListener().onPreferenceChange(p, true));
            assertEquals(1, prefs().getInt(flag[1], -1));
            p.getOnPreferenceChangeListener().onPreferenceChange(p, false);
            assertEquals(0, prefs().getInt(flag[1], -1));
        }
        // The edit entry is found by using the text of R.string.edit as its key, and clicking it
        // must start PopingActivity.
        Preference edit = settings.findPreference(settings.getString(R.string.edit));
        assertTrue(edit.getOnPreferenceClickListener().onPreferenceClick(edit));
        assertEquals(PopingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * After login() from the base class, PopingActivity is expected to show EditProfile for the
     * stored user, under the same "register" tag that Register uses.
     */
    static EditProfile openProfile() {
        login();
        PopingActivity activity = Robolectric.setupActivity(PopingActivity.class);
        idle();
        return (EditProfile) activity.getSupportFragmentManager().findFragmentByTag("register");
    }

    /**
     * The profile form has no phone field; the stored phone only appears in the title, as the
     * first assertion of the next test shows.
     */
    static void submit(EditProfile e, String fname, String lname, String email, String password) {
        e.edt_fname.setText(fname);
        e.edt_lname.setText(lname);
        e.edt_email.setText(email);
        e.edt_password.setText(password);
        e.btnSubmit.performClick();
    }

    @Test
    public void editProfileShowsTheStoredUserAndUpdatesIt() throws InterruptedException {
        EditProfile e = openProfile();
        FragmentActivity activity = e.getActivity();
        assertEquals(Arrays.asList("Wanjiku", "Kamau", "wanjiku@example.com", "Update profile for 0700000001"),
                Arrays.asList(text(e.edt_fname.getText()), text(e.edt_lname.getText()), text(e.edt_email.getText()), text(e.txt_title.getText())));
        // Only the last name changes. The server checks the submitted password against the stored
        // one, so secret1 must still be current.
        submit(e, "Wanjiku", "Njeri", "wanjiku@example.com", "secret1");
        waitFor(() -> "Profile updated".equals(alert()));
        // The new last name must reach the local credentials row, not just the server.
        assertEquals("Njeri", credentials().get("lastname"));
        // Confirming the success dialog is expected to finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editProfileChecksInOrderAndShowsTheServersFieldError() throws InterruptedException {
        EditProfile e = openProfile();
        int before = sent("/api/updateprofile.xml").size();
        // Each submission fixes one more field, walking the expected order: first name, last name,
        // empty email, email format, then password.
        submit(e, "", "", "bad", "");
        assertEquals("This field is required", text(e.edt_fname.getError()));
        submit(e, "Wanjiku", "", "bad", "");
        assertEquals("This field is required", text(e.edt_lname.getError()));
        submit(e, "Wanjiku", "Kamau", "", "");
        assertEquals("This Field is Required", text(e.edt_email.getError()));
        submit(e, "Wanjiku", "Kamau", "wanjiku.example.com", "");
        assertEquals("Email Address Not Valid", text(e.edt_email.getError()));
        submit(e, "Wanjiku", "Kamau", "wanjiku@example.com", "");
        assertEquals("This Field is Required", text(e.edt_password.getError()));
        assertEquals(before, sent("/api/updateprofile.xml").size());

        // This email passes local checks but belongs to another user, so the server answers 422
        // with a list of errors per field. The test only needs the alert to contain that text and
        // the stored email to stay as it was.
        submit(e, "Wanjiku", "Kamau", "otieno@example.com", "secret1");
        waitFor(() -> alert() != null && alert().contains("The email has already been taken."));
        assertEquals("wanjiku@example.com", credentials().get("email"));
    }

    /**
     * The change-password fragment is expected in the same manager as EditProfile, under the tag
     * "ChangePassword".
     */
    static ChangePassword openChangePassword() {
        EditProfile e = openProfile();
        e.btnChangePassword.performClick();
        idle();
        return (ChangePassword) e.getFragmentManager().findFragmentByTag("ChangePassword");
    }

    /**
     * The new password and its confirmation are passed separately so that a mismatch can be
     * tested.
     */
    static void change(ChangePassword c, String old, String now, String confirm) {
        c.edtOldPassword.setText(old);
        c.edtnewPassword.setText(now);
        c.edtConfirmPassword.setText(confirm);
        c.btnChange.performClick();
    }

    @Test
    public void changePasswordReachesTheServer() throws InterruptedException {
        // the second round proves the new password took, and puts the seed back for the other tests
        for (String[] p : new String[][]{{"secret1", "secret7"}, {"secret7", "secret1"}}) {
            ChangePassword c = openChangePassword();
            FragmentActivity activity = c.getActivity();
            // The new password is typed twice identically; on success the activity is expected to
            // finish and show a toast.
            change(c, p[0], p[1], p[1]);
            waitFor(() -> activity.isFinishing());
            assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
            // The newest recorded request must carry the stored phone, the old password and the
            // new one, under the field names the server reads.
            List<Map<String, String>> got = sent("/api/updatepassword.xml");
            Map<String, String> last = got.get(got.size() - 1);
            assertEquals(Arrays.asList("0700000001", p[0], p[1]),
                    Arrays.asList(last.get("phone"), last.get("password"), last.get("newpassword")));
        }
    }

    @Test
    public void changePasswordRefusesAMismatchAndShowsAWrongOldPassword() throws InterruptedException {
        ChangePassword c = openChangePassword();
        int before = sent("/api/updatepassword.xml").size();
        // Local refusals here are reported by toast, not by field error, and send nothing.
        change(c, "", "secret7", "secret7");
        assertEquals("Enter Old Password", ShadowToast.getTextOfLatestToast());
        change(c, "secret1", "secret7", "secret8");
        assertEquals("Password Mismatch", ShadowToast.getTextOfLatestToast());
        assertEquals(before, sent("/api/updatepassword.xml").size());

        // A wrong old password passes local checks, so the server's refusal is expected as an
        // alert while the fragment stays added.
        change(c, "wrong", "secret7", "secret7");
        waitFor(() -> "Wrong password".equals(alert()));
        assertTrue(c.isAdded());
    }
}
