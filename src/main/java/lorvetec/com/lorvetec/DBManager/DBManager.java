/*
 * Keeps the app's users, their profiles, per-profile temperature readings, readings not yet tied
 * to a profile, and an illness list in a local SQLite database, and mirrors some deletions to a
 * web service. Profiles and readings carry a sync_status text: rows marked "Local" are returned by
 * the getUnSynced methods for upload and then stamped with their server id by the AsSynced
 * updates, while rows pulled from the server are inserted directly as "Cloud" by
 * addCloudUserProfiles. Most data methods obtain the writable database from the helper, run their
 * SQL, and close it before returning. Network work runs on two inner AsyncTasks. One downloads a
 * profile image and writes it back through updateUserProfilePic. The other sends a delete request
 * and only logs the reply.
 */
package lorvetec.com.lorvetec.DBManager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.Helpers.HashConverter;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.Illness;
import lorvetec.com.lorvetec.Model.ProfileTemperature;
import lorvetec.com.lorvetec.Model.Temperature;
import lorvetec.com.lorvetec.Model.User;
import lorvetec.com.lorvetec.Model.UserProfile;

// Each data method opens and closes the one shared database, and screens call them from both the
// UI thread and background tasks, so they are synchronized: one call cannot close it under another.
public class DBManager extends SQLiteOpenHelper {

    /**
     * Log tag and preference file name are read from the shared config class once, when DBManager
     * is first loaded.
     */
    private static final String TAG = SwaiveConfig.getTag();
    private static final String PREF_NAME = SwaiveConfig.getPrefName();
    private SharedPreferences sharedPreferences;

    /**
     * Schema version handed to SQLiteOpenHelper. Raising it in the config makes the helper call
     * onUpgrade on the next open, and onUpgrade drops and recreates the five tables, so stored
     * rows are lost rather than migrated.
     */
    private static final int DATABASE_VERSION = SwaiveConfig.getDbVersion();

    // Database Name
    private static final String DATABASE_NAME = SwaiveConfig.getDbName();

    // Tables
    private static final String TABLE_USERS = "st_users";
    /**
     * Table names are concatenated straight into SQL strings below. onCreate only runs when the
     * database file does not exist yet, so renaming one here affects existing installs only after
     * onUpgrade rebuilds the tables.
     */
    private static final String TABLE_USER_PROFILES = "st_user_profiles";
    private static final String TABLE_PROFILE_TEMPERATURES = "st_profile_temperatures";
    private static final String TABLE_SICKNESS = "st_sickness";

    /**
     * USER TABLE
     */
    private static final String COLUMN_USER_ID = "id";                          // INTEGER
    /**
     * The trailing notes give the type the column is given in onCreate. SQLite uses these as
     * affinities rather than strict types, so a value of another kind can still be stored.
     */
    private static final String COLUMN_USER_NAME = "name";                      // STRING
    private static final String COLUMN_USER_EMAIL = "email";                    // STRING
    /**
     * Created with INTEGER affinity, so a digits-only number is stored as an integer and any
     * leading zero is not kept; text with other characters is stored as TEXT.
     */
    private static final String COLUMN_USER_PHONE_NO = "phone_no";              // INTEGER
    private static final String COLUMN_USER_UDID = "udid";                      // STRING
    private static final String COLUMN_USER_PASSWORD = "password";              // STRING
    private static final String COLUMN_USER_IMG_BLOB = "img_data";              // BLOB
    private static final String COLUMN_USER_PROFILE_IMG = "profile_img";        // STRING
    private static final String COLUMN_USER_TOKEN_ID = "token_id";              // INTEGER
    /**
     * Created as TEXT in onCreate, while profile ids in st_user_profiles are INTEGER; comparisons
     * against it therefore follow SQLite's text rules.
     */
    private static final String COLUMN_USER_DEFAULT_PROF_ID = "default_profile_id"; // STRING
    private static final String COLUMN_USER_ACTIVE = "active";                  // INTEGER
    /**
     * Text timestamp copied in and out as-is by addUser and getUser; nothing here parses it.
     */
    private static final String COLUMN_USER_CREATED = "created";                // STRING

    /**
     * USER PROFILES TABLE
     */
    private static final String COLUMN_USER_PROFILE_ID = "id";                  // INTEGER
    /**
     * Server-side id of the profile. addUserProfile does not write it, so it stays NULL (read back
     * by getInt as 0) until updateUserProfileAsSynced stores the id the server assigned.
     * addCloudUserProfiles uses it to tell whether a downloaded profile is already present.
     */
    private static final String COLUMN_USER_PROFILE_CLOUD_ID = "cloud_id";      // INTEGER
    private static final String COLUMN_USER_PROFILE_USER_ID = "user_id";        // INTEGER
    private static final String COLUMN_USER_PROFILE_PROFILE_NAME = "profile_name"; // STRING
    private static final String COLUMN_USER_PROFILE_PROFILE_IMAGE = "profile_image"; // STRING
    private static final String COLUMN_USER_PROFILE_DOB = "dob";                    // STRING
    private static final String COLUMN_USER_PROFILE_IMG_BLOB = "img_data";          // BLOB
    private static final String COLUMN_USER_PROFILE_STATUS = "status";              // STRING
    private static final String COLUMN_USER_PROFILE_UPDATED = "updated";            // STRING
    /**
     * Pending rows are matched by the literal 'Local' in the unsynced queries. Rows uploaded
     * through updateUserProfileAsSynced, or inserted by addCloudUserProfiles, hold "Cloud".
     */
    private static final String COLUMN_USER_PROFILE_SYNC = "sync_status";           // STRING
    private static final String COLUMN_USER_PROFILE_FROM_CLOUD = "from_cloud";

    /**
     * PROFILE TEMPERATURE TABLE
     */
    private static final String COLUMN_PROF_TEMP_ID = "id";                 // INTEGER
    /**
     * Server id of the reading. It is filled on import by addCloudUserProfiles, and after upload
     * by updateProfileTemperatureAsSynced.
     */
    private static final String COLUMN_PROF_TEMP_CLOUD_ID = "cloud_id";     // INTEGER
    /**
     * Local id of the owning row in st_user_profiles, not its cloud id. addCloudUserProfiles looks
     * that local id up before inserting downloaded readings under it.
     */
    private static final String COLUMN_PROF_TEMP_PROFILE_ID = "profile_id";     // INTEGER
    private static final String COLUMN_PROF_TEMP_USER_ID = "user_id";           // INTEGER
    /**
     * Kept as TEXT, so every ORDER BY on this column compares strings character by character, not
     * as dates.
     */
    private static final String COLUMN_PROF_TEMP_TIME_TAKEN = "time_taken";     // STRING
    private static final String COLUMN_PROF_TEMP_TEMPERATURE = "temperature";       // STRING
    private static final String COLUMN_PROF_TEMP_TEMP_IMAGE = "temp_image";       // STRING
    /**
     * Created with INTEGER affinity but written with the strings "Local" and "Cloud". SQLite keeps
     * non-numeric text as TEXT in such a column, so the = 'Local' comparisons still match.
     */
    private static final String COLUMN_PROF_TEMP_SYNC = "sync_status";           // INTEGER
    private static final String COLUMN_PROF_TEMP_FROM_CLOUD = "from_cloud";
    /**
     * getProfileTemperatures and getProfileTemperaturesWithoutDrugs keep only rows whose temp_type
     * is 0. The history and unsorted readers return every type, together with drug_symptom.
     */
    private static final String COLUMN_PROF_TEMP_TYPE = "temp_type";    // INTEGER
    private static final String COLUMN_PROF_TEMP_DRUG_SYMPTOM = "drug_symptom"; // STRING


    /**
     * Un Assigned Temperatures TABLE
     */
    private static final String TABLE_UNASSIGNED_TEMPERATURES = "st_unassigned_temperatures";
    /**
     * Readings recorded before a profile is chosen. Reads return only the ten with the latest
     * time_taken, and flushOlderUnAssignedProfileTemperatures deletes the rest.
     */
    private static final String COLUMN_UT_ID = "id";        // INTEGER
    /**
     * Same column name as in the profile temperatures table; ordering on it is again a text
     * comparison.
     */
    private static final String COLUMN_UT_TEMP_TAKEN = "time_taken"; // STRING
    private static final String COLUMN_UT_TEMPERATURE = "temperature";   // STRING
    private static final String COLUMN_UT_SYNC = "sync_status";

