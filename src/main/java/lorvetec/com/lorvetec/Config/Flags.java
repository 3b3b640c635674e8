/*
 * Holds process-wide static values that screens set and read instead of passing them in intents.
 * Each getter returns the last value set, and every value goes back to its default when the
 * process restarts.
 */
package lorvetec.com.lorvetec.Config;

/**
 * Flags the screens pass to each other: the home tab to open, the logged-in user and the
 * unassigned reading being handled.
 */
public class Flags {

    /**
     * Starts on the first tab and the temperature tab until a screen sets otherwise.
     */
    private static int TAB_INDEX = 0;
    private static String SELECTED_TAB = "temperature";
    /**
     * Zero until set, because Java gives int statics zero; read it only after login has stored the
     * id.
     */
    private static int LOGGED_USER_ID;
    private static String LOGGED_USER_NAME;
    private static int CURRENT_UNASSIGNED_TEMP_ID;
    private static String CURRENT_UNASSIGNED_TEMPERATURE;
    private static int CURRENT_USER_PROFILE;
    /**
     * True from process start until a screen clears it; a restarted process sees true again.
     */
    private static boolean isFirstLaunch = true;

    public static int getTAB_INDEX() {
        return TAB_INDEX;
    }

    public static void setTAB_INDEX(int index) {
        TAB_INDEX = index;
    }

    public static String getSELECTED_TAB() {
        return SELECTED_TAB;
    }

    public static void setSELECTED_TAB(String tab) {
        SELECTED_TAB = tab;
    }

    public static int getLOGGED_USER_ID() {
        return LOGGED_USER_ID;
    }

    public static void setLOGGED_USER_ID(int id) {
        LOGGED_USER_ID = id;
    }

    public static void setLOGGED_USER_NAME(String name) {
        LOGGED_USER_NAME = name;
    }

    public static int getCURRENT_UNASSIGNED_TEMP_ID() {
        return CURRENT_UNASSIGNED_TEMP_ID;
    }

    public static void setCURRENT_UNASSIGNED_TEMP_ID(int id) {
        CURRENT_UNASSIGNED_TEMP_ID = id;
    }

    public static String getCURRENT_UNASSIGNED_TEMPERATURE() {
        return CURRENT_UNASSIGNED_TEMPERATURE;
    }

    public static void setCURRENT_UNASSIGNED_TEMPERATURE(String temperature) {
        CURRENT_UNASSIGNED_TEMPERATURE = temperature;
    }

    public static void setCURRENT_USER_PROFILE(int profileId) {
        CURRENT_USER_PROFILE = profileId;
    }

    public static boolean isFirstLaunch() {
        return isFirstLaunch;
    }

    public static void setIsFirstLaunch(boolean firstLaunch) {
        isFirstLaunch = firstLaunch;
    }
}
