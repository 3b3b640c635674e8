package lorvetec.com.lorvetec.Model;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * User Profile  Model Class.
 * <p/>
 * UserProfile Holds Profile of User i.e. person for whom we measure the Temperature.
 * <p/>
 * It also holds the list of Temperature Values of that profile as Arraylist
 */

public class UserProfile {

    /**
     * Local key; the server id is kept separately in _cloudId.
     */
    private int _id;

    /** User_id
     * User Id - Who created the Profile.
     */
    private int _userId;

    /** profile_name
     * Profile Name - Name of Profile.
     */
    private String _profileName;

    /** _dob
     * Date Of Birth of Profile
     */
    private String _dob;

    /**
     * 0 until the record receives a cloud id.
     */
    private int _cloudId = 0;
    /** Profile_image
     * Profile Image - Dp of the Profile.
     * It is the image Name, defaulting to sample.jpg
     */
    private String _profileImage = "sample.jpg";

    /**
     * The array is stored and returned as given, not copied.
     */
    private byte[] _imgBytes = null;

    /** Profile_status
     * Profile Status - Active by default.
     */
    private String _status = "Active";

    /**
     * Starts as "Local"; no constructor takes a sync status, so it must be set explicitly.
     */
    private String _syncStatus = "Local";

    /**
     * Updated Date
     */
    private String _updated;


    /**
     * Static, so one shared array and one shared list exist for every UserProfile, and whatever
     * stores them replaces them for all callers; both are null until first set.
     */
    private static UserProfile[] userProfiles = null;
    private static ArrayList<UserProfile> profilesList = null;
    /**
     * Starts empty rather than null, so callers can iterate at once; the setter can still replace
     * it with null.
     */
    private ArrayList<ProfileTemperature> profileTemperatures = new ArrayList<>();

    /**
     * Never set by a constructor; null until setBitmap is called.
     */
    private Bitmap bitmap;


    /**
     * Empty Constructor
     */
    public UserProfile() {

    }

    /**
     * Constructor with all fields
     *
     * @param id          profile id
     * @param cloudId     cloud id
     * @param uid         user id
     * @param pname       profile name
     * @param dob         dob
     * @param image_str   image
     * @param updatedDate updated date
     * @param byteArray   byte array
     */
    public UserProfile(int id, int cloudId, int uid, String pname, String dob, String image_str, String updatedDate, byte[] byteArray) {
        // Status and sync status are not taken and keep "Active" and "Local"; image_str replaces
        // the "sample.jpg" default, so passing null gives a null image name.
        this._id = id;
        this._cloudId = cloudId;
        this._userId = uid;
        this._profileName = pname;
        this._dob = dob;
        this._profileImage = image_str;
        this._updated = updatedDate;
        this._imgBytes = byteArray;
    }

    /**
     * May return null if nothing has been stored yet.
     */
    public static UserProfile[] getUserProfiles() {
        return userProfiles;
    }

    public static void setUserProfiles(UserProfile[] userProfiles) {
        UserProfile.userProfiles = userProfiles;
    }

    public static ArrayList<UserProfile> getProfilesList() {
        return profilesList;
    }

    public static void setProfilesList(ArrayList<UserProfile> profilesList) {
        UserProfile.profilesList = profilesList;
    }

    public String get_updated() {
        return _updated;
    }

    public void set_updated(String _updated) {
        this._updated = _updated;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int get_userId() {
        return _userId;
    }

    public void set_userId(int userId) {
        this._userId = userId;
    }

    public String get_profileName() {
        return _profileName;
    }

    public void set_profileName(String _profileName) {
        this._profileName = _profileName;
    }

    public String get_dob() {
        return _dob;
    }

    public void set_dob(String _dob) {
        this._dob = _dob;
    }

    public String get_profileImage() {
        return _profileImage;
    }

    public void set_profileImage(String _profileImage) {
        this._profileImage = _profileImage;
    }

    public String get_status() {
        return _status;
    }

    public void set_status(String _status) {
        this._status = _status;
    }

    public byte[] get_imgBytes() {
        return _imgBytes;
    }

    public void set_imgBytes(byte[] _imgBytes) {
        this._imgBytes = _imgBytes;
    }

    public String get_syncStatus() {
        return _syncStatus;
    }

    public void set_syncStatus(String _syncStatus) {
        this._syncStatus = _syncStatus;
    }

    public int get_cloudId() {
        return _cloudId;
    }

    public void set_cloudId(int _cloudId) {
        this._cloudId = _cloudId;
    }

    public ArrayList<ProfileTemperature> getProfileTemperatures() {
        return profileTemperatures;
    }

    public void setProfileTemperatures(ArrayList<ProfileTemperature> profileTemperatures) {
        this.profileTemperatures = profileTemperatures;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