    /**
     * SICKNESS TABLE
     */
    private static final String COLUMN_SICKNESS_ID = "id";  // INTEGER
    /**
     * Server id of the illness. getIllnessName looks names up by this value rather than by the
     * local id.
     */
    private static final String COLUMN_SICKNESS_CLOUD_ID = "cloud_id"; // INTEGER
    private static final String COLUMN_SICKNESS_NAME = "name";  // STRING
    private static final String COLUMN_SICKNESS_DESCRIPTION = "description"; // STRING

    /**
     * Image cache table
     */
    private static final String TABLE_IMAGE_CACHE = "st_images_cache";
    private static final String COLUMN_IMAGE_CACHE_ID = "id";
    private static final String COLUMN_IMAGE_CACHE_CLOUD_ID = "cloud_id";
    private static final String COLUMN_IMAGE_CACHE_IMAGE_NAME = "image_name";
    private static final String COLUMN_IMAGE_CACHE_IMAGE_BYTES = "image_bytes";


    // Cloud Url
    private static final String url = SwaiveConfig.getWebserviceUrl();

    /**
     * Opens the database named DATABASE_NAME at DATABASE_VERSION from the config; the factory
     * argument is forwarded to SQLiteOpenHelper as given.
     */
    public DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    /**
     * Here we create Tables
     * ER DIAGRAM
     * (User) -----< (User Profiles) >-----< (Profile Temperatures)
     * (UNA TEMP)
     * st_users(id,name,email,phone_no,udid,password,img_data,profile_img,default_profile_id,token_id,active,created) // PRIMARY KEY => id
     * st_user_profiles( id,cloud_id,user_id,profile_name,dob,img_data,profile_image,status,updated,sync_status)    // PRIMARY KEY => id
     * st_profile_temperatures(id,cloud_id,profile_id,user_id,time_taken,temperature,temp_image,temp_type,drug_symptom,sync_status) // PRIMARY KEY => id
     * st_unassigned_temperatures(id,time_taken,temperature) // PRIMARY KEY => id
     * st_sickness(id,cloud_id,name,description) // PRIMARY KEY => id
     *
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLiteOpenHelper calls this once, when the database file is first created, and onUpgrade
        // calls it again after dropping the tables. Each CREATE TABLE sits in its own try block,
        // so one failing statement is logged and the later tables are still attempted. IF NOT
        // EXISTS leaves any table that already exists untouched.
        Log.d(TAG, "Inside On Create DB");
        // Users Table
        String query_user = "CREATE TABLE IF NOT EXISTS " + TABLE_USERS + "(" +
                COLUMN_USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_USER_NAME + " TEXT," +
                COLUMN_USER_EMAIL + " TEXT," +
                COLUMN_USER_PHONE_NO + " INTEGER," +
                COLUMN_USER_UDID + " TEXT," +
                COLUMN_USER_PASSWORD + " TEXT," +
                COLUMN_USER_IMG_BLOB + " BLOB," +
                COLUMN_USER_PROFILE_IMG + " TEXT," +
                COLUMN_USER_DEFAULT_PROF_ID + " TEXT," +
                COLUMN_USER_TOKEN_ID + " INTEGER," +
                COLUMN_USER_ACTIVE + " INTEGER," +
                COLUMN_USER_CREATED + " TEXT" +
                ");";
        try {
            db.execSQL(query_user);
        } catch (Exception e) {
            Log.d(TAG, "ERROR: Error in Query " + query_user + " - " + e);
            e.printStackTrace();
        }

        // User Profiles Table
        String query_user_profile = "CREATE TABLE IF NOT EXISTS " + TABLE_USER_PROFILES + " (" +
                COLUMN_USER_PROFILE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_USER_PROFILE_CLOUD_ID + " INTEGER, " +
                COLUMN_USER_PROFILE_USER_ID + " INTEGER, " +
                COLUMN_USER_PROFILE_PROFILE_NAME + " TEXT, " +
                COLUMN_USER_PROFILE_DOB + " TEXT, " +
                COLUMN_USER_PROFILE_IMG_BLOB + " BLOB," +
                COLUMN_USER_PROFILE_PROFILE_IMAGE + " TEXT, " +
                COLUMN_USER_PROFILE_STATUS + " TEXT, " +
                COLUMN_USER_PROFILE_UPDATED + " TEXT, " +
                COLUMN_USER_PROFILE_SYNC + " TEXT " +
                ");";
        try {
            db.execSQL(query_user_profile);
        } catch (Exception e) {
            Log.d(TAG, "ERROR: Error in Query " + query_user_profile);
            e.printStackTrace();
        }

        // Profile Temperatures Table
        String query_profile_temperatures = "CREATE TABLE IF NOT EXISTS " + TABLE_PROFILE_TEMPERATURES + " ( " +
                COLUMN_PROF_TEMP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_PROF_TEMP_CLOUD_ID + " INTEGER, " +
                COLUMN_PROF_TEMP_PROFILE_ID + " INTEGER, " +
                COLUMN_PROF_TEMP_USER_ID + " INTEGER, " +
                COLUMN_PROF_TEMP_TIME_TAKEN + " TEXT, " +
                COLUMN_PROF_TEMP_TEMPERATURE + " TEXT, " +
                COLUMN_PROF_TEMP_TEMP_IMAGE + " TEXT, " +
                COLUMN_PROF_TEMP_TYPE + " INTEGER, " +
                COLUMN_PROF_TEMP_DRUG_SYMPTOM + " TEXT, " +
                COLUMN_PROF_TEMP_SYNC + " INTEGER " +
                ");";
        try {
            db.execSQL(query_profile_temperatures);
        } catch (Exception e) {
            Log.d(TAG, "ERROR: Error in Query " + query_profile_temperatures);
            e.printStackTrace();
        }

        // Unassigned Temperatures Table
        String query_ut = "CREATE TABLE IF NOT EXISTS " + TABLE_UNASSIGNED_TEMPERATURES + " ( " +
                COLUMN_UT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_UT_TEMP_TAKEN + " TEXT, " +
                COLUMN_UT_TEMPERATURE + " TEXT " +
                ");";
        try {
            db.execSQL(query_ut);
        } catch (Exception e) {
            Log.d(TAG, "ERROR: Error in Query " + query_ut);
        }

        // Sickness Table
        String quert_sk = "CREATE TABLE IF NOT EXISTS " + TABLE_SICKNESS + " ( " +
                COLUMN_SICKNESS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_SICKNESS_CLOUD_ID + " INTEGER, " +
                COLUMN_SICKNESS_NAME + " TEXT, " +
                COLUMN_SICKNESS_DESCRIPTION + " TEXT " +
                ");";
        try {
            db.execSQL(quert_sk);
        } catch (Exception e) {
            Log.d(TAG, "ERROR: Error in query " + quert_sk);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: all five tables are dropped and rebuilt empty through onCreate, so moving
        // to a new DATABASE_VERSION discards every stored user, profile, reading and illness.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE_TEMPERATURES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_PROFILES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_UNASSIGNED_TEMPERATURES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SICKNESS);

        // Create tables again
        onCreate(db);
    }

    /**
     * Empties the five tables but keeps their schema. DELETE does not reset the AUTOINCREMENT
     * counters kept in sqlite_sequence, so new rows continue numbering after the previous highest
     * id, e.g. 8 follows 7 even after a clear.
     */
    public synchronized void clearDB() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_PROFILE_TEMPERATURES);
        db.execSQL("DELETE FROM  " + TABLE_USERS);
        db.execSQL("DELETE FROM " + TABLE_USER_PROFILES);
        db.execSQL("DELETE FROM " + TABLE_UNASSIGNED_TEMPERATURES);
        db.execSQL("DELETE FROM " + TABLE_SICKNESS);
        db.close();
    }

    //////////////////////////////////////////////////////
    ///////// User Table Opertions Start ///////////////
    ///////////////////////////////////////////////////////

    /**
     * Adding a User
     *
     * @param user
     */
    public synchronized void addUser(User user) {
        // Inserts one user row whose id comes from AUTOINCREMENT. The row id returned by insert is
        // discarded, so a caller needing the new id has to look it up separately.
        ContentValues userVal = new ContentValues();
        userVal.put(COLUMN_USER_NAME, user.get_name());
        userVal.put(COLUMN_USER_EMAIL, user.get_email());
        userVal.put(COLUMN_USER_PHONE_NO, user.get_phone_no());
        userVal.put(COLUMN_USER_UDID, user.get_udid());
        userVal.put(COLUMN_USER_PASSWORD, user.get_password());
        userVal.put(COLUMN_USER_IMG_BLOB, user.getImg_bytes());
        userVal.put(COLUMN_USER_PROFILE_IMG, user.get_profile_img());
        userVal.put(COLUMN_USER_DEFAULT_PROF_ID, user.get_default_profile_id());
        userVal.put(COLUMN_USER_TOKEN_ID, user.get_token_id());
        userVal.put(COLUMN_USER_ACTIVE, user.get_active());
        userVal.put(COLUMN_USER_CREATED, user.get_created());
        SQLiteDatabase db = this.getWritableDatabase();
        // insert reports a failed write by returning -1 instead of throwing. The log line below is
        // reached whether or not the row was stored.
        db.insert(TABLE_USERS, null, userVal);
        db.close();
        Log.d(TAG, "User added successfully");

    }

    /**
     * Retrieving a User
     *
     * @param id
     * @return User
     */
    public synchronized User getUser(int id) {
        // The int id is concatenated into the SQL, so only a number can reach the WHERE clause. A
        // row with this id must exist: with none, moveToFirst leaves the cursor without a current
        // row and the first getString throws.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_USERS + " WHERE " + COLUMN_USER_ID + " = " + id;
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        User user = new User();
        // Only name, email, image bytes, created date and profile image name are copied into the
        // User. Phone, udid, token, default profile id and active are not set by this method.
        user.set_name(c.getString(c.getColumnIndex(COLUMN_USER_NAME)));
        user.set_email(c.getString(c.getColumnIndex(COLUMN_USER_EMAIL)));
        user.setImg_bytes(c.getBlob(c.getColumnIndex(COLUMN_USER_IMG_BLOB)));
        user.set_created(c.getString(c.getColumnIndex(COLUMN_USER_CREATED)));
        user.set_profile_img(c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_IMG)));
        db.close();
        return user;
    }

    /**
     * Update an user's profile pic
     *
     * @param id
     * @param data
     */
    public synchronized void updateUserPic(int id, byte[] data) {
        // Replaces only the img_data blob of the user whose id matches, with the id bound through
        // whereArgs. A null array stores NULL, and an unknown id changes no row.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_IMG_BLOB, data);

        // updating row
        String where = "id=?";
        String[] whereArgs = {String.valueOf(id)};
        db.update(TABLE_USERS, values, where, whereArgs);
        db.close();
    }

    /**
     * Delete a User
     *
     * @param id
     */
    public synchronized void deleteUser(int id) {
        // Removes only the st_users row. No foreign keys or cascades are declared, so that user's
        // profiles and readings stay in their tables.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_USERS + " WHERE " + COLUMN_USER_ID + " = " + id);
        db.close();
    }

    /**
     * Get All users
     *
     * @return
     */
    public synchronized String getUsers() {
        // Joins every non-null user name, each followed by a newline: rows "alpha", NULL, "beta"
        // give "alpha\nbeta\n". With no rows the loop never runs and the empty string is returned.
        // WHERE 1 is true for every row.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT " + COLUMN_USER_NAME + " from " + TABLE_USERS + " WHERE 1";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        String userNames = "";
        while (!cursor.isAfterLast()) {
            if (cursor.getString(cursor.getColumnIndex(COLUMN_USER_NAME)) != null) {
                userNames += cursor.getString(cursor.getColumnIndex(COLUMN_USER_NAME));
                userNames += "\n";
            }
            cursor.moveToNext();
        }
        db.close();
        return userNames;
    }

    ///////////////////////////////////////////////////////
    ///////////Users Table Opeartions End ///////////////
    ///////////////////////////////////////////////////////


    //////////////////////////////////////////////////////////
    ////////// User Profile Table Operations Start ///////////
    ////////////////////////////////////////////////////////////

    /**
     * Create a user profile
     *
     * @param userProfile
     */
    public synchronized void addUserProfile(UserProfile userProfile, int curUserId) {
        // Inserts a profile built from the given object. cloud_id is not written, so it stays NULL
        // until updateUserProfileAsSynced fills it. user_id is taken from the profile object.
        ContentValues profile = new ContentValues();
        profile.put(COLUMN_USER_PROFILE_USER_ID, userProfile.get_userId());
        profile.put(COLUMN_USER_PROFILE_PROFILE_NAME, userProfile.get_profileName());
        profile.put(COLUMN_USER_PROFILE_DOB, userProfile.get_dob());
        profile.put(COLUMN_USER_PROFILE_IMG_BLOB, userProfile.get_imgBytes());
        profile.put(COLUMN_USER_PROFILE_PROFILE_IMAGE, userProfile.get_profileImage());
        profile.put(COLUMN_USER_PROFILE_STATUS, userProfile.get_status());
        profile.put(COLUMN_USER_PROFILE_UPDATED, userProfile.get_updated());
        profile.put(COLUMN_USER_PROFILE_SYNC, userProfile.get_syncStatus());

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // insert catches SQL errors itself and returns -1, so this catch only sees other
            // exceptions.
            db.insert(TABLE_USER_PROFILES, null, profile);
            Log.d(TAG, "USER Profile Added Successfully");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String query = "SELECT * FROM " + TABLE_USER_PROFILES + " WHERE " + COLUMN_USER_PROFILE_USER_ID + " = " + curUserId;
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        c.getCount();
        db.close();
    }

    /**
     * Add User Profiles from Cloud
     *
     * @param profiles
     */
    public synchronized void addCloudUserProfiles(ArrayList<UserProfile> profiles, int cur_user_id) {
        // Imports profiles fetched from the server for cur_user_id. A profile is inserted only
        // when no local row already has its cloud_id, so repeating the import with the same list
        // adds nothing, and profiles already present are neither updated nor given their readings
        // again. New rows are owned by cur_user_id whatever user id the object carries, and are
        // marked "Cloud".
        SQLiteDatabase db = this.getWritableDatabase();
        for (UserProfile userProfile : profiles) {
            String query = "SELECT * FROM " + TABLE_USER_PROFILES + " WHERE " + COLUMN_USER_PROFILE_CLOUD_ID + " = " + userProfile.get_cloudId();
            Cursor c = db.rawQuery(query, null);
            if (c.getCount() == 0) {
                ContentValues profile = new ContentValues();
                profile.put(COLUMN_USER_PROFILE_CLOUD_ID, userProfile.get_cloudId());
                profile.put(COLUMN_USER_PROFILE_USER_ID, cur_user_id);
                profile.put(COLUMN_USER_PROFILE_PROFILE_NAME, userProfile.get_profileName());
                profile.put(COLUMN_USER_PROFILE_DOB, userProfile.get_dob());
                profile.put(COLUMN_USER_PROFILE_IMG_BLOB, userProfile.get_imgBytes());
                profile.put(COLUMN_USER_PROFILE_PROFILE_IMAGE, userProfile.get_profileImage());
                profile.put(COLUMN_USER_PROFILE_STATUS, userProfile.get_status());
                profile.put(COLUMN_USER_PROFILE_UPDATED, userProfile.get_updated());
                profile.put(COLUMN_USER_PROFILE_SYNC, "Cloud");
                try {
                    long inserted_id = db.insert(TABLE_USER_PROFILES, null, profile);
                    // insert returns the new rowid, or -1 on failure; only a stored row is given
                    // an image download.
                    if (inserted_id > -1) {
                        // Get profile image from Cloud
                        if (!userProfile.get_profileImage().equals("sample.jpg")) {
                            UserProfileView profileView = new UserProfileView();
                            profileView.id = inserted_id;
                            profileView.imagePath = userProfile.get_profileImage();
                            ImageLoader loader = new ImageLoader();
                            // execute returns at once. onPostExecute later calls
                            // updateUserProfilePic with inserted_id, and that call is synchronized
                            // on this same helper, so it waits for any running DBManager method to
                            // finish.
                            loader.execute(profileView);
                        }
                    }

                    // Get profiles id for respective cloud_id
                    String query2 = "SELECT * FROM " + TABLE_USER_PROFILES + " WHERE " + COLUMN_USER_PROFILE_CLOUD_ID + " = " + userProfile.get_cloudId();
                    Cursor c1 = db.rawQuery(query2, null);
                    c1.moveToFirst();
                    int prof_id = c1.getInt(c.getColumnIndex(COLUMN_USER_PROFILE_ID));

                    // Insert profile temperature to st_profile_temperatures
                    ArrayList<ProfileTemperature> tempList = userProfile.getProfileTemperatures();
                    // Each reading's server id goes into cloud_id, and sync_status is "Cloud", so
                    // these rows never appear in the unsynced queries. A failed insert of one
                    // reading is logged and the loop moves on to the next.
                    for (ProfileTemperature profileTemperature : tempList) {
                        ContentValues temperature = new ContentValues();
                        temperature.put(COLUMN_PROF_TEMP_CLOUD_ID, profileTemperature.get_id());
                        temperature.put(COLUMN_PROF_TEMP_PROFILE_ID, prof_id);
                        temperature.put(COLUMN_PROF_TEMP_USER_ID, cur_user_id);
                        temperature.put(COLUMN_PROF_TEMP_TIME_TAKEN, profileTemperature.get_time_taken());
                        temperature.put(COLUMN_PROF_TEMP_TEMPERATURE, profileTemperature.get_temperature());
                        temperature.put(COLUMN_PROF_TEMP_TEMP_IMAGE, profileTemperature.get_temp_image());
                        temperature.put(COLUMN_PROF_TEMP_SYNC, "Cloud");
                        temperature.put(COLUMN_PROF_TEMP_TYPE, profileTemperature.get_temp_type());
                        temperature.put(COLUMN_PROF_TEMP_DRUG_SYMPTOM, profileTemperature.get_drug_symptom());
                        try {
                            db.insert(TABLE_PROFILE_TEMPERATURES, null, temperature);
                        } catch (Exception e) {
                            Log.d(TAG, "PROFILE TEMP INSERT FAILED ");
                            e.printStackTrace();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        db.close();
    }


    /**
     * Get User Profile id from Cloud Id
     *
     * @param cloudId
     * @return profileId
     */
    public synchronized int getUserProfileIDFromCloudID(int cloudId) {
        // Returns the local id of the first profile with this cloud id, or 0 when none matches.
        // AUTOINCREMENT ids start at 1, so 0 is never a real profile id.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_USER_PROFILES + " WHERE " + COLUMN_USER_PROFILE_CLOUD_ID + " = " + cloudId;
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        int count = c.getCount();
        int id = 0;
        if (count != 0) {
            id = c.getInt(c.getColumnIndex(COLUMN_USER_PROFILE_ID));
            db.close();
        } else {
            db.close();
        }

        return id;

    }

    /**
     * Update user profile pic
     *
     * @param id
     * @param data
     */
    public synchronized void updateUserProfilePic(int id, byte[] data) {
        // Also the write-back target of ImageLoader.onPostExecute. There, imageBytes stays null
        // when the fetch throws IOException, and that null is stored as NULL in img_data.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_PROFILE_IMG_BLOB, data);

        // updating row
        String where = "id=?";
        String[] whereArgs = {String.valueOf(id)};
        db.update(TABLE_USER_PROFILES, values, where, whereArgs);
        db.close();
    }

    /**
     * Delete the user profile
     *
     * @param profile
     */
    public synchronized void deleteUserProfile(UserProfile profile, Context context) {
        // A profile marked "Cloud" also exists on the server, so a GET to /deleteProfile carrying
        // the user id, the profile's cloud id and a HashConverter.hashMac signature of the user id
        // is sent first. Profiles with any other status are only deleted locally. The profile's
        // readings in st_profile_temperatures are left in place.
        int id = profile.get_id();
        int user_id = profile.get_userId();
        int cloudId = profile.get_cloudId();

        if (profile.get_syncStatus().equals("Cloud")) {
            // Inform webserver about deleted profile using a request
            RequestManager request = new RequestManager();
            request.setUri(url + "/deleteProfile");
            request.setMethod("GET");
            request.setParam("userid", "" + user_id);
            request.setParam("profile_id", "" + cloudId);
            String signature = null;
            try {
                // If signing throws, the exception is only printed and signature stays null; that
                // null is then passed to setParam as it is.
                signature = HashConverter.hashMac("" + user_id);
            } catch (SignatureException e) {
                e.printStackTrace();
            }

            request.setParam("signature", signature);
            // Send an async http request
            CloudSyncManager manager = new CloudSyncManager();
            // CloudSyncManager sends the request on a background thread and only logs the
            // response. The local delete below runs straight after and does not depend on the
            // server's reply.
            manager.execute(request);

            // Delete profile in database without waiting for the response
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM " + TABLE_USER_PROFILES + " WHERE " + COLUMN_USER_PROFILE_ID + " = " + id);
            db.close();
        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM " + TABLE_USER_PROFILES + " WHERE " + COLUMN_USER_PROFILE_ID + " = " + id);
            db.close();
        }
    }

    /**
     * Get user profile
     *
     * @param id
     * @return
     */
    public synchronized UserProfile getUserProfile(int id, int prof_id) {
        // Matches both the owner and the local profile id, so a profile id that belongs to another
        // user yields null. The result is null unless exactly one row matches; id is the primary
        // key, so at most one can. sync_status is not copied into the returned object.
        UserProfile userProfile = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_USER_PROFILES + " WHERE " + COLUMN_USER_PROFILE_USER_ID + " = " + id + " AND " + COLUMN_USER_PROFILE_ID + " = " + prof_id + " ORDER BY " + COLUMN_USER_PROFILE_PROFILE_NAME + " asc";
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        if (c.getCount() == 1) {
            userProfile = new UserProfile(c.getInt(c.getColumnIndex(COLUMN_USER_PROFILE_ID)),
                    c.getInt(c.getColumnIndex(COLUMN_USER_PROFILE_CLOUD_ID)),
                    c.getInt(c.getColumnIndex(COLUMN_USER_PROFILE_USER_ID)),
                    c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_PROFILE_NAME)),
                    c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_DOB)),
                    c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_PROFILE_IMAGE)),
                    c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_UPDATED)),
                    c.getBlob(c.getColumnIndex(COLUMN_USER_PROFILE_IMG_BLOB)));
            db.close();
        } else {
            db.close();
        }
        return userProfile;
    }

    /**
     * Get the profile counts
     *
     * @param user_id
     * @return profilecount int
     */
    public synchronized int getUserProfilesCount(int user_id) {
        // Counts by loading the matching rows into a cursor and reading getCount; 0 when the user
        // has no profiles.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_USER_PROFILES + " WHERE " + COLUMN_USER_PROFILE_USER_ID + " = " + user_id;
        Cursor c = db.rawQuery(query, null);
        int count = c.getCount();
        db.close();
        return count;
    }


    /**
     * Get all User Profiles
     *
     * @param id
     * @return [] UserProfiles
     */
    public synchronized UserProfile[] getUserProfiles(int id, Context context) {
        // Returns null, not an empty array, when the user has no profiles, so callers must check
        // for null. Names are ordered with SQLite's default BINARY collation, so uppercase sorts
        // before lowercase: "Zed" comes before "abc".
        UserProfile[] profiles = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_USER_PROFILES + " WHERE " + COLUMN_USER_PROFILE_USER_ID + " = " + id + " ORDER BY " + COLUMN_USER_PROFILE_PROFILE_NAME + " asc";
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        if (c.getCount() > 0) {
            profiles = new UserProfile[c.getCount()];
            while (!c.isAfterLast()) {
                // getPosition is the zero-based index of the current row, so the array is filled
                // in query order.
                profiles[c.getPosition()] = new UserProfile(c.getInt(c.getColumnIndex(COLUMN_USER_PROFILE_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_USER_PROFILE_CLOUD_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_USER_PROFILE_USER_ID)),
                        c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_PROFILE_NAME)),
                        c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_DOB)),
                        c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_PROFILE_IMAGE)),
                        c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_UPDATED)),
                        c.getBlob(c.getColumnIndex(COLUMN_USER_PROFILE_IMG_BLOB)));

                profiles[c.getPosition()].set_syncStatus(c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_SYNC)));
                c.moveToNext();
            }
            db.close();
        } else {
            db.close();
        }
        return profiles;
    }

    /**
     * Get all user profiles as a list
     *
     * @param id
     * @return userProfileList
     */
    public synchronized ArrayList<UserProfile> getUserProfilesList(int id) {
        // Same query and row mapping as getUserProfiles, but the result is an ArrayList; it is
        // still null, not empty, when the user has no profiles.
        ArrayList<UserProfile> profilesList = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_USER_PROFILES + " WHERE " + COLUMN_USER_PROFILE_USER_ID + " = " + id + " ORDER BY " + COLUMN_USER_PROFILE_PROFILE_NAME + " asc";
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        if (c.getCount() > 0) {
            profilesList = new ArrayList<>();
            while (!c.isAfterLast()) {
                UserProfile profile = new UserProfile(c.getInt(c.getColumnIndex(COLUMN_USER_PROFILE_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_USER_PROFILE_CLOUD_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_USER_PROFILE_USER_ID)),
                        c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_PROFILE_NAME)),
                        c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_DOB)),
                        c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_PROFILE_IMAGE)),
                        c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_UPDATED)),
                        c.getBlob(c.getColumnIndex(COLUMN_USER_PROFILE_IMG_BLOB)));

                profile.set_syncStatus(c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_SYNC)));
                profilesList.add(profile);
                c.moveToNext();
            }
            db.close();
        } else {
            db.close();
        }
        return profilesList;
    }

    /**
     * Get the count of un-synced having "Local" sync_status with Cloud
     *
     * @param user_id
     * @return count
     */
    public synchronized int getUnSyncedUserProfilesCount(int user_id) {
        // Counts only this user's profiles still marked 'Local', i.e. those waiting for upload.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_USER_PROFILES + " WHERE " + COLUMN_USER_PROFILE_USER_ID + " = " + user_id + " AND " + COLUMN_USER_PROFILE_SYNC + " = 'Local' ";
        Cursor c = db.rawQuery(query, null);
        int count = c.getCount();
        db.close();
        return count;
    }

    /**
     * Get un-synced user profiles having "Local" sync_status with Cloud
     *
     * @param id
     * @return [] local UserProfiles
     */
    public synchronized UserProfile[] getUnSyncedUserProfiles(int id) {
        // Returns this user's profiles still marked "Local", by name, or null when there are none.
        // Unlike getUserProfiles, sync_status is not set on the returned objects.
        UserProfile[] profiles = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_USER_PROFILES + " WHERE " + COLUMN_USER_PROFILE_USER_ID + " = " + id + " AND " + COLUMN_USER_PROFILE_SYNC + " = 'Local'  ORDER BY " + COLUMN_USER_PROFILE_PROFILE_NAME + " asc";
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        if (c.getCount() > 0) {
            profiles = new UserProfile[c.getCount()];
            while (!c.isAfterLast()) {
                profiles[c.getPosition()] = new UserProfile(c.getInt(c.getColumnIndex(COLUMN_USER_PROFILE_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_USER_PROFILE_CLOUD_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_USER_PROFILE_USER_ID)),
                        c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_PROFILE_NAME)),
                        c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_DOB)),
                        c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_PROFILE_IMAGE)),
                        c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_UPDATED)),
                        c.getBlob(c.getColumnIndex(COLUMN_USER_PROFILE_IMG_BLOB)));
                c.moveToNext();
            }
            db.close();
        } else {
            db.close();
        }
        return profiles;
    }

    /**
     * Update user profiles as synced after cloud sync is complete
     *
     * @param userProfile
     * @param id
     */
    public synchronized void updateUserProfileAsSynced(UserProfile userProfile, int id) {
        // Called after a profile upload. It stores the cloud id and image name held in the given
        // object and flips sync_status to "Cloud". The WHERE also requires sync_status 'Local', so
        // a row already marked "Cloud" is left unchanged and a second call changes nothing. The
        // follow-up SELECT by cloud id only feeds the log lines.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues profile = new ContentValues();
        profile.put(COLUMN_USER_PROFILE_CLOUD_ID, userProfile.get_cloudId());
        profile.put(COLUMN_USER_PROFILE_SYNC, "Cloud");
        profile.put(COLUMN_USER_PROFILE_PROFILE_IMAGE, userProfile.get_profileImage());

        // updating row
        String where = "id=? AND user_id =? AND sync_status = ?";
        // The three values bind in order to id, user_id and sync_status in the where string above.
        String[] whereArgs = {String.valueOf(id), String.valueOf(userProfile.get_userId()), String.valueOf("Local")};
        db.update(TABLE_USER_PROFILES, profile, where, whereArgs);
        String query = "SELECT * FROM " + TABLE_USER_PROFILES + " WHERE " + COLUMN_USER_PROFILE_CLOUD_ID + " = " + userProfile.get_cloudId();
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        if (c.getCount() > 0) {
            Log.d(TAG, "UPDATED SUCCESSFULLY :" + c.getInt(c.getColumnIndex(COLUMN_USER_PROFILE_ID)) + " CLOUD_ID : " + c.getInt(c.getColumnIndex(COLUMN_USER_PROFILE_CLOUD_ID)) + " STATUS : " + c.getString(c.getColumnIndex(COLUMN_USER_PROFILE_SYNC)));
        } else {
            Log.d(TAG, "Updated");
        }
        db.close();
    }

    /**
     * Update Profile details (name,dob,image)
     *
     * @param userProfile
     */
    public synchronized void updateUserProfile(UserProfile userProfile) {
        // Rewrites the name, date of birth and image blob of the profile matched by both id and
        // user_id. sync_status, cloud_id and profile_image are not touched, so editing a profile
        // already marked "Cloud" leaves it marked "Cloud".
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues profile = new ContentValues();
        profile.put(COLUMN_USER_PROFILE_PROFILE_NAME, userProfile.get_profileName());
        profile.put(COLUMN_USER_PROFILE_DOB, userProfile.get_dob());
        profile.put(COLUMN_USER_PROFILE_IMG_BLOB, userProfile.get_imgBytes());

        // updating row
        String where = "id=? AND user_id =?";
        String[] whereArgs = {String.valueOf(userProfile.get_id()), String.valueOf(userProfile.get_userId())};
        db.update(TABLE_USER_PROFILES, profile, where, whereArgs);
        Log.d(TAG, "UPDATED SUCCESSFULLY WITH ID :" + userProfile.get_userId() + " PROF_ID : " + userProfile.get_id());
        db.close();
    }

    /////////////////////////////////////////////////////////////////
    ////////////User Profile Table Operations Ends //////////////////
    /////////////////////////////////////////////////////////////////


    /////////////////////////////////////////////////////////////////
    ////////// User Profile Temperatures Table Operations Start ///
    /////////////////////////////////////////////////////////////////

    /**
     * Inserts Profile Temperature to respective profiles
     *
     * @param profileTemperature
     * @return id
     */
    public synchronized int addProfileTemperature(ProfileTemperature profileTemperature) {
        // Returns the new local id, or -1 when insert fails; 0 comes back only if insert throws.
        // The long rowid is cast to int, which keeps its value for ids up to Integer.MAX_VALUE.
        ContentValues temperature = new ContentValues();
        temperature.put(COLUMN_PROF_TEMP_CLOUD_ID, profileTemperature.get_cloudId());
        temperature.put(COLUMN_PROF_TEMP_PROFILE_ID, profileTemperature.get_profile_id());
        temperature.put(COLUMN_PROF_TEMP_USER_ID, profileTemperature.get_user_id());
        temperature.put(COLUMN_PROF_TEMP_TIME_TAKEN, profileTemperature.get_time_taken());
        temperature.put(COLUMN_PROF_TEMP_TEMPERATURE, profileTemperature.get_temperature());
        temperature.put(COLUMN_PROF_TEMP_TEMP_IMAGE, profileTemperature.get_temp_image());
        temperature.put(COLUMN_PROF_TEMP_SYNC, profileTemperature.get_syncStatus());
        temperature.put(COLUMN_PROF_TEMP_TYPE, profileTemperature.get_temp_type());
        temperature.put(COLUMN_PROF_TEMP_DRUG_SYMPTOM, profileTemperature.get_drug_symptom());
        SQLiteDatabase db = this.getWritableDatabase();
        int inserted_id = 0;
        try {
            inserted_id = (int) db.insert(TABLE_PROFILE_TEMPERATURES, null, temperature);
            Log.d(TAG, "PROFILE TEMPERATURE ADDED FOR USER ID : " + profileTemperature.get_user_id() + " PROFILE ID : " + profileTemperature.get_profile_id());
        } catch (Exception e) {
            Log.d(TAG, "PROFILE TEMP INSERT FAILED ");
            e.printStackTrace();
        }
        db.close();
        return inserted_id;
    }

    /**
     * Deletes profile temperature
     *
     * @param temperature
     */
    public synchronized void deleteProfileTemperature(ProfileTemperature temperature, Context context) {
        // Follows the same pattern as deleteUserProfile, but sends a POST to /deleteTemperature
        // with the reading's cloud id. The local DELETE must match user, profile and local id
        // together, so a reading passed with a different profile id is not removed.
        int user_id = temperature.get_user_id();
        int prof_id = temperature.get_profile_id();
        int id = temperature.get_id();
        int cloudId = temperature.get_cloudId();

        if (temperature.get_syncStatus().equals("Cloud")) {
            RequestManager request = new RequestManager();
            request.setUri(url + "/deleteTemperature");
            request.setMethod("POST");
            request.setParam("userid", "" + user_id);
            request.setParam("temperature_id", "" + cloudId);
            String signature = null;
            try {
                signature = HashConverter.hashMac("" + user_id);
            } catch (SignatureException e) {
                e.printStackTrace();
            }
            request.setParam("signature", signature);

            // Send an async http request
            CloudSyncManager manager = new CloudSyncManager();
            manager.execute(request);

            String query = "DELETE FROM " + TABLE_PROFILE_TEMPERATURES + " WHERE " +
                    COLUMN_PROF_TEMP_USER_ID + " = " + user_id +
                    " AND " + COLUMN_PROF_TEMP_PROFILE_ID + " = " + prof_id +
                    " AND " + COLUMN_PROF_TEMP_ID + " = " + id;

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
            // Only the "Cloud" branch shows a Toast. Toast.makeText must run on a thread with a
            // Looper, such as the main thread.
            Toast.makeText(context, "Temperature Deleted Successfully.", Toast.LENGTH_LONG).show();
        } else {
            String query = "DELETE FROM " + TABLE_PROFILE_TEMPERATURES + " WHERE " +
                    COLUMN_PROF_TEMP_USER_ID + " = " + user_id +
                    " AND " + COLUMN_PROF_TEMP_PROFILE_ID + " = " + prof_id +
                    " AND " + COLUMN_PROF_TEMP_ID + " = " + id;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
            db.close();
        }
    }

    /**
     * Get profile temperatures for profile
     *
     * @param user_id
     * @param prof_id
     * @return [] of profiletemperatures
     */
    public synchronized ProfileTemperature[] getProfileTemperaturesUnsorted(int user_id, int prof_id) {
        // Returns every reading of the profile whatever its temp_type, ordered by time_taken
        // descending, or null when there are none. That order is text order, and it is
        // chronological only when all time_taken values share one fixed-width format such as
        // yyyy-MM-dd HH:mm:ss.
        ProfileTemperature[] profileTemperatures = null;
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT * FROM " + TABLE_PROFILE_TEMPERATURES + " WHERE " +
                COLUMN_PROF_TEMP_PROFILE_ID + " = " + prof_id + " AND " +
                COLUMN_PROF_TEMP_USER_ID + " = " + user_id +
                " ORDER BY " + COLUMN_PROF_TEMP_TIME_TAKEN + " DESC";

        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();

        if (c.getCount() > 0) {
            profileTemperatures = new ProfileTemperature[c.getCount()];
            while (!c.isAfterLast()) {
                profileTemperatures[c.getPosition()] = new ProfileTemperature(c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_CLOUD_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_USER_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_PROFILE_ID)),
                        c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_TIME_TAKEN)),
                        c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_TEMPERATURE)),
                        c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_TEMP_IMAGE))
                );
                // getPosition still points at the row just built, so these setters fill in the
                // fields the constructor does not take.
                profileTemperatures[c.getPosition()].set_syncStatus(c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_SYNC)));
                profileTemperatures[c.getPosition()].set_temp_type(c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_TYPE)));
                profileTemperatures[c.getPosition()].set_drug_symptom(c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_DRUG_SYMPTOM)));
                c.moveToNext();
            }
            db.close();
        } else {
            db.close();
        }

        return profileTemperatures;
    }

    /**
     * Only temp_type 0 readings of one profile, oldest first, or null when none. The order is the
     * same text comparison, so "9:05" sorts after "10:00" because '9' is greater than '1'.
     */
    public synchronized ProfileTemperature[] getProfileTemperatures(int user_id, int prof_id) {
        ProfileTemperature[] profileTemperatures = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_PROFILE_TEMPERATURES + " WHERE " +
                COLUMN_PROF_TEMP_PROFILE_ID + " = " + prof_id + " AND " +
                COLUMN_PROF_TEMP_USER_ID + " = " + user_id + " AND " +
                COLUMN_PROF_TEMP_TYPE + " = 0 " +
                " ORDER BY " + COLUMN_PROF_TEMP_TIME_TAKEN + " ASC";
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();

        if (c.getCount() > 0) {
            profileTemperatures = new ProfileTemperature[c.getCount()];
            while (!c.isAfterLast()) {
                profileTemperatures[c.getPosition()] = new ProfileTemperature(c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_CLOUD_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_USER_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_PROFILE_ID)),
                        c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_TIME_TAKEN)),
                        c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_TEMPERATURE)),
                        c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_TEMP_IMAGE))
                );
                profileTemperatures[c.getPosition()].set_syncStatus(c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_SYNC)));
                profileTemperatures[c.getPosition()].set_temp_type(c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_TYPE)));
                profileTemperatures[c.getPosition()].set_drug_symptom(c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_DRUG_SYMPTOM)));
                c.moveToNext();
            }
            db.close();
        } else {
            db.close();
        }

        return profileTemperatures;
    }


    /**
     * Get All profile temperatures without drug symptoms
     *
     * @param user_id
     * @param prof_id
     * @return
     */
    public synchronized ProfileTemperature[] getProfileTemperaturesWithoutDrugs(int user_id, int prof_id) {
        // Selects the same rows, in the same order, as getProfileTemperatures; only the order of
        // the WHERE conditions differs.
        ProfileTemperature[] profileTemperatures = null;
        SQLiteDatabase db = this.getWritableDatabase();

        String query_day = "SELECT * FROM " + TABLE_PROFILE_TEMPERATURES + " WHERE " +
                COLUMN_PROF_TEMP_PROFILE_ID + " = " + prof_id + " AND " +
                COLUMN_PROF_TEMP_TYPE + " = 0 " + " AND " +
                COLUMN_PROF_TEMP_USER_ID + " = " + user_id +
                " ORDER BY " + COLUMN_PROF_TEMP_TIME_TAKEN + " ASC";

        Cursor c = db.rawQuery(query_day, null);

        c.moveToFirst();

        if (c.getCount() > 0) {
            profileTemperatures = new ProfileTemperature[c.getCount()];
            while (!c.isAfterLast()) {
                profileTemperatures[c.getPosition()] = new ProfileTemperature(c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_CLOUD_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_USER_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_PROFILE_ID)),
                        c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_TIME_TAKEN)),
                        c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_TEMPERATURE)),
                        c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_TEMP_IMAGE))
                );
                profileTemperatures[c.getPosition()].set_syncStatus(c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_SYNC)));
                profileTemperatures[c.getPosition()].set_temp_type(c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_TYPE)));
                profileTemperatures[c.getPosition()].set_drug_symptom(c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_DRUG_SYMPTOM)));
                c.moveToNext();
            }
            db.close();
        } else {
            db.close();
        }

        return profileTemperatures;
    }


    /**
     * Get un-synced profile temperatures from Cloud having sync_status "Local"
     *
     * @param user_id
     * @param prof_id
     * @return [] unsyncedTemps
     */
    public synchronized ProfileTemperature[] getUnSyncedProfileTemperatures(int user_id, int prof_id) {
        // Readings of one profile still marked 'Local', newest first, or null when none.
        // sync_status, temp_type and drug_symptom are not copied into the returned objects.
        ProfileTemperature[] profileTemperatures = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_PROFILE_TEMPERATURES + " WHERE " +
                COLUMN_PROF_TEMP_PROFILE_ID + " = " + prof_id + " AND " +
                COLUMN_PROF_TEMP_USER_ID + " = " + user_id + " AND " +
                COLUMN_PROF_TEMP_SYNC + " = 'Local' " +
                " ORDER BY " + COLUMN_PROF_TEMP_TIME_TAKEN + " DESC";
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        if (c.getCount() > 0) {
            profileTemperatures = new ProfileTemperature[c.getCount()];
            while (!c.isAfterLast()) {
                profileTemperatures[c.getPosition()] = new ProfileTemperature(c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_CLOUD_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_USER_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_PROFILE_ID)),
                        c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_TIME_TAKEN)),
                        c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_TEMPERATURE)),
                        c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_TEMP_IMAGE))
                );
                c.moveToNext();
            }
            db.close();
        } else {
            db.close();
        }

        return profileTemperatures;
    }

    /**
     * Get the count of un-synced profile temperatures from Cloud having sync_status "Local"
     *
     * @param user_id
     * @param prof_id
     * @return
     */
    public synchronized int getUnSyncedProfileTemperaturesCount(int user_id, int prof_id) {
        // Counts the same rows that getUnSyncedProfileTemperatures would return; 0 when none are
        // pending.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_PROFILE_TEMPERATURES + " WHERE " +
                COLUMN_PROF_TEMP_PROFILE_ID + " = " + prof_id + " AND " +
                COLUMN_PROF_TEMP_USER_ID + " = " + user_id + " AND " +
                COLUMN_PROF_TEMP_SYNC + " = 'Local' ";
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        int count = c.getCount();
        db.close();
        return count;
    }

    /**
     * Update the profile temperature as synced
     *
     * @param temperature
     * @param user_id
     * @param id
     * @param profile_id
     */
    public synchronized void updateProfileTemperatureAsSynced(ProfileTemperature temperature, int user_id, int id, int profile_id) {
        // Writes the server id and "Cloud" onto the reading matched by its local id, profile and
        // user. Unlike updateUserProfileAsSynced, the WHERE does not require the row to still be
        // 'Local'.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues temp = new ContentValues();
        temp.put(COLUMN_PROF_TEMP_CLOUD_ID, temperature.get_cloudId());
        temp.put(COLUMN_PROF_TEMP_SYNC, "Cloud");
        // updating row
        String where = "profile_id = ? AND user_id = ? AND id = ?";
        String[] whereArgs = {String.valueOf(profile_id), String.valueOf(user_id), String.valueOf(id)};
        db.update(TABLE_PROFILE_TEMPERATURES, temp, where, whereArgs);
        // This log reads the profile id from the object, which is not necessarily the profile_id
        // argument used in the WHERE.
        Log.d(TAG, "Temperatures Synced for Profile : " + temperature.get_profile_id() + " Successfully");
        db.close();
    }

    /**
     * Every reading of the user, across all profiles and all types, or null when there are none.
     * There is no ORDER BY, so the order is whatever SQLite returns. sync_status is not copied.
     */
    public synchronized ProfileTemperature[] getProfileTemperaturesHistory(int user_id) {
        ProfileTemperature[] profileTemperatures = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_PROFILE_TEMPERATURES + " WHERE " +
                COLUMN_PROF_TEMP_USER_ID + " = " + user_id;
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();

        if (c.getCount() > 0) {
            profileTemperatures = new ProfileTemperature[c.getCount()];
            while (!c.isAfterLast()) {
                profileTemperatures[c.getPosition()] = new ProfileTemperature(c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_CLOUD_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_USER_ID)),
                        c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_PROFILE_ID)),
                        c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_TIME_TAKEN)),
                        c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_TEMPERATURE)),
                        c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_TEMP_IMAGE))
                );
                profileTemperatures[c.getPosition()].set_temp_type(c.getInt(c.getColumnIndex(COLUMN_PROF_TEMP_TYPE)));
                profileTemperatures[c.getPosition()].set_drug_symptom(c.getString(c.getColumnIndex(COLUMN_PROF_TEMP_DRUG_SYMPTOM)));
                c.moveToNext();
            }
            db.close();
        } else {
            db.close();
        }

        return profileTemperatures;
    }

    /////////////////////////////////////////////////////////////////
    ////////////User Profile Temperatures Operations Ends ///////////
    /////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////
    //////////// Unassigned Temperatures Table Operations Starts ///
    /////////////////////////////////////////////////////////////////

    /**
     * Inserts to un assigned temperatures
     *
     * @param temperature
     */
    public synchronized long addUnassignedTemperature(Temperature temperature) {
        // Returns the new row id, -1 if insert fails, and 0 only if it throws. Inserting never
        // trims the table; rows beyond the latest ten stay until
        // flushOlderUnAssignedProfileTemperatures deletes them.
        ContentValues unassigned_temp = new ContentValues();
        unassigned_temp.put(COLUMN_UT_TEMP_TAKEN, temperature.get_temp_taken());
        unassigned_temp.put(COLUMN_UT_TEMPERATURE, temperature.get_temperature());
        SQLiteDatabase db = this.getWritableDatabase();
        long inserted_id = 0;
        try {
            inserted_id = db.insert(TABLE_UNASSIGNED_TEMPERATURES, null, unassigned_temp);
            Log.d(TAG, "UNASSIGNED PROFILE TEMPERATURE ADDED");
        } catch (Exception e) {
            Log.d(TAG, "UNASSIGNED PROFILE TEMP INSERT FAILED ");
            e.printStackTrace();
        }
        db.close();
        return inserted_id;
    }

    /**
     * Delete Unassigned Temperature
     *
     * @param id
     */
    public synchronized void deleteUnassignedTemperature(int id) {
        // The int id is concatenated into the DELETE; an id that matches no row deletes nothing.
        String del_unassigntemp = "DELETE FROM " + TABLE_UNASSIGNED_TEMPERATURES +
                " WHERE " + COLUMN_UT_ID + " = " + id;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(del_unassigntemp);
        Log.d(TAG, "UNASSIGNED TEMPERATURE " + id + " WITH QUERY " + del_unassigntemp + " DELETED SUCCESSFULLY");
        db.close();
    }


    /**
     * Delete all unassigned temperatures
     */
    public synchronized void deleteAllUnassignedTemperature() {
        // Removes every unassigned reading; the AUTOINCREMENT counter keeps counting from where it
        // was.
        String del_unassigntemp = "DELETE FROM " + TABLE_UNASSIGNED_TEMPERATURES;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(del_unassigntemp);
        Log.d(TAG, "UNASSIGNED TEMPERATURES DELETED SUCCESSFULLY");
        db.close();
    }

    /**
     * Get Unassigned temperatures
     *
     * @return
     */
    public synchronized Temperature[] getUnassignedTemperatures() {
        // The inner query picks the ids of the ten readings with the latest time_taken (LIMIT 0,10
        // means offset 0, count 10). The outer query returns those rows sorted by id, which is
        // insertion order. With 12 rows, for example, the two earliest by time_taken are left out.
        // Returns null when the table is empty.
        Temperature[] temperatures = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " +
                TABLE_UNASSIGNED_TEMPERATURES +
                " WHERE " +
                COLUMN_UT_ID +
                " IN ( SELECT " + COLUMN_UT_ID + " FROM " + TABLE_UNASSIGNED_TEMPERATURES + " ORDER BY " + COLUMN_UT_TEMP_TAKEN +
                " DESC LIMIT 0,10" +
                " ) ORDER BY " + COLUMN_UT_ID;

        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        if (c.getCount() > 0) {
            temperatures = new Temperature[c.getCount()];
            while (!c.isAfterLast()) {
                // The constructor takes id, then temperature, then time taken, which is the
                // reverse of the column order in the table.
                temperatures[c.getPosition()] = new Temperature(c.getInt(c.getColumnIndex(COLUMN_UT_ID)), // INTEGER PRIMARY
                        c.getString(c.getColumnIndex(COLUMN_UT_TEMPERATURE)),
                        c.getString(c.getColumnIndex(COLUMN_UT_TEMP_TAKEN))


                );
                c.moveToNext();
            }
            db.close();
        } else {
            db.close();
        }

        return temperatures;
    }

    /**
     * Uses the same ten-row window as getUnassignedTemperatures, so the result is at most 10 even
     * when the table holds more rows.
     */
    public synchronized int getUnassignedTemperatureCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " +
                TABLE_UNASSIGNED_TEMPERATURES +
                " WHERE " +
                COLUMN_UT_ID +
                " IN ( SELECT " + COLUMN_UT_ID + " FROM " + TABLE_UNASSIGNED_TEMPERATURES + " ORDER BY " + COLUMN_UT_TEMP_TAKEN +
                " DESC LIMIT 0,10" +
                " ) ORDER BY " + COLUMN_UT_ID;

        Cursor c = db.rawQuery(query, null);
        int count = c.getCount();

        db.close();
        return count;
    }

    /**
     * Flush the older Unassigned Temperature if it exceeds 10 entries
     */
    public synchronized void flushOlderUnAssignedProfileTemperatures() {
        // Keeps only the ten readings with the latest time_taken: the NOT IN subquery lists those
        // ten ids, and every other row is the target of the DELETE.
        Log.d("DB MAnager", "INSIDE FLUSH UNA TEMP");
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE FROM " + TABLE_UNASSIGNED_TEMPERATURES +
                " WHERE " + COLUMN_UT_ID + " NOT IN (" +
                " SELECT " + COLUMN_UT_ID + " FROM " + TABLE_UNASSIGNED_TEMPERATURES + " ORDER BY " + COLUMN_UT_TEMP_TAKEN +
                " DESC LIMIT 0,10 )";

        Cursor c = db.rawQuery(query, null);
        int count = c.getCount();

        // The execSQL branch runs only when count is above 10; the count > 0 test is implied by
        // that.
        if (count > 0 && count > 10) {
            query = "DELETE FROM " + TABLE_UNASSIGNED_TEMPERATURES +
                    " WHERE " + COLUMN_UT_ID + " NOT IN (" +
                    " SELECT " + COLUMN_UT_ID + " FROM " + TABLE_UNASSIGNED_TEMPERATURES + " ORDER BY " + COLUMN_UT_TEMP_TAKEN +
                    " DESC LIMIT 0,10 )";
            db.execSQL(query);
            db.close();
        } else {
            db.close();
        }
    }

    /////////////////////////////////////////////////////////////////
    //////// Unassigned Temperatures Operations Ends //////////////
    /////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////
    //////// Sickness Table Operations Starts //////////////
    /////////////////////////////////////////////////////////////////

    public synchronized void insertIllnesses(List<Illness> illnessList) {
        // Replaces the whole illness list: existing rows are deleted, then the given ones are
        // inserted. A null list leaves the table untouched, while an empty list empties it. No
        // transaction is opened, so each statement commits on its own and an interruption partway
        // leaves a partial list.
        SQLiteDatabase db = this.getWritableDatabase();
        if (illnessList != null) {
            String query = "DELETE FROM " + TABLE_SICKNESS;
            db.execSQL(query);

            for (Illness illness : illnessList) {
                ContentValues illnessValues = new ContentValues();
                illnessValues.put(COLUMN_SICKNESS_CLOUD_ID, illness.getCloudId());
                illnessValues.put(COLUMN_SICKNESS_NAME, illness.getIllnessName());
                illnessValues.put(COLUMN_SICKNESS_DESCRIPTION, illness.getIllnessDescription());
                try {
                    // A failed insert returns -1 without throwing; the catch is only for other
                    // exceptions, and the loop continues either way.
                    db.insert(TABLE_SICKNESS, null, illnessValues);
                } catch (Exception e) {
                    Log.d(TAG, "Unable to insert sickness");
                    e.printStackTrace();
                }
            }
        }
        db.close();
    }

    /**
     * Returns all Illnesses
     *
     * @return
     */
    public synchronized List<Illness> getIllnesses() {
        // Returns an empty list, never null. If the query throws, the error is printed and the
        // rows read up to that point are returned. Names are sorted in BINARY order.
        List<Illness> illnessList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String query = "SELECT * FROM " + TABLE_SICKNESS + " ORDER BY " + COLUMN_SICKNESS_NAME + " ASC";
            Cursor c = db.rawQuery(query, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Illness illness = new Illness();
                illness.setId(c.getInt(c.getColumnIndex(COLUMN_SICKNESS_ID)));
                illness.setCloudId(c.getInt(c.getColumnIndex(COLUMN_SICKNESS_CLOUD_ID)));
                illness.setIllnessName(c.getString(c.getColumnIndex(COLUMN_SICKNESS_NAME)));
                illness.setIllnessDescription(c.getString(c.getColumnIndex(COLUMN_SICKNESS_DESCRIPTION)));
                illnessList.add(illness);
                c.moveToNext();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return illnessList;
    }

    /**
     * Returns Illness Name
     *
     * @param cloudId
     * @return name
     */
    public synchronized String getIllnessName(int cloudId) {
        // cloud_id is compared with a quoted string. Its INTEGER affinity turns '5' into 5 before
        // comparing, so the match still works. With no match, moveToFirst fails and getString
        // throws, and the catch turns that into "Unknown"; a NULL name is returned as null.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_SICKNESS + " WHERE " + COLUMN_SICKNESS_CLOUD_ID + " = '" + cloudId + "'";
        String name;
        try {
            Cursor c = db.rawQuery(query, null);
            c.moveToFirst();
            name = c.getString(c.getColumnIndex(COLUMN_SICKNESS_NAME));
        } catch (Exception e) {
            Log.d(TAG, " Error in Query : " + query);
            name = "Unknown";
        }
        db.close();

        return name;
    }

    /////////////////////////////////////////////////////////////////
    //////// Sickness Table Operations Ends //////////////
    /////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////
    //////// Async Task Classes  //////////////////////////////////
    /////////////////////////////////////////////////////////////////
    private class ImageLoader extends AsyncTask<UserProfileView, Void, UserProfileView> {
        /**
         * Downloads one profile picture: the stored image name is appended to the configured image
         * base URL, the stream is decoded into a Bitmap, and the Bitmap is converted to bytes. On
         * IOException the view comes back with imageBytes still null, and onPostExecute writes
         * that null into the profile row.
         */
        @Override
        protected UserProfileView doInBackground(UserProfileView... params) {
            UserProfileView view = params[0];
            String imagePath = SwaiveConfig.getImageUrl() + view.imagePath;
            try {
                InputStream is = (InputStream) new URL(imagePath).getContent();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                view.imageBytes = SwaiveUtility.getBitmapAsByteArray(bitmap);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d(TAG, imagePath);
            return view;
        }

        @Override
        protected void onPostExecute(UserProfileView userProfileView) {
            // The cast narrows the long rowid from insert back to the int id that
            // updateUserProfilePic expects. This runs on the main thread, after doInBackground has
            // returned.
            updateUserProfilePic((int) userProfileView.id, userProfileView.imageBytes);
        }
    }

    /**
     * Carries the target row id and the image name from addCloudUserProfiles to ImageLoader's
     * background step, and carries the fetched bytes from there to onPostExecute.
     */
    class UserProfileView {
        public long id;
        public String imagePath;
        public byte[] imageBytes;
    }

    /**
     * Runs one RequestManager through HttpManager.getWebData off the main thread. Failures are
     * only printed, and the result is always null, so the code that started the request never
     * learns whether the server applied the delete.
     */
    private class CloudSyncManager extends AsyncTask<RequestManager, Void, String> {
        @Override
        protected String doInBackground(RequestManager... params) {
            try {
                String response = HttpManager.getWebData(params[0]);
                Log.d(TAG, response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
