/*
 * Wraps one SQLiteDatabase connection behind small insert, query, update and delete methods over
 * the app's local tables: adverts, apartments and their images, towns, house types, features,
 * filters, l_app, the user's own apartment, credentials, unit sets, notifications and
 * subscriptions. The constructor only builds the helper. open() must run before any other method,
 * since each one uses the db field it sets, and close() ends that connection. Writes build
 * ContentValues keyed by Constants names, and reads return a Cursor that the caller owns and must
 * close. Every write method returns void, so callers never learn whether an insert failed or how
 * many rows an update or delete touched.
 */
package lannomex.com.lannomex.sqldatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MyDb
{
    Context context;

    MyDbHelper helper;

    /**
     * Stays null until open() runs; any method called before that throws NullPointerException.
     */
    SQLiteDatabase db;

    public MyDb(Context c)
    {
        context = c;
        // The helper is created here, but no connection is taken until open().
        helper = new MyDbHelper(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
    }

    public void open()
    {
        // Sets the db field that every other method depends on.
        db = helper.getWritableDatabase();
    }

    public void close()
    {
        // Throws NullPointerException if open() was never called.
        db.close();
    }

    public void insert_image(String img, String desc, String advert_identifier)
    {
        ContentValues cv = new ContentValues();
        cv.put(Constants.ADVERT_IMAGE_NAME, img);
        cv.put(Constants.ADVERT_DESCRIPTION, desc);
        cv.put(Constants.ADVERT_IDENTIFIER, advert_identifier);
        // insert reports failure by returning -1, which is discarded here.
        db.insert(Constants.ADVERTS_TABLE, null, cv);
    }

    public Cursor cursor()
    {
        Cursor c = db.query(Constants.ADVERTS_TABLE, null, null, null, null, null, null);
        return c;
    }

    public Cursor advert_check(String adv_id)
    {
        // Matches on the image-name column, which insert_image fills from its img argument, and
        // returns every matching advert row.
        Cursor c = db.query(Constants.ADVERTS_TABLE, null, Constants.ADVERT_IMAGE_NAME + "=?", new String[]{adv_id}, null, null, null);
        return c;
    }

    public void advert_update(String adv_id, String desc, String img_url)
    {
        ContentValues cv = new ContentValues();
        cv.put(Constants.ADVERT_DESCRIPTION, desc);
        cv.put(Constants.ADVERT_IMAGE_NAME, adv_id);
        db.update(Constants.ADVERTS_TABLE, cv, Constants.ADVERT_IDENTIFIER + "=?", new String[]{img_url});
    }

    public Cursor getUrl(String advert_identifier)
    {
        // Returns every advert row whose identifier equals the argument; select_image runs the
        // same filter.
        Cursor c = db.query(Constants.ADVERTS_TABLE, null, Constants.ADVERT_IDENTIFIER + "=?", new String[]{advert_identifier}, null, null, null);
        return c;
    }

    public void delete()
    {
        // A null where-clause removes every advert row.
        db.delete(Constants.ADVERTS_TABLE, null, null);
    }

    public Cursor select_image(String advert_identifier)
    {
        Cursor cur = db.query(Constants.ADVERTS_TABLE, null, Constants.ADVERT_IDENTIFIER + "=?", new String[]{advert_identifier}, null, null, null);
        return cur;
    }

    //insert full details
    public void apartment_insert(String apartmet_id, String apartmet_name, String short_desc, String description, String housetype, String pic, String features, String cost, String mname, String mcontact, String cname, String ccontact, String lat, String lon, String icon, String county_name, String town_name)
    {
        // Adds one apartment row without checking for an existing row with the same apartment_id,
        // so duplicates are limited only by the table's own constraints.
        ContentValues cv = new ContentValues();
        cv.put(Constants.APARTMENT_NAME, apartmet_name);
        cv.put(Constants.APARTMENT_ID, apartmet_id);
        cv.put(Constants.COST, cost);
        cv.put(Constants.SHORT_DESCRIPTION, short_desc);
        // These literals equal Constants.HOUSE_TYPE and Constants.DESCRIPTION, which
        // building_details reads back.
        cv.put("house_type", housetype);
        cv.put("description", description);
        cv.put(Constants.MAIN_PIC, pic);
        cv.put(Constants.FEATURES, features);
        cv.put(Constants.MANAGER_NAME, mname);
        cv.put(Constants.MANAGER_CONTACTS, mcontact);
        cv.put(Constants.CARETAKER_NAME, cname);
        cv.put(Constants.CARETAKER_CONTACTS, ccontact);
        cv.put(Constants.LATITUDE, lat);
        cv.put(Constants.LONGITUDE, lon);
        // The feature icon is stored on the apartment row itself and returned by building_details.
        cv.put(Constants.FEATURES_ICON, icon);
        cv.put(Constants.COUNTY_NAME, county_name);
        cv.put(Constants.TOWN_NAME, town_name);
        db.insert(Constants.APARTMENT_TABLE, null, cv);
    }

    public void apartmentUpdate(String apartmet_id, String apartmet_name, String short_desc, String description, String housetype, String pic, String inside_pic, String extra1, String extra2, String features, String cost, String mname, String mcontact, String cname, String ccontact, String lat, String lon, String kitchen, String bedroom, String washroom, String sitting_room, String floor, String identifier)

    {
        // Rows are chosen by identifier while apartmet_id is written as a value, so passing a
        // different id changes the row's key; identifier 12 with apartmet_id 12 leaves the key as
        // it was.
        ContentValues cv = new ContentValues();
        cv.put(Constants.APARTMENT_NAME, apartmet_name);
        cv.put(Constants.APARTMENT_ID, apartmet_id);
        cv.put(Constants.COST, cost);
        cv.put(Constants.SHORT_DESCRIPTION, short_desc);
        cv.put(Constants.HOUSE_TYPE, housetype);

        cv.put(Constants.DESCRIPTION, description);
        cv.put(Constants.MAIN_PIC, pic);

        cv.put(Constants.INSIDE, inside_pic);
        cv.put(Constants.EXTRA1, extra1);
        cv.put(Constants.EXTRA2, extra2);

        cv.put(Constants.FEATURES, features);
        cv.put(Constants.MANAGER_NAME, mname);
        cv.put(Constants.MANAGER_CONTACTS, mcontact);
        cv.put(Constants.CARETAKER_NAME, cname);
        cv.put(Constants.CARETAKER_CONTACTS, ccontact);
        cv.put(Constants.LATITUDE, lat);
        cv.put(Constants.LONGITUDE, lon);

        cv.put(Constants.KITCHEN, kitchen);
        cv.put(Constants.BEDROOM, bedroom);
        cv.put(Constants.WASHROOM, washroom);
        cv.put(Constants.SITTINGROOM, sitting_room);
        cv.put(Constants.FLOOR, floor);
        // Every row whose apartment_id equals identifier gets the same values; if none match,
        // nothing changes and no error is raised.
        db.update(Constants.APARTMENT_TABLE, cv, Constants.APARTMENT_ID + "=?", new String[]{identifier});
    }

    public Cursor Hall(String id)
    {
        // Returns all columns of every apartment row with this id; a null id throws, because query
        // rejects null selection arguments.
        Cursor c = db.query(Constants.APARTMENT_TABLE, null, Constants.APARTMENT_ID + "=?", new String[]{id}, null, null, null);
        return c;
    }

    public Cursor building_details(String id)
    {
        // DISTINCT folds together rows of the same apartment that agree on all fourteen selected
        // columns; two rows differing only in apartment_name come back as one.
        String query = "SELECT DISTINCT " + Constants.MANAGER_NAME + "," + Constants.MANAGER_CONTACTS + "," + Constants.CARETAKER_NAME + "," + Constants.CARETAKER_CONTACTS + "," + Constants.FEATURES + "," + Constants.SHORT_DESCRIPTION + "," + Constants.COST + "," + Constants.HOUSE_TYPE + "," + Constants.FEATURES_ICON + "," + Constants.DESCRIPTION + "," + Constants.LATITUDE + "," + Constants.LONGITUDE + "," + Constants.COUNTY_NAME + "," + Constants.TOWN_NAME+ " FROM " + Constants.APARTMENT_TABLE + " WHERE " + Constants.APARTMENT_ID + "=?";
        // String.valueOf binds a null id as the text null instead of throwing.
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(id)});
        return c;
    }
    public  Cursor getBuildingHouseType(String apartment_id){

        // Without DISTINCT, this returns one house_type and cost pair per stored row, duplicates
        // included.
        String query = "SELECT " + Constants.HOUSE_TYPE + "," + Constants.COST +" FROM " + Constants.APARTMENT_TABLE + " WHERE " + Constants.APARTMENT_ID + "=?";
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(apartment_id)});
        return c;
    }
    public Cursor getApartments()
    {
        // No ORDER BY is given, so rows come back in whatever order SQLite returns them.
        Cursor c = db.query(Constants.APARTMENT_TABLE, null, null, null, null, null, null);
        return c;
    }

    public void deleteApartment()
    {
        // Removes every apartment row.
        db.delete(Constants.APARTMENT_TABLE, null, null);
    }

    public void InsertTowns(String ctyId, String twnId, String twnName)
    {
        ContentValues cv = new ContentValues();

        cv.put(Constants.COUNTY_ID, ctyId);
        cv.put(Constants.TOWN_ID, twnId);
        cv.put(Constants.TOWN_NAME, twnName);
        db.insert(Constants.TABLE_TOWN, null, cv);
    }

    public Cursor getTowns()
    {
        Cursor c = db.query(Constants.TABLE_TOWN, null, null, null, null, null, null);
        return c;
    }

    public void delTown()
    {
        db.delete(Constants.TABLE_TOWN, null, null);
    }

    public Cursor getTownID(String town)
    {
        // Looks up towns by stored name: an unknown name gives an empty cursor, and a repeated
        // name gives several rows.
        Cursor c = db.query(Constants.TABLE_TOWN, null, Constants.TOWN_NAME + "=?", new String[]{town}, null, null, null);
        return c;
    }

    public void insertappImage(String appId, String imgId, String imgfilename)
    {
        ContentValues cv = new ContentValues();

        cv.put(Constants.APARTMENT_ID, appId);
        cv.put(Constants.IMG_ID, imgId);
        cv.put(Constants.IMG_FILE_NAME, imgfilename);
        // Each image row is tied to its apartment through apartment_id, which getImages filters
        // on.
        db.insert(Constants.IMG_TABLE, null, cv);
    }

    public Cursor getImages(String appId)
    {
        Cursor c = db.query(Constants.IMG_TABLE, null, Constants.APARTMENT_ID + " =?", new String[]{appId}, null, null, null);
        return c;
    }

    public void delImg()
    {
        // Clears the images of every apartment, not only one.
        db.delete(Constants.IMG_TABLE, null, null);
    }

    public void FeatureInsert(String featureId, String featureName, String featureIcon)
    {
        ContentValues cv = new ContentValues();

        cv.put(Constants.FEATURES_ID, featureId);
        cv.put(Constants.FEATURES_NAME, featureName);
        cv.put(Constants.FEATURES_ICON, featureIcon);

        // Adds a feature row; this class has no method that removes features.
        db.insert(Constants.TABLE_FEATURES, null, cv);
    }

    public Cursor getFeatures()
    {
        Cursor c = db.query(Constants.TABLE_FEATURES, null, null, null, null, null, null);
        return c;
    }

    public void InsertHouseType(String typeId, String typeName)
    {
        ContentValues cv = new ContentValues();

        cv.put(Constants.TYPE_ID, typeId);
        cv.put(Constants.TYPE_NAME, typeName);

        db.insert(Constants.TABLE_HOUSE_TYPE, null, cv);
    }

    public Cursor getHouseType()
    {
        Cursor c = db.query(Constants.TABLE_HOUSE_TYPE, null, null, null, null, null, null);
        return c;
    }

    public void delType()
    {
        db.delete(Constants.TABLE_HOUSE_TYPE, null, null);
    }

    public Cursor getHouseID(String type)
    {
        // Reverse lookup from a type name to its rows, the same way getTownID works for towns.
        Cursor c = db.query(Constants.TABLE_HOUSE_TYPE, null, Constants.TYPE_NAME + "=?", new String[]{type}, null, null, null);
        return c;
    }

    public Cursor CheckFilters()
    {
        // An empty cursor means no filter rows are stored.
        Cursor c = db.query(Constants.TABLE_FILTERS, null, null, null, null, null, null);
        return c;
    }

    public void delFilters()
    {
        db.delete(Constants.TABLE_FILTERS, null, null);
    }

    public void InsertLapp(String id, String name)
    {
        ContentValues cv = new ContentValues();

        cv.put(Constants.L_APP_ID, id);
        cv.put(Constants.L_APP_NAME, name);
        db.insert(Constants.TABLE_L_APP, null, cv);
    }

    public Cursor getLapp()
    {
        Cursor c = db.query(Constants.TABLE_L_APP, null, null, null, null, null, null);
        return c;
    }

    public void InsertMyApartment(String apartmentId, String apartmentName, String agentId, String mName, String appartmentDescription, String latitude, String longitude, String mainpic, String innnerpic, String extra1image, String extra2image, String apartmentType, String houseNo, String cName, String cContacts, String cemail, String town)
    {
        // The description argument goes into short_description, mName goes into the manager-name
        // column, and town is stored by name.
        ContentValues cv = new ContentValues();

        cv.put(Constants.APARTMENT_ID, apartmentId);
        cv.put(Constants.APARTMENT_NAME, apartmentName);
        cv.put(Constants.AGENT_ID, agentId);
        cv.put(Constants.MANAGER_NAME, mName);
        cv.put(Constants.SHORT_DESCRIPTION, appartmentDescription);
        cv.put(Constants.LATITUDE, latitude);
        cv.put(Constants.LONGITUDE, longitude);
        cv.put(Constants.MAIN_PIC, mainpic);
        cv.put(Constants.INSIDE, innnerpic);
        cv.put(Constants.EXTRA1, extra1image);
        cv.put(Constants.EXTRA2, extra2image);
        cv.put(Constants.HOUSE_NO, houseNo);
        cv.put(Constants.HOUSE_TYPE, apartmentType);
        cv.put(Constants.CARETAKER_NAME, cName);
        cv.put(Constants.CARETAKER_CONTACTS, cContacts);
        cv.put(Constants.CARETAKER_EMAIL, cemail);
        cv.put(Constants.TOWN_NAME,town);

        db.insert(Constants.MY_APARTMENT_TABLE, null, cv);
    }

    public Cursor getMyApartment()
    {
        Cursor c = db.query(Constants.MY_APARTMENT_TABLE, null, null, null, null, null, null);
        return c;
    }

    public Cursor getMyApartmentDetails(String id)
    {
        Cursor c = db.query(Constants.MY_APARTMENT_TABLE, null, Constants.APARTMENT_ID + "=?", new String[]{id}, null, null, null);
        return c;
    }

    public void DelMyApartment()
    {
        // Removes every row of the user's own apartment table.
        db.delete(Constants.MY_APARTMENT_TABLE, null, null);
    }

    public void InsertCredentials(String fname, String lname, String email, String phone, String tId)
    {
        ContentValues cv = new ContentValues();
        cv.put(Constants.FIRSTNAME, fname);
        cv.put(Constants.LASTNAME, lname);
        cv.put(Constants.EMAIL, email);
        cv.put(Constants.PHONE, phone);
        cv.put(Constants.TENANT_ID, tId);

        // The first name is also logged under the tag CredInst after the insert.
        db.insert(Constants.CREDENTIALSTABLE, null, cv);
        Log.e("CredInst", fname);
    }

    public Cursor getCredentials()
    {
        Cursor c = db.query(Constants.CREDENTIALSTABLE, null, null, null, null, null, null);
        return c;
    }

    public void deleteCredentials()
    {
        // Removes every credentials row.
        db.delete(Constants.CREDENTIALSTABLE, null, null);
    }
    //set database
    public void setInsert(String apartmentId, String rent, String unitTypeId)
    {
        ContentValues cv = new ContentValues();
        cv.put(Constants.APARTMENT_ID, apartmentId);
        cv.put(Constants.RENT, rent);
        cv.put(Constants.UNIT_TYPE_ID, unitTypeId);
        db.insert(Constants.SET_TABLE, null, cv);
    }
    public Cursor getSetById(String APId)
    {
        // Returns all unit-set rows stored for one apartment.
        Cursor c = db.query(Constants.SET_TABLE, null, Constants.APARTMENT_ID + " =?", new String[]{APId}, null, null, null);
        return c;
    }
    public void delSet()
    {
        db.delete(Constants.SET_TABLE, null, null);
    }

    //notifications
    public void InsertNotification(String title, String message, String date, String type, String delivery_mode, String msg_from)
    {
        ContentValues cv = new ContentValues();
        cv.put(Constants.NOTIFICATION_TITLE, title);
        cv.put(Constants.NOTIFICATION_MESSAGE, message);
        cv.put(Constants.NOTIFICATION_TYPE, type);
        // New notifications always start with status 0, and no method in this class changes that
        // value.
        cv.put(Constants.NOTIFICATION_STATUS, "0");
        cv.put(Constants.NOTIFICATION_DELIVERY_MODE, delivery_mode);
        cv.put(Constants.NOTIFICATION_FROM, msg_from);
        cv.put(Constants.NOTIFICATION_DATE, date);
        db.insert(Constants.NOTIFICATION_TABLE, null, cv);
    }
    public Cursor getNotifications()
    {
        // Newest first by notification_date as stored, while the type and sender queries below
        // sort oldest first.
        Cursor c = db.rawQuery("SELECT * FROM notification_table ORDER BY notification_date DESC",null);
        return c;
    }
    public Cursor getNotificationsBytype(String msg_type)
    {
        // String.valueOf binds a null type as the text null, so the query runs instead of
        // throwing.
        Cursor c = db.rawQuery("SELECT * FROM notification_table where notification_type =? ORDER BY notification_date ASC",new String[]{String.valueOf(msg_type)});
        return c;
    }
    public Cursor getNotificationsByFrom(String msg_from)
    {
        Cursor c = db.rawQuery("SELECT * FROM notification_table where notification_from =? ORDER BY notification_date ASC",new String[]{String.valueOf(msg_from)});
        return c;
    }
    public void DeleteNotification(String date)
    {
        // The date is the only key, so every notification sharing that exact date value is
        // removed; two messages saved with the same date string are both deleted.
        db.delete(Constants.NOTIFICATION_TABLE, Constants.NOTIFICATION_DATE + "=?", new String[]{date});
    }

    //notification subscriptions
    public void InsertSubscription(String name, String type)
    {
        ContentValues cv = new ContentValues();
        cv.put(Constants.SUBSCRIPTIONS_NAME, name);
        cv.put(Constants.SUBSCRIPTIONS_TYPE, type);
        db.insert(Constants.SUBSCRIPTIONS_TABLE, null, cv);
    }
    public Cursor getSubscription()
    {
        Cursor c = db.rawQuery("SELECT * FROM subscriptions_table",null);
        return c;
    }
    public Cursor getSubscriptionBytype(String msg_type)
    {
        // Returns every subscription whose type column equals msg_type.
        Cursor c = db.rawQuery("SELECT * FROM subscriptions_table where subscriptions_type =?",new String[]{String.valueOf(msg_type)});
        return c;
    }
    public void DeleteSubscription()
    {
        // Removes every subscription row.
        db.delete(Constants.SUBSCRIPTIONS_TABLE, null, null);
    }
    public void DeleteSubscriptionbyName(String name)
    {
        // Removes every subscription with this name, which may be more than one row.
        db.delete(Constants.SUBSCRIPTIONS_TABLE, Constants.SUBSCRIPTIONS_NAME+ "=?", new String[]{name});
    }
}
