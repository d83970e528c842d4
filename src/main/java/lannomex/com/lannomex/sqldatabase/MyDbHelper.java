/*
 * Defines the SQLite schema for the app's local database as twelve CREATE TABLE statements held in
 * fields, and runs all of them from onCreate when the helper first creates the database file.
 * Every column apart from the autoincrement _id key is TEXT, so numbers such as costs or
 * coordinates are stored as strings. Several table and column names come from Constants, so the
 * schema and the code that queries it agree only through those shared names. onUpgrade does
 * nothing, so a version change leaves existing tables untouched.
 */
package lannomex.com.lannomex.sqldatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDbHelper extends SQLiteOpenHelper
{

    /**
     * Each statement uses IF NOT EXISTS, so running it against a database that already has the
     * table is a no-op rather than an error.
     */
    String my_apartment = "CREATE TABLE IF NOT EXISTS my_apartment_table" +
            "(_id INTEGER  PRIMARY KEY AUTOINCREMENT, apartment_id TEXT, apartment_name TEXT, agent_id TEXT, mname TEXT, short_description TEXT, longitude TEXT, latitude TEXT, main_pic TEXT, inside TEXT, extra1 TEXT, extra2 TEXT, house_no TEXT, cname TEXT, ccontact TEXT, caretaker_email TEXT, town_name TEXT, house_type TEXT )";

    String credentials_table = "CREATE TABLE IF NOT EXISTS credential_table" +
    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, firstname TEXT, lastname TEXT, phone TEXT, tenant_id TEXT, email TEXT )";

    String apartments = "CREATE TABLE IF NOT EXISTS apartment" +
    "(_id INTEGER  PRIMARY KEY AUTOINCREMENT, apartment_name TEXT, apartment_id TEXT, short_description TEXT, house_type TEXT, main_pic TEXT, inside TEXT, extra1 TEXT, " +
    "extra2 TEXT, features TEXT, feature_icon TEXT, county_name TEXT, town_name TEXT, cost TEXT, description TEXT, mname TEXT, mcontact TEXT, cname TEXT, ccontact TEXT, latitude TEXT," +
    " longitude TEXT, kitchen TEXT, bedroom TEXT, washroom TEXT, sittingroom TEXT, floor TEXT)";


    String images_table = "CREATE TABLE IF NOT EXISTS imagestable" +
     "(_id INTEGER PRIMARY KEY AUTOINCREMENT, apartment_id TEXT, imgid TEXT, img_file_name TEXT )";

    String town_table = "CREATE TABLE IF NOT EXISTS town" +
    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, county_id TEXT, town_id TEXT, town_name TEXT)";

    String features = "CREATE TABLE IF NOT EXISTS feature" +
    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, feature_id TEXT, feature_icon TEXT, feature_name TEXT)";

    String house_type = "CREATE TABLE IF NOT EXISTS house_type" +
    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, type_id TEXT, type_name TEXT)";

    String  landlord_appartment = "CREATE TABLE IF NOT EXISTS table_l_app" +
    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, l_app_id TEXT, l_app_name TEXT)";

    String advert_table = "CREATE TABLE IF NOT EXISTS adverts" +
    "(_id INTEGER  PRIMARY KEY AUTOINCREMENT, iname TEXT, description TEXT, identifier TEXT )";

    String filter_table = "CREATE TABLE IF NOT EXISTS table_filters" +
            "(_id INTEGER  PRIMARY KEY AUTOINCREMENT, filter_town TEXT, filter_type TEXT, filter_max_cost TEXT )";

    /**
     * Table and column names are concatenated from Constants, and the literal parts supply the
     * spaces and TEXT types, so each constant must be a bare identifier.
     */
    String set_table = "CREATE TABLE IF NOT EXISTS "+Constants.SET_TABLE +
    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, apartment_id TEXT, "+Constants.RENT +" TEXT, "+Constants.UNIT_TYPE_ID +" TEXT )";

    String notification_table = "CREATE TABLE IF NOT EXISTS "+Constants.NOTIFICATION_TABLE +
            "(_id INTEGER  PRIMARY KEY AUTOINCREMENT, "+Constants.NOTIFICATION_TITLE+" TEXT, "+Constants.NOTIFICATION_MESSAGE+" TEXT, "+
            Constants.NOTIFICATION_STATUS+" TEXT, "+Constants.NOTIFICATION_TYPE+" TEXT, "+Constants.NOTIFICATION_DELIVERY_MODE+" TEXT, "+
            Constants.NOTIFICATION_FROM+" TEXT, "+Constants.NOTIFICATION_DATE+" TEXT )";


    String subscription_table = "CREATE TABLE IF NOT EXISTS "+Constants.SUBSCRIPTIONS_TABLE +
            "(_id INTEGER  PRIMARY KEY AUTOINCREMENT, "+Constants.SUBSCRIPTIONS_NAME+" TEXT, "+Constants.SUBSCRIPTIONS_TYPE+" TEXT )";


    /**
     * Name and version go straight to SQLiteOpenHelper, which opens the file lazily and calls
     * onCreate or onUpgrade on the first getWritableDatabase or getReadableDatabase call.
     */
    public MyDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    /**
     * Runs only when the database file does not exist yet. The order of the statements does not
     * matter because no table references another.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        //Create The Tables

        db.execSQL(images_table);
        db.execSQL(apartments);
        db.execSQL(town_table);
        db.execSQL(features);
        db.execSQL(house_type);
        db.execSQL(filter_table);
        db.execSQL(landlord_appartment);
        db.execSQL(my_apartment);
        db.execSQL(credentials_table);
        db.execSQL(set_table);
        db.execSQL(notification_table);
        db.execSQL(subscription_table);
        // Logs the on-device file path under the tag PATHPATH after creation.
        Log.d("PATHPATH", db.getPath());

    }

    /**
     * Existing installs keep the tables they were created with, so a statement added above only
     * reaches a database created after the change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }
}
