/*
 * Holds one temperature reading: a row id, the value and the time it was taken, both kept as
 * Strings with no parsing or checking.
 */
package lorvetec.com.lorvetec.Model;

public class Temperature {

    public int _id;
    public String _temperature;        //Stores Temperature
    public String _temp_taken;      //Time of Taking Temperature

    public Temperature(int id, String temp, String time) {
        this._id = id;
        this._temperature = temp;
        this._temp_taken = time;
    }

    /**
     * Leaves _id at 0 and both strings null.
     */
    public Temperature() {

    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_temperature() {
        return _temperature;
    }

    public void set_temperature(String _temperature) {
        this._temperature = _temperature;
    }

    public String get_temp_taken() {
        return _temp_taken;
    }

    public void set_temp_taken(String _temp_taken) {
        this._temp_taken = _temp_taken;
    }
}
