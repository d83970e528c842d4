/*
 * Shows apartment buildings as cards in a two-column staggered grid and filters them by county,
 * town, house type and maximum price. On creation the grid is filled from the local MyDb apartment
 * table, and then getHouses asks the server for a fresh list; a success answer replaces those
 * tables and the static data list. Picking a county runs getTowns, which loads that county's towns
 * and then calls getHouseTypes and getHouses. The filter choices live in shared fields (countyId,
 * selected_town_id, selected_type_id, maxprice) that each request's getParams reads. All three
 * request methods share one lazily created Volley queue, and every database step is wrapped in
 * details.open and details.close.
 */
package lannomex.com.lannomex.home;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lannomex.com.lannomex.MainActivity;
import lannomex.com.lannomex.R;
import lannomex.com.lannomex.sqldatabase.MyDb;
import lannomex.com.lannomex.utilis.AlertDialogManager;
import lannomex.com.lannomex.utilis.ClickListener;
import lannomex.com.lannomex.utilis.ConnectionDetector;
import lannomex.com.lannomex.utilis.RecyclerViewListener;
import lannomex.com.lannomex.utilis.VerticalSpaceItemDecoration;
import lannomex.com.lannomex.utilis.tasty_toast.TastyToast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own search listener, and the filter widgets, the grid and all three server
 * requests share its fields rather than passing values to each other.
 */
public class Home extends Fragment implements SearchView.OnQueryTextListener {

    RecyclerView rv_list;
    Context context;
    MainActivity mHolder;
    /**
     * Static, so every Home instance shares this one list and it outlives the view; the grid
     * adapters and the card click handler all index into it.
     */
    public static List<HomeData> data = new ArrayList<>();
    HomeAdapter homeAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    HomeContent homeContent;
    private static final int VERTICAL_ITEM_SPACE = 5;

    ConnectionDetector cd;

    EditText edt_price;

    AutoCompleteTextView actv_county;
    AutoCompleteTextView actv_town;
    Spinner spn_houseType;

    String apart_id, apartmet_name, description, imgid, imgfilename, main_pic;
    String mname, mcontact, cname, ccontact;
    /**
     * Only countyId starts as ""; the other names in this declaration start as null until a cache
     * row or server answer sets them.
     */
    String townId, countyName, townName, houseType, houseTypeId, houseTypeTitle, countyId = "";
    /**
     * The county name picked from the list, posted to the towns request as "county".
     */
    String seletedCounty = "";
    String selected_town_id = "";
    String selected_type_id = "";
    String maxprice = "";

    SimpleAdapter adpHouseType;
    SimpleAdapter adpTown;

    /**
     * Holds the last connectivity check made when a county was picked.
     */
    Boolean isInternetPresent = false;
    AlertDialogManager alert;
    ProgressDialog pDialog;

    MyDb details;
    /**
     * Created on the first request by whichever request method runs first, then reused by all of
     * them.
     */
    RequestQueue queue;

    String url_getTowns = "https://portal.homes-app.example/api/getTowns";
    String url_gettype = "https://portal.homes-app.example/api/getHouseTypes";
    String url_getHouses = "https://portal.homes-app.example/api/buildings.json";
    /**
     * Rows for the town field and the type spinner: each map holds an id and a name, which
     * SimpleAdapter binds to the pid and name views.
     */
    ArrayList<HashMap<String, String>> list_town;
    ArrayList<HashMap<String, String>> list_housetype;

    HashMap<String, String> mapHouseType;
    HashMap<String, String> mapTowns;

    SearchView.OnQueryTextListener onQueryTextListener;

    LinearLayout ll_header, ll_footer;


    SwipeRefreshLayout swipeRefreshLayout;

    List<String> features, house_type, cost, features_icon;
    String price, short_description;
    Double latitude, longitude;

    /**
     * True while a swipe refresh is running, so getHouses skips the progress dialog; both of
     * getHouses' callbacks set it back to false.
     */
    Boolean refreshing = false;

