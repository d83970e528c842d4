/*
 * Shows one apartment's detail screen. The apartment id and title come from the launching intent,
 * and they drive two local database reads: image file names fill the gallery, and the building row
 * fills the text views, feature grid, call icons and map marker. Bracketed list strings for house
 * types, costs and features are split into parallel arrays. A Play services location client is
 * built in onCreate, connected in onStart and disconnected in onStop, and a geofence list built
 * from constants backs the request and pending-intent helpers. The static imageUrls list is shared
 * by the gallery adapter and the image pager intent.
 */
package lannomex.com.lannomex.home;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Map;

import lannomex.com.lannomex.R;
import lannomex.com.lannomex.geofencing.ConstantsFence;
import lannomex.com.lannomex.geofencing.GeofenceTransitionsIntentService;
import lannomex.com.lannomex.sqldatabase.MyDb;
import lannomex.com.lannomex.user.Register;
import lannomex.com.lannomex.utilis.AlertDialogManager;
import lannomex.com.lannomex.utilis.MyGrid;
import lannomex.com.lannomex.utilis.TextAwesome;
import lannomex.com.lannomex.utilis.images.ImagePagerActivity;

/**
 * Serves as its own connection callbacks, connection-failure listener and map-ready callback, so
 * the client and map report back into this activity's fields.
 */
