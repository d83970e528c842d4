/*
 * Robolectric tests of the Home fragment that MainActivity places in R.id.container, run against a
 * stub backend that records every request it gets, such as those to /api/buildings.json. Most
 * tests launch the activity and then wait until three buildings are loaded and the RecyclerView
 * has an adapter. Filter changes for county, town, house type and max price are made by calling
 * the widgets' listeners directly. fetchedAgain then waits for the refetches to settle, so that
 * sent() reads the fields of the final request. Other tests cover the offline cache, county-code
 * lookup, map markers and the search and adapter filters.
 */
package lannomex.com.lannomex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lannomex.com.lannomex.BackendRun;
import lannomex.com.lannomex.MainActivity;
import lannomex.com.lannomex.R;
import lannomex.com.lannomex.sqldatabase.MyDb;
import lannomex.stubs.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends BackendRun {

    /**
     * Home.data is static, so its rows survive from one test to the next in the same JVM. Clearing
     * it first keeps the size checks in launch and elsewhere from passing on rows left by an
     * earlier test.
     */
    @Before
    public void emptyList() {
        Home.data.clear();
    }

    /**
     * Returns the Home fragment hosted in R.id.container. The wait needs both three rows and a set
     * adapter, because the data list and the adapter can be filled at different moments.
     */
    static Home launch() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Home home = (Home) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> Home.data.size() == 3 && home.rv_list.getAdapter() != null);
        return home;
    }

    /**
     * Reads the text of the TextView with the given id inside a row view; this throws if that id
     * is not a TextView in the row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheBuildingsWithPlacesTypesAndPrices() throws InterruptedException {
        Home home = launch();
        RecyclerView.Adapter adapter = home.rv_list.getAdapter();
        assertEquals(3, adapter.getItemCount());
        // Creates a holder of view type 0 and binds position 2, the third building, by hand. This
        // lets the row's text be checked without measuring or laying out the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(home.rv_list, 0);
        adapter.bindViewHolder(holder, 2);
        assertEquals("Kilimani Heights", text(holder.itemView, R.id.txt_title));
        assertEquals("Kilimani, Nairobi", text(holder.itemView, R.id.txt_location));
        // Each unit type and each price of one building is shown on its own line. Prices are shown
        // as "KES" with thousands separators, e.g. the 45000 that the search test later matches
        // shows as "KES 45,000".
        assertEquals("Two Bedroom\nThree Bedroom", text(holder.itemView, R.id.txt_type));
        assertEquals("KES 45,000\nKES 65,000", text(holder.itemView, R.id.txt_price));
        assertEquals("http://portal.homes-app.example/images/buildings/kilimani-3.png", Home.data.get(2).imageUrl);

        // Lets any late refetch finish before checking that nothing was logged under the
        // ErrorCatch tag.
        fetchedAgain(0);
        assertEquals(Arrays.asList(), ShadowLog.getLogsForTag("ErrorCatch"));
    }

    @Test
    public void offlineAlertsOnAnEmptyCacheThenShowsTheCachedRows() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network set before launch, the app sees no connection while it starts.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        // On an empty cache with no connection, the app shows this alert. launch still returns
        // once three rows arrive in Home.data.
        assertTrue(alertShown("Check on your Internet and pull down to refresh"));
        fetchedAgain(0);

        // With the stub stopped, the next fetch fails, so rows can only come from what the first
        // launch stored in MyDb. The finally block restarts the server so later tests have a
        // backend again.
        backend.stop();
        try {
            Home.data.clear();
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            Home home = (Home) activity.getSupportFragmentManager().findFragmentById(R.id.container);
            // Checked with no wait at all, so the cached rows must already be in Home.data and in
            // the adapter when setupActivity returns.
            assertEquals(3, Home.data.size());
            assertEquals(3, home.rv_list.getAdapter().getItemCount());
            // The failed network fetch is reported by this toast, while the cached rows stay
            // shown.
            waitFor(() -> "Error Occurred. Pull down to refresh".equals(ShadowToast.getTextOfLatestToast()));
            MyDb db = new MyDb(app());
            db.open();
            // The apartments table still holds the three rows that were cached from the first
            // launch.
            assertEquals(3, db.getApartments().getCount());
            db.close();
        } finally {
            backend = BackendServer.start();
        }
    }

    /**
     * Number of requests the stub has recorded for the buildings endpoint; tests take it as a
     * "before" mark for fetchedAgain.
     */
    static int fetches() {
        return BackendServer.received("/api/buildings.json").size();
    }

    /**
     * Reads one form field of the most recent buildings request. It needs at least one recorded
     * request, or get(-1) throws.
     */
    static String sent(String field) {
        return BackendServer.received("/api/buildings.json").get(fetches() - 1).get(field);
    }

    /** Waits for a fetch after before, then until no more come for half a second. */
    static void fetchedAgain(int before) throws InterruptedException {
        // First waits for at least one request beyond the before count.
        waitFor(() -> fetches() > before);
        int seen;
        // Each pass notes the count, then idles in 20 ms steps for 500 ms, and runs again if the
        // count changed meanwhile. For example, a fetch landing 300 ms into a pass makes seen
        // stale, so a further quiet pass follows.
        do {
            seen = fetches();
            long quiet = System.currentTimeMillis() + 500;
            while (System.currentTimeMillis() < quiet) {
                idle();
                Thread.sleep(20);
            }
        } while (fetches() != seen);
    }

    @Test
    public void countyTownTypeAndPriceEachFetchAgain() throws InterruptedException {
        Home home = launch();
        fetchedAgain(0);
        // The house-type spinner reaching five entries marks that its list has loaded after the
        // fetch.
        waitFor(() -> home.spn_houseType.getAdapter().getCount() == 5);

        // A throwaway ListView over the county adapter gives onItemClick a parent that has the
        // same adapter as the box.
        ListView counties = new ListView(home.getActivity());
        counties.setAdapter(home.actv_county.getAdapter());
        // Position of Nairobi in counties_name. The listener gets it as both position and id, just
        // as a real tap on that row would.
        int nairobi = Arrays.asList(home.getResources().getStringArray(R.array.counties_name)).indexOf("Nairobi");
        int before = fetches();
        home.actv_county.getOnItemClickListener().onItemClick(counties, null, nairobi, nairobi);
        // Choosing a county requests its towns; the stub answers with four towns for Nairobi.
        waitFor(() -> home.actv_town.getAdapter() != null && home.actv_town.getAdapter().getCount() == 4);
        assertEquals("47", home.countyId);
        assertEquals("Nairobi", BackendServer.received("/api/getTowns").get(0).get("county"));
        fetchedAgain(before);
        waitFor(() -> home.spn_houseType.getAdapter().getCount() == 5);
        assertEquals("47", sent("county_id"));
        // With county 47 set, only one building is returned.
        assertEquals(1, Home.data.size());
        assertEquals("Kilimani Heights", Home.data.get(0).title);

        // Typing "Wes" narrows the town adapter to a single match. The click then passes adpTown's
        // own row view for position 0.
        home.actv_town.setText("Wes");
        waitFor(() -> home.adpTown.getCount() == 1);
        ListView towns = new ListView(home.getActivity());
        towns.setAdapter(home.actv_town.getAdapter());
        before = fetches();
        home.actv_town.getOnItemClickListener().onItemClick(towns, home.adpTown.getView(0, null, towns), 0, 0);
        assertEquals("11", home.selected_town_id);
        assertEquals("Westlands", home.actv_town.getText().toString());
        fetchedAgain(before);
        assertEquals("11", sent("town_id"));
        // The Westlands filter returns no buildings from the stub.
        assertEquals(0, Home.data.size());

        View type = home.spn_houseType.getAdapter().getView(2, null, home.spn_houseType);
        before = fetches();
        // Spinner position 2 maps to house type id "2".
        home.spn_houseType.getOnItemSelectedListener().onItemSelected(home.spn_houseType, type, 2, 2);
        assertEquals("2", home.selected_type_id);
        fetchedAgain(before);
        assertEquals("2", sent("house_type_id"));

        home.edt_price.setText("20000");
        before = fetches();
        // The price is applied through the IME search action, and maxprice already holds it when
        // onEditorAction returns.
        home.edt_price.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("20000", home.maxprice);
        fetchedAgain(before);
        assertEquals("20000", sent("maxprice"));

        before = fetches();
        // Calling getBuilding directly refetches with the filters already set, so the list stays
        // empty.
        home.getBuilding();
        fetchedAgain(before);
        assertEquals(0, Home.data.size());
    }

    @Test
    public void countyCodesComeFromTheCountiesArray() throws InterruptedException {
        Home home = launch();
        String[] names = home.getResources().getStringArray(R.array.counties_name);
        // counties_name has 47 names, and each must map to a non-empty code.
        assertEquals(47, names.length);
        for (String name : names) {
            assertTrue(name, !home.GetCountyId(name).isEmpty());
        }
        // Mombasa is "1" and Nairobi "47"; spaces around a name are ignored, and an unknown name
        // gives the empty string.
        assertEquals("1", home.GetCountyId("Mombasa"));
        assertEquals("47", home.GetCountyId(" Nairobi "));
        assertEquals("", home.GetCountyId("Atlantis"));
    }

    @Test
    public void mapActionShowsOneMarkerPerApartment() throws InterruptedException {
        Home home = launch();
        MainActivity activity = (MainActivity) home.getActivity();
        // idle lets the fragment transaction run so that MapsFragment replaces Home in the
        // container.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_map));
        idle();
        MapsFragment maps = (MapsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> maps.mapView.getMap().markers.size() == 3);
        // Marker i must match row i of Home.data in title and in exact coordinates (zero
        // tolerance), so markers follow the list order.
        for (int i = 0; i < 3; i++) {
            assertEquals(Home.data.get(i).title, maps.mapView.getMap().markers.get(i).getTitle());
            assertEquals(Home.data.get(i).latitude, maps.mapView.getMap().markers.get(i).getPosition().latitude, 0);
            assertEquals(Home.data.get(i).longitude, maps.mapView.getMap().markers.get(i).getPosition().longitude, 0);
        }
    }

    /**
     * Builds a HomeData with only title, county and price set. Prices use the bracketed list form,
     * e.g. "[6500, 11000]".
     */
    static HomeData apartment(String title, String county, String price) {
        HomeData homeData = new HomeData();
        homeData.title = title;
        homeData.county = county;
        homeData.price = price;
        return homeData;
    }

    @Test
    public void searchBoxNarrowsTheGridByTitleOrPriceAndClearingShowsAll() throws InterruptedException {
        Home home = launch();
        // Lets the launch fetches settle first, so that no late refetch replaces Home.data during
        // the search checks.
        fetchedAgain(0);
        Toolbar bar = (Toolbar) home.getActivity().findViewById(R.id.action_bar);
        SearchView search = (SearchView) MenuItemCompat.getActionView(bar.getMenu().findItem(R.id.action_search));
        // Passing false applies the query as typed text without submitting it. "GREENS" matching
        // "Thika Greens Court" shows that case is ignored, and Home.data itself is narrowed, since
        // row 0 is the match.
        search.setQuery("GREENS", false);
        assertEquals(1, home.rv_list.getAdapter().getItemCount());
        assertEquals("Thika Greens Court", Home.data.get(0).title);
        // A price written as plain digits finds the building with that price.
        search.setQuery("45000", false);
        assertEquals("Kilimani Heights", Home.data.get(0).title);
        search.setQuery("", false);
        assertEquals(3, home.rv_list.getAdapter().getItemCount());
    }

    @Test
    public void filtersNarrowByTheirFields() throws InterruptedException {
        // Three buildings with distinct titles, counties and one- or two-price lists, used to tell
        // title matches from county matches.
        List<HomeData> shown = new ArrayList<>(Arrays.asList(apartment("Nyali Breeze", "Mombasa", "[18000]"),
                apartment("Thika Greens", "Kiambu", "[6500, 11000]"), apartment("Kilimani Heights", "Nairobi", "[45000]")));
        HomeAdapter adapter = new HomeAdapter(RuntimeEnvironment.getApplication(), shown);

        // Android's Filter does its filtering on a worker thread, so the result is awaited rather
        // than read at once.
        adapter.getFilter().filter("heights");
        waitFor(() -> adapter.getItemCount() == 1);
        assertEquals("Kilimani Heights", adapter.data.get(0).title);
        adapter.getFilter().filter("");
        waitFor(() -> adapter.getItemCount() == 3);

        // FriendFilter gets its own copy of the full list and matches on county ("nairobi" against
        // Nairobi), while the adapter's own filter matched on title.
        FriendFilter friendFilter = new FriendFilter(new ArrayList<>(shown), adapter);
        friendFilter.filter("nairobi");
        waitFor(() -> adapter.getItemCount() == 1);
        assertEquals("Kilimani Heights", adapter.data.get(0).title);
        friendFilter.filter("");
        waitFor(() -> adapter.getItemCount() == 3);
    }
}
