/*
 * Gathers fixed app settings (preference file, log tag, database name and version, signing key and
 * service address) behind getters. Next to them are mutable static fields that screens read and
 * write directly to share connection, profile and reading state. The shared values live only in
 * memory and last only as long as the process.
 */
package lorvetec.com.lorvetec.Config;

import android.location.Location;

import lorvetec.com.lorvetec.Model.ProfileTemperature;

/**
 * App-wide settings and the state the screens share while the app runs.
 */
public class SwaiveConfig {

    private static final String PREF_NAME = "SwaiveLoginPref";
    private static final String TAG = "Swaive";
    private static final String DB_NAME = "swaive.db";
    /**
     * The version handed to DBManager; ExportTemperatureActivity and SubmitIllnessFragment both
     * open the database with it.
     */
    private static final int DB_VERSION = 1;
    /**
     * HashConverter reads this as the HMAC key for request signatures, so any change alters every
     * signature the app sends.
     */
    private static final String HASH_KEY = "SwaiveThermometer";

    // The cloud service; the system property points a run or a test at another host.
    private static final String DEFAULT_WEBSERVICE_URL = "http://localhost:8089/swaive";

    public static boolean BT_REQUEST_CANCELLED = false;
    public static boolean DEVICE_CONNECTED = false;
    public static boolean IS_FIRST_LAUNCH = true;
    public static int UNREAD_TEMP_COUNT = 0;
    public static Location currentLocation;
    public static int currentSelectedMember = 0;
    public static boolean isSHealthInitialised = false;

    private static int CUR_PROFILE_ID;
    private static String curProfileName;
    private static int curProfileCloudId;
    private static ProfileTemperature storedTemperature;
    private static String BATTERY_LEVEL;
    private static int OFFLINE_DATA_READ_STATUS;

    public static String getPrefName() {
        return PREF_NAME;
    }

    public static String getTag() {
        return TAG;
    }

    public static String getDbName() {
        return DB_NAME;
    }

    public static int getDbVersion() {
        return DB_VERSION;
    }

    public static String getHashKey() {
        return HASH_KEY;
    }

    public static String getWebserviceUrl() {
        // Read on every call, so setting the system property before a request changes the host;
        // with no property set, the default is returned. A caller that stores the result in a
        // static field, as ForgotPasswordActivity does, keeps the value seen when its class
        // loaded.
        return System.getProperty("swaive.webservice.url", DEFAULT_WEBSERVICE_URL);
    }

    public static String getImageUrl() {
        // Adds "/images/" to whatever getWebserviceUrl returns at the moment of the call.
        return getWebserviceUrl() + "/images/";
    }

    public static int getCUR_PROFILE_ID() {
        return CUR_PROFILE_ID;
    }

    public static void setCUR_PROFILE_ID(int id) {
        CUR_PROFILE_ID = id;
    }

    public static void setCurProfileName(String name) {
        curProfileName = name;
    }

    public static void setCurProfileCloudId(int cloudId) {
        curProfileCloudId = cloudId;
    }

    public static ProfileTemperature getStoredTemperature() {
        return storedTemperature;
    }

    public static void setStoredTemperature(ProfileTemperature temperature) {
        storedTemperature = temperature;
    }

    public static void setBATTERY_LEVEL(String level) {
        BATTERY_LEVEL = level;
    }

    public static void setOFFLINE_DATA_READ_STATUS(int status) {
        OFFLINE_DATA_READ_STATUS = status;
    }
}
