/*
 * Holds a user account's details: name, contact fields, password, device id, token and profile
 * picture data. The five-argument constructor fills only name, email, phone, password and image
 * bytes. The other fields keep their declared defaults until a setter changes them, so a new
 * object has no id, device id, token or created value yet. Every field is private and has one
 * getter/setter pair, and none of them checks its value.
 */
package lorvetec.com.lorvetec.Model;

public class User  {

    /** Variables Declaration */
    private int _id;
    private String _name;           //User Name
    private String _email;          //User Email
    private String _phone_no;       //Phone No
    private String _udid = null;          //Device Id
    /**
     * Raw picture data, separate from _profile_img, which is a String; this class never derives
     * one from the other.
     */
    private byte[] img_bytes = null;
    private String _profile_img = null;
    private String _password;       //User Password
    /**
     * Stays 0 until set_default_profile_id is called.
     */
    private int _default_profile_id = 0;
    private String _token_id = null;
    /**
     * Starts at 1, not at Java's default of 0 for an int.
     */
    private int _active = 1;
    private String _created;

    /** 1st constructor Empty Object */
    public User(){

    }

    /** 2nd constructor With Values */
    public User(String _name, String _email, String _phone_no, String _password, byte[] img_data) {
        this._name = _name;
        this._email = _email;
        this._phone_no = _phone_no;
        this._password = _password;
        this.img_bytes = img_data;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public String get_email() {
        return _email;
    }

    public void set_email(String _email) {
        this._email = _email;
    }

    public String get_phone_no() {
        return _phone_no;
    }

    public void set_phone_no(String _phone_no) {
        this._phone_no = _phone_no;
    }

    public String get_udid() {
        return _udid;
    }

    public void set_udid(String _udid) {
        this._udid = _udid;
    }

    public String get_password() {
        return _password;
    }

    public void set_password(String _password) {
        this._password = _password;
    }

    public String get_profile_img() {
        return _profile_img;
    }

    public void set_profile_img(String _profile_img) {
        this._profile_img = _profile_img;
    }

    public int get_default_profile_id() {
        return _default_profile_id;
    }

    public void set_default_profile_id(int _default_profile_id) {
        this._default_profile_id = _default_profile_id;
    }

    public String get_token_id() {
        return _token_id;
    }

    public void set_token_id(String _token_id) {
        this._token_id = _token_id;
    }

    public int get_active() {
        return _active;
    }

    public void set_active(int _active) {
        this._active = _active;
    }

    public String get_created() {
        return _created;
    }

    public void set_created(String _created) {
        this._created = _created;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller's changes to it alter this User's
     * data; the setter keeps the caller's array in the same way.
     */
    public byte[] getImg_bytes() {
        return img_bytes;
    }

    public void setImg_bytes(byte[] img_bytes) {
        this.img_bytes = img_bytes;
    }
}