public class HomeContent extends ActionBarActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
    MyDb details;
    Context context;
    TextView txtDescription, txtType, txtPrice, txtLandLord, txtCaretaker;
    Gallery gallery;
    FontAdapter fontAdapter;
    MyGrid gridView;
    ScrollView scrollView;
    TextAwesome txtA_call, txtA_callCaretaker;
    String call_caretaker, call_landl;
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Static, so it is cleared and refilled on each onCreate and holds the images of the apartment
     * opened most recently; the gallery adapter indexes it directly.
     */
    public static ArrayList<String> imageUrls = new ArrayList<String>();
    String main_pic;
    String apartment_id, apartment_name = "";
    private Button mAddGeofencesButton;
    AlertDialogManager alert;
    /**
     * Filled from the building details cursor; if the cursor has no row these stay null, and the
     * later parsing fails inside the try block.
     */
    String strng_landlord, strng_landlord_contact, strng_caretaker, strng_caretaker_contacts, strng_features, short_description, description, feature_icon,
            strg_longi, strg_lat, county, town, cost, houseTpe;
    MapView mapView;

    ToggleButton toggleNotify;
    protected ArrayList<Geofence> mGeofenceList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_content);
        context = this;
        details = new MyDb(context);
        alert = new AlertDialogManager();
        // getExtras returns null when the intent carries no extras, so callers must always supply
        // both "apartmentId" and "apartmentTitle".
        apartment_id = getIntent().getExtras().getString("apartmentId");
        apartment_name = getIntent().getExtras().getString("apartmentTitle");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(apartment_name);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        mGeofenceList = new ArrayList<Geofence>();
        // Only builds Geofence objects in memory; nothing is registered with location services
        // here.
        populateGeofenceList();
        buildGoogleApiClient();
        mapView = (MapView) findViewById(R.id.map);
        // A MapView needs its host's lifecycle calls forwarded to it, and getMapAsync later
        // delivers the map to onMapReady on this activity.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);

        txtDescription = (TextView) findViewById(R.id.txt_description);
        txtType = (TextView) findViewById(R.id.txt_type);
        txtPrice = (TextView) findViewById(R.id.txt_price);
        txtLandLord = (TextView) findViewById(R.id.txt_landlord);
        txtCaretaker = (TextView) findViewById(R.id.txt_caretaker);
        txtA_call = (TextAwesome) findViewById(R.id.txt_awersome_call);
        txtA_callCaretaker = (TextAwesome) findViewById(R.id.txt_awersome_call_caretakere);
        toggleNotify = (ToggleButton) findViewById(R.id.toggle_notify);
        // Only shows toasts. When checked, it warns if the client is not connected; when
        // unchecked, it shows the second message whatever the client state.
        toggleNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!mGoogleApiClient.isConnected()) {
                        Toast.makeText(context, "Google API Client not connected!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Google API Client connected!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // getIdentifier looks up the string resource named fa_phone in the app package, and
        // setText(int) shows that resource's text as the phone glyph.
        txtA_call.setText(context.getResources().getIdentifier("fa_phone", "string", "lannomex.com.lannomex"));
        txtA_callCaretaker.setText(context.getResources().getIdentifier("fa_phone", "string", "lannomex.com.lannomex"));
        gallery = (Gallery) findViewById(R.id.gallery);
        gridView = (MyGrid) findViewById(R.id.grid);

        Cursor cx;
        // The database stays open for both cursors and is closed only after the building row has
        // been read.
        details.open();
        cx = details.getImages(apartment_id);
        imageUrls.clear();
        // Adds one file name per image row, in cursor order, which sets the gallery order and the
        // positions sent to the pager.
        while (cx.moveToNext()) {
            main_pic = cx.getString(cx.getColumnIndex("img_file_name"));
            imageUrls.add(main_pic);
        }
        cx.close();

        Cursor c = details.building_details(apartment_id);

        // If several rows come back, each one overwrites the fields, so the last row's values are
        // used.
        while (c.moveToNext()) {
            strng_landlord = c.getString(c.getColumnIndex("mname"));
            strng_landlord_contact = c.getString(c.getColumnIndex("mcontact"));
            strng_caretaker = c.getString(c.getColumnIndex("cname"));
            strng_caretaker_contacts = c.getString(c.getColumnIndex("ccontact"));
            strng_features = c.getString(c.getColumnIndex("features"));
            short_description = c.getString(c.getColumnIndex("short_description"));
            feature_icon = c.getString(c.getColumnIndex("feature_icon"));
            strg_longi = c.getString(c.getColumnIndex("longitude"));
            strg_lat = c.getString(c.getColumnIndex("latitude"));
            description = c.getString(c.getColumnIndex("description"));
            county = c.getString(c.getColumnIndex("county_name"));
            town = c.getString(c.getColumnIndex("town_name"));
            cost = c.getString(c.getColumnIndex("cost"));
            houseTpe = c.getString(c.getColumnIndex("house_type"));

        }
        c.close();
        details.close();

        // Any exception from here on, such as a null field, a non-numeric price or a short price
        // list, is only logged. It skips all later setup, including the gallery adapter and both
        // call listeners.
        try {
            txtDescription.setText(short_description + "\n" + description);
            // house types, costs and features are stored as bracketed lists like "[a, b]"
            String[] ht = houseTpe.substring(1, houseTpe.length() - 1).split(", ");
            String[] h_price = cost.substring(1, cost.length() - 1).split(", ");
            // Indexes h_price with the house-type index, so the cost list needs at least as many
            // entries as the type list, and every price must parse as an int.
            for (int i = 0; i < ht.length; i++) {
                // Every entry except the last gets a trailing newline. For example, types
                // "[Bedsitter, 1 Bedroom]" with costs "[8000, 15000]" give "Bedsitter\n1 Bedroom"
                // and "KES 8,000\nKES 15,000".
                if (((i + 1) != ht.length)) {
                    txtType.append(ht[i] + "\n");
                    txtPrice.append("KES " + String.format("%,d", Integer.parseInt(h_price[i])) + "\n");
                } else {
                    txtType.append(ht[i]);
                    txtPrice.append("KES " + String.format("%,d", Integer.parseInt(h_price[i])));
                }
            }
            txtLandLord.setText("Landlord :  " + strng_landlord);
            txtCaretaker.setText("Caretaker :  " + strng_caretaker);
            // Both click handlers strip this leading "0" again with substring(1), so the tel: URI
            // carries the stored contact unchanged.
            call_caretaker = "0" + strng_caretaker_contacts;
            call_landl = "0" + strng_landlord_contact;
            // The adapter reads the static imageUrls list filled above, so the gallery shows those
            // images in that order.
            gallery.setAdapter(new ImageGalleryAdapter());

            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    startImagePagerActivity(position);
                }
            });
            // Parsed the same bracketed way, e.g. "[Parking, Water]" gives one grid cell per
            // feature.
            String[] features = strng_features.substring(1, strng_features.length() - 1).split(", ");
            gridView.setExpanded(true);

            fontAdapter = new FontAdapter(context, features);
            gridView.setAdapter(fontAdapter);
            fontAdapter.notifyDataSetChanged();

            txtA_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Reopens the database for each click. A credentials cursor with at least one
                    // row counts as registered; otherwise an alert and the Register dialog are
                    // shown instead of a call.
                    details.open();
                    Cursor c = details.getCredentials();
                    if (c.getCount() > 0) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        String num = call_landl.substring(1);
                        callIntent.setData(Uri.parse("tel:" + num));
                        // Without CALL_PHONE granted, it releases the cursor and database and
                        // returns without placing a call or asking for the permission.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            c.close();
                            details.close();
                            return;
                        }
                        startActivity(callIntent);
                    } else {
                        alert.showAlertDialog(context, "Registration Required", "You must be registered in order to make this call", false);
                        Register signUp = new Register();
                        signUp.show(getSupportFragmentManager(), "register");

                    }
                    c.close();
                    details.close();
                }
            });

            // Same flow as the landlord icon, but it dials the caretaker number.
            txtA_callCaretaker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    details.open();
                    Cursor c = details.getCredentials();
                    if (c.getCount() > 0) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        String num = call_caretaker.substring(1);
                        callIntent.setData(Uri.parse("tel:" + num));
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            c.close();
                            details.close();
                            return;
                        }
                        startActivity(callIntent);
                    } else {
                        alert.showAlertDialog(context, "Registration Required", "You must be registered in order to make this call", false);
                        Register signUp = new Register();
                        signUp.show(getSupportFragmentManager(), "register");
                    }
                    c.close();
                    details.close();
                }
            });
        } catch (Exception e) {
            Log.e("HomeContentErrro", e.toString());
        }
    }

    /**
     * Bundles every geofence in the list. INITIAL_TRIGGER_ENTER makes a device already inside a
     * fence report an enter transition at once.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on repeated calls,
     * with its extras updated, so transitions reach GeofenceTransitionsIntentService.
     */
    private PendingIntent getGeofencePendingIntent() {
        Intent intent = new Intent(context, GeofenceTransitionsIntentService.class);
        Log.e("service", "service GeoFencing");
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Only builds the client with this activity's callbacks; the connection itself starts in
     * onStart.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    /**
     * Turns each LANDMARKS entry into a circular fence keyed by the map key, watching enter and
     * exit, with radius and expiry taken from ConstantsFence. Calling it twice would add each
     * landmark twice.
     */
    public void populateGeofenceList() {
        for (Map.Entry<String, LatLng> entry : ConstantsFence.LANDMARKS.entrySet()) {
            mGeofenceList.add(new Geofence.Builder().setRequestId(entry.getKey()).setCircularRegion(entry.getValue().latitude, entry.getValue().longitude, ConstantsFence.GEOFENCE_RADIUS_IN_METERS).setExpirationDuration(ConstantsFence.GEOFENCE_EXPIRATION_IN_MILLISECONDS).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mGoogleApiClient.isConnecting() || !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnects whether a connection is still in progress or already established, so the
        // client is released while the screen is not visible.
        if (mGoogleApiClient.isConnecting() || mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map was resumed in onCreate, so it is released when this screen ends.
        mapView.onDestroy();
    }


    /**
     * No work is done on connect; the toggle handler checks isConnected itself.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    /**
     * Sends the whole image list, the apartment title and the tapped index, so the pager can open
     * on the image that was clicked.
     */
    private void startImagePagerActivity(int position) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("url", imageUrls);
        intent.putExtra("apartment_name", apartment_name);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Requests a new connection as soon as the old one is suspended.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("ConnectionFaildErrOR", connectionResult.toString());
    }

    /**
     * Feeds the gallery straight from imageUrls; getItem and getItemId both return the position,
     * not the URL.
     */
    private class ImageGalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled view when the gallery offers one, so item_gallery_image must have
            // an ImageView as its root.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_gallery_image, parent, false);
            }
            // Glide loads the stored file name or URL as a bitmap and shows the house placeholder
            // until it arrives.
            Glide.with(context).load(imageUrls.get(position)).asBitmap().placeholder(R.drawable.house_placeholder).into(imageView);
            return imageView;
        }
    }

    private GoogleMap mMap;
    private UiSettings mUiSettings;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The map callback arrives after onCreate has read the coordinates. With no cached row for
        // this apartment they stay null, and the map is left without a marker.
        if (strg_lat == null || strg_longi == null) {
            return;
        }
        // The stored coordinates must be decimal strings such as "-1.5"; parseDouble throws on
        // anything else.
        double lat = Double.parseDouble(strg_lat);
        double lng = Double.parseDouble(strg_longi);
        LatLng latLng = new LatLng(lat, lng);
        mMap.addMarker(new MarkerOptions().position(latLng).title(apartment_name));
        // This first move keeps the default zoom. When a location permission is granted, the
        // camera moves again below to zoom level 13 on the same point.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        mUiSettings = mMap.getUiSettings();
        mMap.setBuildingsEnabled(true);
        mUiSettings.setMyLocationButtonEnabled(true);
        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setMapToolbarEnabled(true);
        mUiSettings.setAllGesturesEnabled(true);
        // setMyLocationEnabled throws a SecurityException without fine or coarse location
        // permission, so both the blue location dot and the closer zoom depend on this check.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            float zoomLevel = 13.0f;
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true makes the inflated main menu appear in the action bar.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen and returns to the one below it; the item is still
        // passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
