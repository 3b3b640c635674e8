package lorvetec.com.lorvetec.Model;

/**
 * Temperature Model Class.
 * <p/>
 * ProfileTemperature holds the data of the current temperature taken by a profile.
 * Stand Alone Model Class
 */

public class ProfileTemperature {

    /**
     * Primary Key Id
     */
    private int _id;

    /**
     * 0 until a cloud id is assigned; the full constructor overwrites it.
     */
    private int _cloudId = 0;
    /**
     * User_id
     * User Id - Who created the Profile.
     */
    private int _user_id;

    /**
     * profile_id
     * User Profile  Id - For which profile this temperature value is being taken.
     */
    private int _profile_id;

    /**
     * time_taken
     * Holds the string value of the time in which, when the temperature is taken.
     */
    private String _time_taken;

    /**
     * temperature
     * Holds the temperature value, which is of type String.
     */
    private String _temperature = "0";
    /**
     * Stays null until set; no constructor assigns it.
     */
    private String _randomNumber = null;

    /**
     * temp_image
     * Holds the image name of this temperature.
     */
    private String _temp_image = "noimg";

    /**
     * Starts as "Local" and is not taken by any constructor, so even a record built with a cloud
     * id still reads "Local" until set_syncStatus is called.
     */
    private String _syncStatus = "Local";

    /**
     * Defaults to 0; only set_temp_type changes it.
     */
    private int _temp_type = 0;

    /**
     * Defaults to the marker "NOTHING" rather than null, so readers get a non-null string unless a
     * setter passes null.
     */
    private String _drug_symptom = "NOTHING";


    /**
     * Empty Constructor

     */
    public ProfileTemperature() {

    }

    /**
     * Temperature Constructor with all Fields
     * @param id Primary key id
     * @param cloud_id Cloud id
     * @param uid User id
     * @param pid Profile id
     * @param tt  Time taken
     * @param temp Temperature
     * @param ti Temperature image
     */
    public ProfileTemperature(int id, int cloud_id, int uid, int pid, String tt, String temp, String ti) {
        // Only the seven given fields are assigned; sync status, random number, type and drug
        // symptom keep their defaults.
        this._id = id;
        this._cloudId = cloud_id;
        this._user_id = uid;
        this._profile_id = pid;
        this._time_taken = tt;
        this._temperature = temp;
        this._temp_image = ti;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int get_user_id() {
        return _user_id;
    }

    public void set_user_id(int user_id) {
        this._user_id = user_id;
    }

    public int get_profile_id() {
        return _profile_id;
    }

    public void set_profile_id(int profile_id) {
        this._profile_id = profile_id;
    }

    public String get_time_taken() {
        return _time_taken;
    }

    public void set_time_taken(String _time_taken) {
        this._time_taken = _time_taken;
    }

    public String get_temperature() {
        return _temperature;
    }

    public void set_temperature(String _temperature) {
        this._temperature = _temperature;
    }

    public String get_temp_image() {
        return _temp_image;
    }

    public void set_temp_image(String _temp_image) {
        this._temp_image = _temp_image;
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

    public String get_randomNumber() {
        return _randomNumber;
    }

    public void set_randomNumber(String _randomNumber) {
        this._randomNumber = _randomNumber;
    }

    public int get_temp_type() {
        return _temp_type;
    }

    public void set_temp_type(int _temp_type) {
        this._temp_type = _temp_type;
    }

    public String get_drug_symptom() {
        return _drug_symptom;
    }

    public void set_drug_symptom(String _drug_symptom) {
        this._drug_symptom = _drug_symptom;
    }
}
