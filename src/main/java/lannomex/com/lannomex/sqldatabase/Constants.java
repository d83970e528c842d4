/*
 * Holds the names shared by the SQLite layer: the database file and version, the table and column
 * names, filter keys and a base web address. MyDb builds every ContentValues key and query
 * selection from these strings. A column renamed here therefore changes the SQL it sends, and the
 * new name must still match the columns of the tables in the database. Several column names are
 * reused across tables, so one constant can address a column in more than one table.
 */
package lannomex.com.lannomex.sqldatabase;

import android.provider.BaseColumns;

public class Constants
{
    /**
     * Passed to the database helper by the MyDb constructor, so every MyDb instance opens the same
     * file with the same version number.
     */
    public static final String DATABASE_NAME = "MyDb.db";
    public static final int DATABASE_VERSION = 1;
    public static final String CREDENTIALSTABLE = "credential_table";
    /**
     * Resolves to the platform's standard row-id column name from BaseColumns.
     */
    public static final String ID = BaseColumns._ID;
    public static final String COUNTY_ID = "county_id";
    public static final String COUNTY_NAME = "county_name";

    //house types and towns
    public static final String TYPE_ID = "type_id";
    public static final String TYPE_NAME = "type_name";
    /**
     * Holds the same string as HOUSE_TYPE below, so the house-type table name and the apartment
     * column share one name.
     */
    public static final String TABLE_HOUSE_TYPE = "house_type";
    public static final String TABLE_TOWN = "town";
    public static final String TOWN_ID = "town_id";
    public static final String TOWN_NAME = "town_name";

    /**
     * MyDb only reads and clears this table; it has no insert method for it.
     */
    public static final String TABLE_FILTERS = "table_filters";

    //for l_apartment
    public static final String TABLE_L_APP = "table_l_app";
    public static final String L_APP_ID = "l_app_id";
    public static final String L_APP_NAME = "l_app_name";

    /**
     * Advert columns; ADVERT_DESCRIPTION is the same string as DESCRIPTION, the apartment
     * description column.
     */
    public static final String ADVERT_IMAGE_NAME = "iname";
    public static final String ADVERT_DESCRIPTION = "description";
    public static final String ADVERT_IDENTIFIER = "identifier";
    public static final String ADVERTS_TABLE = "adverts";
    public static final String TABLE_FEATURES = "feature";
    public static final String FEATURES_ID = "feature_id";
    public static final String FEATURES_NAME = "feature_name";
    /**
     * Also written onto apartment rows by MyDb.apartment_insert and read back by building_details.
     */
    public static final String FEATURES_ICON = "feature_icon";

    //apartment and image tables
    public static final String APARTMENT_TABLE = "apartment";
    public static final String IMG_TABLE = "imagestable";

    //the top level url
    public static final String URL = "https://backend.example/api/";

    //apartment columns
    public static final String SHORT_DESCRIPTION = "short_description";
    /**
     * MyDb.apartment_insert spells this and DESCRIPTION as literals, so these strings and those
     * literals must agree.
     */
    public static final String HOUSE_TYPE = "house_type";
    public static final String HOUSE_NO = "house_no";
    public static final String DESCRIPTION = "description";
    public static final String MAIN_PIC = "main_pic";
    public static final String FEATURES = "features";
    public static final String MANAGER_NAME = "mname";
    public static final String MANAGER_CONTACTS = "mcontact";
    public static final String CARETAKER_NAME = "cname";
    public static final String CARETAKER_CONTACTS = "ccontact";
    /**
     * MyDb stores latitude and longitude from String arguments, not numeric values.
     */
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    //credentials columns
    public static final String FIRSTNAME = "firstname";
    public static final String LASTNAME = "lastname";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";

    /**
     * Links the apartment, image, my-apartment and unit-set tables; every per-apartment lookup in
     * MyDb filters on this column.
     */
    public static final String APARTMENT_ID = "apartment_id";
    public static final String APARTMENT_NAME = "apartment_name";

    //filter string
    public static final String FILTER_TOWN = "filter_town";
    public static final String FILTER_TYPE = "filter_type";
    public static final String FILTER_MAX_COST = "filter_max_cost";

    //my apartment

    public static final String MY_APARTMENT_TABLE = "my_apartment_table";
    public static final String AGENT_ID = "agent_id";
    /**
     * Picture columns set by InsertMyApartment and by apartmentUpdate.
     */
    public static final String INSIDE = "inside";
    public static final String EXTRA1 = "extra1";
    public static final String EXTRA2 = "extra2";
    /**
     * Stored on the credentials row by InsertCredentials.
     */
    public static final String TENANT_ID = "tenant_id";

    public static final String IMG_ID = "imgid";
    public static final String IMG_FILE_NAME = "img_file_name";

    public static final String CARETAKER_EMAIL = "caretaker_email";

    public static final String COST = "cost";

    //house interiors
    public static final String KITCHEN = "kitchen";
    /**
     * Room and floor columns, written only by apartmentUpdate.
     */
    public static final String BEDROOM = "bedroom";
    public static final String WASHROOM = "washroom";
    public static final String SITTINGROOM = "sittingroom";
    public static final String FLOOR = "floor";

    //unit set strings
    public static String SET_TABLE = "set_table";
    /**
     * From here on the names are not final, so they are plain static fields read at each use;
     * reassigning one changes every later MyDb call that reads it.
     */
    public static String RENT = "rent";
    public static String UNIT_TYPE_ID = "unit_type_id";


    //notifications
    public static String NOTIFICATION_TABLE = "notification_table";
    /**
     * MyDb's notification and subscription raw queries spell these table and column names as
     * literals, so renaming a constant here does not change those queries.
     */
    public static String NOTIFICATION_MESSAGE = "notification_message";
    public static String NOTIFICATION_TYPE = "notification_type";
    public static String NOTIFICATION_STATUS= "notification_status";
    public static String NOTIFICATION_DELIVERY_MODE= "notification_delivery_mode";
    public static String NOTIFICATION_TITLE= "notification_title";
    public static String NOTIFICATION_FROM= "notification_from";
    /**
     * Sort key for notification lists and the only match key for MyDb.DeleteNotification.
     */
    public static String NOTIFICATION_DATE= "notification_date";

    //notification subscriptions
    public static String SUBSCRIPTIONS_TABLE = "subscriptions_table";
    /**
     * Filter column for MyDb.getSubscriptionBytype, while the name column below is the key for
     * DeleteSubscriptionbyName.
     */
    public static String SUBSCRIPTIONS_TYPE = "subscriptions_type";
    public static String SUBSCRIPTIONS_NAME = "subscriptions_name";
}