    /**
     * Wires up the filters, the grid and swipe refresh, shows cached apartments if there are any,
     * and then always asks the server for houses and house types.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        context = getActivity();
        mHolder = (MainActivity) getActivity();
        setHasOptionsMenu(true);
        homeContent = new HomeContent();

        cd = new ConnectionDetector(context);
        // Two columns, scrolling vertically; cards of different heights stack without lining up in
        // rows.
        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        alert = new AlertDialogManager();
        pDialog = new ProgressDialog(context);
        details = new MyDb(context);
        list_town = new ArrayList<>();
        list_housetype = new ArrayList<>();

        mapHouseType = new HashMap<>();
        mapHouseType.put("typeId", "");
        mapHouseType.put("typeName", "All");
        // The spinner starts with a single "All" entry whose empty typeId posts an empty
        // house_type_id until real types arrive.
        list_housetype.add(mapHouseType);

        mapTowns = new HashMap<>();

        features = new ArrayList<>();
        house_type = new ArrayList<>();
        cost = new ArrayList<>();
        features_icon = new ArrayList<>();


        View v = inflater.inflate(R.layout.home, container, false);

        rv_list = (RecyclerView) v.findViewById(R.id.list);

        rv_list.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
        rv_list.setHasFixedSize(true);
        rv_list.setLayoutManager(mLayoutManager);

        actv_county = (AutoCompleteTextView) v.findViewById(R.id.txt_counties);
        actv_town = (AutoCompleteTextView) v.findViewById(R.id.txt_area);
        spn_houseType = (Spinner) v.findViewById(R.id.spinner_housetype);
        edt_price = (EditText) v.findViewById(R.id.edt_max_prices);

        ll_header = (LinearLayout) v.findViewById(R.id.ll_header);
        ll_footer = (LinearLayout) v.findViewById(R.id.ll_footer);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);

        // These are display names only; GetCountyId looks up the id in a separate "name,id" array.
        String[] counties = getResources().getStringArray(R.array.counties_name);

        final ArrayAdapter<String> adapterCounties = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, counties);
        actv_county.setAdapter(adapterCounties);

        // Picking a county clears the chosen town and loads that county's towns, which then
        // reloads the houses.
        actv_county.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {

                isInternetPresent = cd.isConnectingToInternet();
                // Stored before the connectivity check so getTowns can post it later.
                seletedCounty = parent.getItemAtPosition(position).toString();

                if (isInternetPresent) {

                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(actv_county.getWindowToken(), 0);

                    // Turns the picked name into the id that getHouses posts; an unknown name
                    // gives "".
                    countyId = GetCountyId(seletedCounty);
                    // The earlier town belongs to the old county, so it is dropped before the next
                    // house search.
                    selected_town_id = "";
                    getTowns();

                } else {
                    alert.showAlertDialog(context, "Connection Error", "Check your Internet connection", false);
                }

            }
        });

        // Town rows come from list_town through the customespinner layout, so the id is read from
        // the row's hidden pid view.
        actv_town.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {

                // The town id comes from the tapped row's pid view, not from list_town.
                selected_town_id = ((TextView) v.findViewById(R.id.pid)).getText().toString();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(actv_town.getWindowToken(), 0);

                // The returned value is not kept; selected_town_id has already been taken from the
                // row.
                GetTownId(position, selected_town_id);
                // AutoCompleteTextView has already written the picked item's string form into the
                // field before calling this listener, so the visible town name replaces it.
                actv_town.setText(((TextView) v.findViewById(R.id.name)).getText().toString());
                Toast.makeText(context, selected_town_id, Toast.LENGTH_SHORT).show();

                getHouses();

            }
        });

        // Binds "typeId" to pid and "typeName" to name, so the listener below can read the id
        // straight from the selected row.
        adpHouseType = new SimpleAdapter(context, list_housetype, R.layout.customespinner, new String[]{"typeId", "typeName"}, new int[]{R.id.pid, R.id.name});
        spn_houseType.setAdapter(adpHouseType);
        // Spinner also reports a selection once an adapter is set, so each spinner adapter set
        // here or in getHouseTypes can lead to another getHouses call.
        spn_houseType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                try {

                    selected_type_id = ((TextView) v.findViewById(R.id.pid)).getText().toString();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(spn_houseType.getWindowToken(), 0);

                    getHouses();

                } catch (Exception e) {
                    Log.e("spn_housetype", e.toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Only the keyboard's search action starts a query; other actions just store the text.
        edt_price.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    maxprice = edt_price.getText().toString();

                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edt_price.getWindowToken(), 0);

                    getHouses();
                    handled = true;
                } else {
                    // Storing is enough here because getHouses reads edt_price again on every
                    // call.
                    maxprice = edt_price.getText().toString();
                }
                // Returning false for other actions leaves them to the default handling.
                return handled;
            }
        });

        rv_list.addOnItemTouchListener(new RecyclerViewListener(context,
                rv_list, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Position is looked up in the static data list, which is the same list the
                // adapter was given.
                HomeData homeData = data.get(position);
                String apartment_id = homeData.apartmentId;

                Intent i = new Intent(context, HomeContent.class);
                i.putExtra("apartmentId", apartment_id);
                i.putExtra("apartmentTitle", homeData.title);
                startActivity(i);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Cached cards come from the apartments table that an earlier successful getHouses filled.
        details.open();
        Cursor c = details.getApartments();
        // An empty cache falls back to the network, and with no network only an alert is shown;
        // the swipe listener below lets the user try again.
        if (c.getCount() > 0) {
            data.clear();
            while (c.moveToNext()) {

                apart_id = c.getString(c.getColumnIndex("apartment_id"));
                apartmet_name = c.getString(c.getColumnIndex("apartment_name"));
                countyName = c.getString(c.getColumnIndex("county_name"));
                townName = c.getString(c.getColumnIndex("town_name"));
                price = c.getString(c.getColumnIndex("cost"));
                main_pic = c.getString(c.getColumnIndex("main_pic"));
                houseType = c.getString(c.getColumnIndex("house_type"));
                // Coordinates are stored as text (latitude+"" in getHouses), so a null or
                // non-numeric value here throws NumberFormatException or NullPointerException out
                // of onCreateView.
                latitude = Double.parseDouble(c.getString(c.getColumnIndex("latitude")));
                longitude = Double.parseDouble(c.getString(c.getColumnIndex("longitude")));

                HomeData homeData = new HomeData();
                homeData.apartmentId = apart_id;
                homeData.title = apartmet_name;
                homeData.county = countyName;
                homeData.town = townName;
                homeData.price = price;
                homeData.imageUrl = main_pic;
                homeData.houseType = houseType;
                homeData.latitude = latitude;
                homeData.longitude = longitude;

                data.add(homeData);
            }
            homeAdapter = new HomeAdapter(context, data);
            rv_list.setAdapter(homeAdapter);

        } else if (cd.isConnectingToInternet()) {

            getHouses();
        } else {
            // The cursor and database are closed after all three branches.
            alert.showAlertDialog(context, "No internet", "Check on your Internet and pull down to refresh", false);
        }
        c.close();
        details.close();



        // Swipe refresh sets refreshing first so getHouses uses the swipe spinner instead of the
        // progress dialog.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Set before the check, so when offline it stays true until a later getHouses
                // callback resets it.
                refreshing = true;

                if (cd.isConnectingToInternet()) {

                    getHouses();

                } else {

                    alert.showAlertDialog(context, "No internet", "Check on your Interrnet", false);
                }
            }
        });

        // Runs whatever the cache branch above did, so a success answer replaces the cached cards.
        getHouses();
        getHouseTypes();

        return v;
    }

    /**
     * Adds the home menu and sets up its search view from the host activity's searchable
     * configuration.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        getActivity().getMenuInflater().inflate(R.menu.home_menu, menu);

        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // Ties the search view to the host activity's searchable settings from the SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(mHolder.getComponentName()));
        searchView.setSubmitButtonEnabled(true);

        onQueryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // User pressed the search button
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // User changed the text
                Log.e("newChange", newText);
                return true;
            }
        };
        // The fragment itself handles query text: typing narrows the grid to the matching cards.
        searchView.setOnQueryTextListener(this);

    }

    /**
     * The map item opens MapsFragment only on Lollipop or newer; older devices get a notice.
     * Either way the result of the superclass call is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_map) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mHolder.PlaceFragment(new MapsFragment(), "Apartments");
            }
            else {
                TastyToast.makeText(context, "Version not supported", Toast.LENGTH_LONG, TastyToast.INFO);
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the action bar title each time the fragment comes back to the front.
     */
    @Override
    public void onResume() {
        super.onResume();

        mHolder.getSupportActionBar().setTitle("Apartments");
    }

