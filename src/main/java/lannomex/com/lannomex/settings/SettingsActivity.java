/*
 * Shows the settings screen loaded from R.xml.preferences and copies up to three notification
 * switches into a private preferences file. onCreate loads the screen, opens the PREF_NAME file
 * with one shared editor, and attaches listeners to the edit entry and to each switch. On every
 * toggle, a switch listener writes 1 or 0 under its own int key, commits, and shows a toast. While
 * in the foreground, the activity also listens to the screen's own preferences, registering in
 * onResume and unregistering in onPause.
 */
package lannomex.com.lannomex.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.view.MenuItem;
import android.widget.Toast;

import lannomex.com.lannomex.R;
import lannomex.com.lannomex.features.PopingActivity;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener
{

    /**
     * One editor from onCreate is shared by all switch listeners; each commits right after its
     * put, so the value is written synchronously before the toast appears.
     */
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    /**
     * Name of the private file holding the int flags building_notifications,
     * neighborhood_notifications and info_notifications, apart from the default file where the
     * screen saves switch states.
     */
    public static final String PREF_NAME = "nyumba";
    Context context;
    SwitchPreference swhBuilbing;
    SwitchPreference swhNeighbor;
    SwitchPreference swhInfo;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The XML must define the keys building and neighborhood_watch and the key in
        // R.string.edit, since those lookups are used without a null check and a missing one
        // throws here; only promo is optional.
        addPreferencesFromResource(R.xml.preferences);
        context = getApplicationContext();

        //action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Settings");

        prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        editor = prefs.edit();

        Preference edit = findPreference(getString(R.string.edit));
        edit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // The intent only borrows the application context for the package; it is started
                // through this activity's startActivity, so no new-task flag is needed.
                Intent i = new Intent (context, PopingActivity.class);
                startActivity(i);
                return true;
            }
        });


        swhBuilbing = (SwitchPreference) findPreference("building");
        swhBuilbing.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object notiBuilding)
            {
                // A SwitchPreference passes its proposed state as a Boolean, which makes this cast
                // hold.
                boolean isnotiBuilding = (Boolean) notiBuilding;
                if (isnotiBuilding)
                {
                    // The state is stored as an int, so turning the switch on writes
                    // building_notifications=1, and turning it off writes 0.
                    editor.putInt("building_notifications", 1);
                    editor.commit();
                    Toast.makeText(context, "Building notifications on", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    editor.putInt("building_notifications", 0);
                    editor.commit();
                    Toast.makeText(context, "Building notification muted off", Toast.LENGTH_SHORT).show();
                }
                // Returning true accepts the change, so the switch flips and the framework saves
                // its boolean under building in the default preferences.
                return true;
            }
        });

        swhNeighbor = (SwitchPreference) findPreference("neighborhood_watch");
        swhNeighbor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object notiNeighbor)
            {
                boolean isnotiNeighbor = (Boolean) notiNeighbor;
                if (isnotiNeighbor)
                {
                    editor.putInt("neighborhood_notifications", 1);
                    editor.commit();
                    Toast.makeText(context, "Neighborhood notifications on", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    editor.putInt("neighborhood_notifications", 0);
                    editor.commit();
                    Toast.makeText(context, "Neighborhood notification muted off", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        swhInfo = (SwitchPreference) findPreference("promo");

        // If the XML has no promo preference, no listener is attached and info_notifications is
        // never written from this screen.
        if (swhInfo != null)
        {
            swhInfo.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                public boolean onPreferenceChange(Preference preference, Object isPromoNotiEnabled)
                {
                    boolean isnotiPromo = (Boolean) isPromoNotiEnabled;
                    if (isnotiPromo)
                    {
                        editor.putInt("info_notifications", 1);
                        editor.commit();
                        Toast.makeText(context, "Info notifications on", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        editor.putInt("info_notifications", 0);
                        editor.commit();
                        Toast.makeText(context, "Info notification muted off", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onResume()
    {
        // Paired with removal in onPause, so onSharedPreferenceChanged fires only while the screen
        // is in the foreground, and only for the screen's preferences, not the PREF_NAME file.
        super.onResume();
        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Unregister the listener
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Runs for any changed key and reads the saved building state, falling back to false when
        // nothing has been saved.
        boolean isBuilding = sharedPreferences.getBoolean("building", false);
    }

    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Shows the new value as text, e.g. true for a switch; newValue must be non-null for
        // toString.
        Toast.makeText(context, newValue.toString(), Toast.LENGTH_SHORT).show();
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow enabled in onCreate arrives as android.R.id.home and finishes the activity;
        // the item still goes to the superclass, whose result is returned.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }


}
