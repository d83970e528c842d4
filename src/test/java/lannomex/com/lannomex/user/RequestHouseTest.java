/*
 * Exercises the house-request form that the main menu shows to a logged-in user. Picking a county
 * loads its towns and the house types; the chosen values are posted, and the server's message
 * appears in a "Response" dialog. The helpers call the form's item listeners directly, passing a
 * throwaway ListView, so no real dropdown has to open. One test checks the posted fields and that
 * OK clears the form; the other walks the local checks in order and proves no request went out.
 */
package lannomex.com.lannomex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lannomex.com.lannomex.BackendRun;
import lannomex.com.lannomex.MainActivity;
import lannomex.com.lannomex.R;
import lannomex.stubs.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RequestHouseTest extends BackendRun {
    RequestHouse form;

    @Before
    public void openLoggedIn() {
        // Logging in before MainActivity starts makes the menu item open the form instead of
        // Login, which the last line checks.
        login();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_request_house);
        idle();
        form = (RequestHouse) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Login"));
    }

    /**
     * This ListView only serves as the parent passed to getView and onItemClick; it is never
     * shown.
     */
    ListView list(ListAdapter adapter) {
        ListView list = new ListView(form.getActivity());
        list.setAdapter(adapter);
        return list;
    }

    void pickNairobi() throws InterruptedException {
        ListView counties = list(form.counties_adapter);
        int pos = form.counties_adapter.getPosition("Nairobi");
        // The old adapter is kept so the wait can tell that house types were reloaded, rather than
        // merely being present already.
        Object types = form.adpType;
        // Passing false sets the text without filtering, so no dropdown opens. The listener is
        // then called as if Nairobi's row had been clicked, with its position also passed as the
        // id.
        form.actCounties.setText("Nairobi", false);
        form.actCounties.getOnItemClickListener().onItemClick(counties, form.counties_adapter.getView(pos, null, counties), pos, pos);
        waitFor(() -> form.adpTown.getCount() == 4 && form.adpType != types && form.adpType.getCount() == 5);
        List<Map<String, String>> got = BackendServer.received("/api/getTowns.xml");
        assertEquals("47", got.get(got.size() - 1).get("county_id"));
    }

    void pickTown(int pos) {
        ListView towns = list(form.adpTown);
        form.txt_town.getOnItemClickListener().onItemClick(towns, form.adpTown.getView(pos, null, towns), pos, pos);
    }

    void pickType(int pos) {
        form.spn_housetpe.getOnItemSelectedListener().onItemSelected(form.spn_housetpe,
                form.adpType.getView(pos, null, form.spn_housetpe), pos, pos);
    }

    @Test
    public void requestReachesTheServerAndOkClearsTheForm() throws InterruptedException {
        pickNairobi();
        pickTown(0);
        pickType(3);
        form.edt_max.setText("50000");
        form.send.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Response".equals(text(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Request received: Two Bedroom in Kilimani, Nairobi up to KES 50000. Listings matching now: 1.",
                text(shadowOf(dialog).getMessage()));
        List<Map<String, String>> got = BackendServer.received("/api/requestHouse.xml");
        Map<String, String> last = got.get(got.size() - 1);
        assertEquals(Arrays.asList("1", "47", "Kilimani", "3", "50000"), Arrays.asList(last.get("user_id"),
                last.get("county_id"), last.get("town"), last.get("house_type_id"), last.get("maxprice")));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("", "", ""), Arrays.asList(text(form.actCounties.getText()),
                text(form.txt_town.getText()), text(form.edt_max.getText())));

        // a county typed, not picked, is the one sent
        form.actCounties.setText("Mombasa", false);
        form.txt_town.setText("Nyali", false);
        form.edt_max.setText("30000");
        form.send.performClick();
        // Waits for one more request than were counted before, then reads that new entry by index.
        waitFor(() -> BackendServer.received("/api/requestHouse.xml").size() > got.size());
        // The id checked is the one sent for the typed county, not Nairobi's.
        assertEquals("1", BackendServer.received("/api/requestHouse.xml").get(got.size()).get("county_id"));
    }

    @Test
    public void checksRunInOrderAndSendNothing() throws InterruptedException {
        // Counted first so the last line can prove that every refusal below stayed local.
        int before = BackendServer.received("/api/requestHouse.xml").size();
        form.send.performClick();
        assertEquals("This Field is required", text(form.actCounties.getError()));
        // A partial name that matches no county in the list must be refused.
        form.actCounties.setText("Nairob", false);
        form.send.performClick();
        assertEquals("Select a county from the list", text(form.actCounties.getError()));
        pickNairobi();
        form.send.performClick();
        assertEquals("This Field is required", text(form.txt_town.getError()));
        pickTown(1);
        // Picking a town must also put its name into the field.
        assertEquals("Westlands", text(form.txt_town.getText()));
        form.send.performClick();
        // A missing house type is reported by toast, not by a field error.
        assertEquals("Select house type", ShadowToast.getTextOfLatestToast());
        pickType(2);
        form.send.performClick();
        assertEquals("This Field is required", text(form.edt_max.getError()));
        assertEquals(before, BackendServer.received("/api/requestHouse.xml").size());
    }
}