    /**
     * Finds the county id in the R.array.counties entries, each written as "name,id". For example,
     * with an entry "Alpha, 7" and CountyName "Alpha ", both trimmed names are "Alpha", so the
     * result is " 7", because the id part is not trimmed. With no matching entry, the result is
     * "".
     */
    public String GetCountyId(String CountyName) {
        String CountyId = "";
        String[] counties = getResources().getStringArray(R.array.counties);

        for (int i = 0; i < counties.length; i++) {
            // An entry with no comma only fails, with ArrayIndexOutOfBoundsException, if its name
            // matches.
            String[] nameAndId = counties[i].split(",");

            if (nameAndId[0].trim().equals(CountyName.trim())) {
                CountyId = nameAndId[1];
                break;
            }
        }

        return CountyId;
    }


    /**
     * POSTs the picked county, town, house type and maximum price and, on success, replaces the
     * cached buildings and rebuilds both the local tables and the static data list before redrawing
     * the grid. Called from filter changes, swipe refresh and view creation.
     */
    public void getHouses() {


        // After this, maxprice always equals the field's current text; an empty field posts an
        // empty maxprice.
        if (!edt_price.getText().toString().equals(""))
        {
            maxprice = edt_price.getText().toString();
        }
        else
        {
            maxprice = "";
        }

        // During a swipe refresh the swipe spinner is the only loading sign.
        if (!refreshing) {
            showpDialog();
        }

        // The request is built here but sent only when added to the queue at the end; getParams
        // runs later, so it posts the filter fields as they are when the request is sent.
        StringRequest requestGetHouses = new StringRequest(Request.Method.POST, url_getHouses, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("HousesResponse", response);

                details.open();
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    int success = jsonObject.getInt("success");
                    // Any value other than 1 leaves the tables and data untouched, but the grid is
                    // still rebuilt from data below.
                    if (success == 1) {

                        // The cache is replaced only by a good answer, so a failed request keeps
                        // the cached apartments, images and sets.
                        details.delImg();
                        details.deleteApartment();
                        details.delSet();
                        data.clear();

                        JSONArray jsonArray = jsonObject.getJSONArray("results");

                        // Each element of results is one building and becomes one HomeData card
                        // plus rows in the apartment, set and image tables.
                        for (int j = 0; j < jsonArray.length(); j++){

                            HomeData homeData = new HomeData();

                            // These four lists are fields that gather one building's feature
                            // strings, icons, rents and type names; clearing them first gives each
                            // building empty lists, even after an earlier answer failed halfway, or
                            // its stored strings would also carry another building's values.
                            features.clear();
                            features_icon.clear();
                            cost.clear();
                            house_type.clear();

                        JSONObject jObj = jsonArray.getJSONObject(j);
                        apart_id = jObj.getString("id");
                        apartmet_name = jObj.getString("title");
                        short_description = jObj.getString("short_description");

                        JSONObject jsonObjectCaretaker = jObj.getJSONObject("caretaker");
                        cname = jsonObjectCaretaker.getString("first_name");
                        ccontact = jsonObjectCaretaker.getString("phone");

                        JSONObject townObj = jObj.getJSONObject("town");
                        townName = townObj.getString("title");

                        JSONObject countyObj = jObj.getJSONObject("county");
                        countyName = countyObj.getString("title");

                            JSONArray featuresArray = jObj.getJSONArray("features");

                            // Each feature is stored as "title-icon", for example "Parking-car",
                            // and its icon also goes into features_icon alone.
                            for (int f = 0; f < featuresArray.length(); f++){

                             JSONObject featuresObj = featuresArray.getJSONObject(f);
                                features.add(featuresObj.getString("title")+"-"+featuresObj.getString("icon"));
                                features_icon.add(featuresObj.getString("icon"));
                            }

                            JSONArray housesArray = jObj.getJSONArray("houses");

                            // description is overwritten on each pass, so the apartment row gets
                            // the last house's text.
                            for (int u = 0; u < housesArray.length(); u++){

                                JSONObject housesObj = housesArray.getJSONObject(u);
                                    description = housesObj.getString("description");
                            }

                        // Each set is one unit type in the building: its rent and type id go to
                        // the sets table, and its type title and rent also go into the card's
                        // lists.
                        JSONArray setsArray = jObj.getJSONArray("sets");
                        for (int s = 0; s < setsArray.length(); s++){

                            JSONObject setObj = setsArray.getJSONObject(s);
                            String apId = setObj.getString("building_id");
                            String rent = setObj.getString("rent");
                            String unitTypeId = setObj.getString("house_type_id");

                            // The set row is keyed by the set's own building_id, not by the outer
                            // building id.
                            details.setInsert(apId,rent,unitTypeId);

                            JSONObject typeObj = setObj.getJSONObject("house_type");
                            house_type.add(typeObj.getString("title"));

                            // getInt needs rent to be a number or a numeric string; a rent of
                            // "1500" adds "1500".
                            cost.add(setObj.getInt("rent")+"");
                        }

                        // Every image is stored against the building, and the last one also
                        // becomes the card's main picture.
                        JSONArray imagesArray = jObj.getJSONArray("images");
                        for (int im = 0; im < imagesArray.length(); im++) {
                            JSONObject imgObj = imagesArray.getJSONObject(im);
                            imgid = imgObj.getString("id");
                            imgfilename = "http://portal.homes-app.example/images/buildings/"+imgObj.getString("file_name");
                            main_pic = "http://portal.homes-app.example/images/buildings/"+imgObj.getString("file_name");
                            details.insertappImage(apart_id,imgid,imgfilename);
                        }

                        JSONObject managerObj = jObj.getJSONObject("manager");
                        mname = managerObj.getString("first_name");
                        mcontact = managerObj.getString("phone");
                        // Coordinates arrive as strings and are parsed here; a bad value throws
                        // into the catch below and stops the loop.
                        latitude = Double.parseDouble(jObj.getString("latitude"));
                        longitude = Double.parseDouble(jObj.getString("longitude"));


                            // List fields are stored as their toString form; for example, cost
                            // ["1500", "2000"] is stored as "[1500, 2000]", and house_type the
                            // same way.
                            details.apartment_insert(apart_id, apartmet_name, short_description, description, house_type.toString(),
                                    main_pic, features.toString(), cost.toString(), mname,
                                    mcontact, cname, ccontact, latitude+"", longitude+"" , features_icon.toString(), countyName, townName);

                            homeData.apartmentId = apart_id;
                            homeData.title = apartmet_name;
                            homeData.county = countyName;
                            homeData.town = townName;
                            homeData.imageUrl = main_pic;
                            homeData.houseType = house_type.toString();
                            // A building with two sets shows a price like "[1500, 2000]" and a
                            // house type like "[Bedsitter, One Bedroom]".
                            homeData.price = cost.toString();
                            homeData.latitude = latitude;
                            homeData.longitude = longitude;

                        data.add(homeData);
                        }
                   }
                } catch (Exception e) {
                    // A parse error stops the loop part way through: buildings read before it stay
                    // in data and in the tables, and later ones are lost.
                    e.printStackTrace();
                    Log.e("ErrorCatch", e.toString());
                }
                details.close();
                // A new adapter is made on every answer, so the grid always shows the data list as
                // it is now.
                homeAdapter = new HomeAdapter(context, data);
                homeAdapter.notifyDataSetChanged();
                rv_list.setAdapter(homeAdapter);

                // Both callbacks end the swipe spinner, reset refreshing and hide the dialog, so
                // neither is left on after a request.
                swipeRefreshLayout.setRefreshing(false);
                refreshing = false;

                hidepDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("ErrorGetHouses", error.toString());

                // Throwable.toString gives only the class name when there is no message, so this
                // matches a TimeoutError that has none.
                if (error.toString().equals("com.android.volley.TimeoutError")) {

                    TastyToast.makeText(context, "Network Time Out. Pull down to refresh", Toast.LENGTH_LONG, TastyToast.INFO);

                } else {
                    TastyToast.makeText(context, "Error Occurred. Pull down to refresh", Toast.LENGTH_LONG, TastyToast.INFO);
                }


                swipeRefreshLayout.setRefreshing(false);
                refreshing = false;

                hidepDialog();
            }
        }) {

            // All four filters are always posted, and each one not yet chosen is sent as "".
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("county_id", countyId);
                params.put("town_id", selected_town_id);
                params.put("house_type_id", selected_type_id);
                params.put("maxprice", maxprice);

                return params;
            }
        };

        // The first request to run creates the shared queue.
        if (queue == null) queue = Volley.newRequestQueue(context);
        queue.add(requestGetHouses);

    }

    /**
     * POSTs the chosen county name, swaps the stored towns for the answer, points the town field
     * at them, and then reloads house types and houses.
     */
    public void getTowns() {

        showpDialog();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_getTowns,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        details.open();
                        try {

                            // The towns and types tables are cleared before the answer is parsed,
                            // so a bad answer leaves them empty.
                            details.delTown();
                            details.delType();

                            // The type list is cut back to "All"; getHouseTypes, called below,
                            // fills it again.
                            list_housetype.clear();
                            list_town.clear();

                            //First entry

                            mapHouseType = new HashMap<>();
                            mapHouseType.put("typeId", "");
                            mapHouseType.put("typeName", "All");
                            list_housetype.add(mapHouseType);

                            JSONObject jsonResponse = new JSONObject(response);
                            JSONArray jsonArray = jsonResponse.getJSONArray("results");

                            // Each result is one town row, saved to the towns table and added to
                            // list_town.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jObj = jsonArray.getJSONObject(i);

                                townId = jObj.getString("id");
                                // countyId ends up as the last town's county_id, which getHouses
                                // then posts; an empty result keeps the id from GetCountyId.
                                countyId = jObj.getString("county_id");
                                townName = jObj.getString("title");

                                Log.e("Values", townName);
                                details.InsertTowns(countyId,townId,townName);

                                // A new map for each town, since list_town keeps a reference to
                                // every map it is given.
                                mapTowns = new HashMap<>();
                                mapTowns.put("townId", townId);
                                mapTowns.put("townName", townName);
                                list_town.add(mapTowns);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("ErrorTowns", e.toString());
                        }
                        details.close();

                        // Runs even after a parse error, so the town field then shows whatever
                        // list_town holds.
                        adpTown= new SimpleAdapter(context, list_town, R.layout.customespinner, new String[]{"townId", "townName"}, new int[]{R.id.pid, R.id.name});
                        actv_town.setAdapter(adpTown);

                        //Call houses
                        getHouseTypes();
                        // Reloads the houses for the new county with the town filter cleared; the
                        // dialog from this method closes when getHouseTypes or getHouses answers.
                        getHouses();

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("ErrorTowns", error.toString());

                        hidepDialog();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("county", seletedCounty);

                return params;
            }
        };

        if (queue == null) queue = Volley.newRequestQueue(context);
        queue.add(stringRequest);

    }

    /**
     * GETs all house types and rebuilds the spinner list with "All" first, so index 0 always means
     * no type filter.
     */
    public void getHouseTypes() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url_gettype,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // The list is reset before parsing, so a parse error leaves "All" plus
                            // any types read before the error.
                            list_housetype.clear();
                            mapHouseType = new HashMap<>();
                            mapHouseType.put("typeId", "");
                            mapHouseType.put("typeName", "All");
                            list_housetype.add(mapHouseType);

                            JSONObject jsonResponse = new JSONObject(response);
                            JSONArray jsonArray = jsonResponse.getJSONArray("results");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jObj = jsonArray.getJSONObject(i);
                                houseTypeId = jObj.getString("id");
                                houseTypeTitle = jObj.getString("title");

                                mapHouseType = new HashMap<>();
                                mapHouseType.put("typeId", houseTypeId);
                                mapHouseType.put("typeName", houseTypeTitle);
                                list_housetype.add(mapHouseType);
                            }
                        } catch (Exception e) {
                            Log.e("ErrorTypes", e.toString());
                        }

                        // Setting a new adapter resets the spinner to "All" and can report a
                        // selection, which runs getHouses.
                        adpHouseType = new SimpleAdapter(context, list_housetype, R.layout.customespinner, new String[]{"typeId", "typeName"}, new int[]{R.id.pid, R.id.name});
                        spn_houseType.setAdapter(adpHouseType);
                        hidepDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On failure the spinner keeps its old adapter, and the dialog is left for
                        // other callbacks to close.
                        Log.e("ErrorTypes", error.toString());
                    }
                });

        if (queue == null) queue = Volley.newRequestQueue(context);
        queue.add(stringRequest);
    }

    /**
     * Only setMessage depends on isShowing; show runs on every call and has no effect if the
     * dialog is already up.
     */
    private void showpDialog() {

        if (!pDialog.isShowing())
            pDialog.setMessage("Loading...");
        pDialog.show();
    }

    /**
     * Safe to call when no dialog is showing, which happens because several callbacks call it.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Returns the "townName" value at position in list_town; the loop repeats the same lookup, and
     * name is not read. An empty list gives "", and a position past the end throws
     * IndexOutOfBoundsException.
     */
    public String GetTownId(int position, String name) {
        String townId = "";

        for (int j = 0; j < list_town.size(); j++) {
            townId = list_town.get(position).get("townName");
        }
        return townId;
    }

    /**
     * Submitting only logs the query; narrowing happens as the text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.e("newTextquery",query);
        return true;
    }

    /**
     * Passes every change in the search text to the adapter's filter; nothing happens before the
     * first adapter exists.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        Log.e("newText",newText);
        if (homeAdapter != null) homeAdapter.filter(newText);
        return true;
    }


    /**
     * Slides the header up by its own height and the footer down by its own height, speeding up as
     * they go.
     */
    private void hideViews() {
        ll_header.animate().translationY(-ll_header.getHeight()).setInterpolator(new AccelerateInterpolator(2));

        ll_footer.animate().translationY(ll_footer.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();

    }

    /**
     * Moves both bars back to their resting position, slowing down as they arrive.
     */
    private void showViews()
    {
        ll_header.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
        ll_footer.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
    }

    /**
     * POSTs an empty form to the buildings endpoint and only logs the answer or the error; no
     * tables, lists or views are changed.
     */
    public void getBuilding()
    {
        StringRequest get_buildings = new StringRequest(Request.Method.POST, url_getHouses, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("ResponseBuildings", response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ErrorVollryBui", error.toString());

            }
        })
        {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };

        if (queue == null) queue = Volley.newRequestQueue(context);
        queue.add(get_buildings);

        // The first value is the starting timeout in milliseconds, here 0; the retry count and
        // backoff factor are Volley's defaults.
        get_buildings.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

}
