/*
 * Builds ProfileTemperature models from server JSON. parseJSON(String) reads every entry of a root
 * "temperatures" array, parseJSON(JSONArray, int) reads an array already taken from a larger reply
 * and stamps each entry with the given profile id, and parseTempJSON keeps only the last entry.
 * Each model gets the entry's id twice and the logged-in user id from Flags. The two list parsers
 * share the static tempList but assign it a new list on each call, so a list returned earlier is
 * not changed by later calls. JSON errors are printed and whatever was read so far is returned.
 */
package lorvetec.com.lorvetec.Helpers;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lorvetec.com.lorvetec.Config.Flags;
import lorvetec.com.lorvetec.Model.ProfileTemperature;

public class ProfileTemperatureJSONParser {
    private String response;
    private static ArrayList<ProfileTemperature> tempList;

    /**
     * Parses the JSON of tempertaures.
     * @param response
     * @return
     */
    public static ArrayList<ProfileTemperature> parseJSON(String response){
        // The response is handed to JsonParser.getJsonStatus before parsing; its result is not
        // used here.
        JsonParser.getJsonStatus(response);
        // Made before the try, so a body that is not a JSON object, or lacks "temperatures",
        // yields an empty list rather than null.
        tempList=new ArrayList<>();
        try {
            JSONObject jsonRootObject=new JSONObject(response);
            JSONArray jsonArray=jsonRootObject.getJSONArray("temperatures");

            Log.d("Swaive Log", jsonArray.toString());

            tempList.clear();

            for(int i=0; i<jsonArray.length(); i++) {

                // The id fills both the first and second constructor arguments; the time comes
                // from "time_taken", unlike the "date" field read by the array overload.
                ProfileTemperature temp = new ProfileTemperature(
                        jsonArray.getJSONObject(i).getInt("id"),
                        jsonArray.getJSONObject(i).getInt("id"),
                        Flags.getLOGGED_USER_ID(),
                        jsonArray.getJSONObject(i).getInt("profile_id"),
                        jsonArray.getJSONObject(i).getString("time_taken"),
                        jsonArray.getJSONObject(i).getString("temperature"),
                        jsonArray.getJSONObject(i).getString("temp_image")
                );

                // A missing "random_id" throws here, after the entry is built but before it is
                // added, so that entry and all later ones are left out.
                temp.set_randomNumber(jsonArray.getJSONObject(i).getString("random_id"));
                tempList.add(temp);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tempList;
    }

    /**
     * Called with a nested "temp" array by UserProfileJSONParser; the entries carry no profile id
     * of their own, so prof_id supplies it, and no random_id is read.
     */
    public static ArrayList<ProfileTemperature> parseJSON(JSONArray jsonArray, int prof_id){
        try {

            Log.d("Swaive Log", jsonArray.toString());

            // Assigned inside the try but before anything can throw, so the result is never null;
            // an entry missing a field ends the loop and the list holds only the earlier entries.
            tempList=new ArrayList<>();

            tempList.clear();

            for(int i=0; i<jsonArray.length(); i++) {
                ProfileTemperature temp = new ProfileTemperature(
                        jsonArray.getJSONObject(i).getInt("id"),
                        jsonArray.getJSONObject(i).getInt("id"),
                        Flags.getLOGGED_USER_ID(),
                        prof_id,
                        jsonArray.getJSONObject(i).getString("date"),
                        jsonArray.getJSONObject(i).getString("temperature"),
                        jsonArray.getJSONObject(i).getString("temp_image")
                );
                tempList.add(temp);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tempList;
    }

    /**
     * Parses a single temperature from the response; the last entry wins.
     * @param response
     * @return
     */
    public static ProfileTemperature parseTempJSON(String response){
        JsonParser.getJsonStatus(response);
        // Default object returned when the array is empty or the reply cannot be parsed as far as
        // the first entry.
        ProfileTemperature temp = new ProfileTemperature();

        try {
            JSONObject jsonRootObject=new JSONObject(response);
            JSONArray jsonArray=jsonRootObject.getJSONArray("temperatures");

            for(int i=0; i<jsonArray.length(); i++) {
                // Each pass replaces temp, so with entries A, B, C only C is returned; if an entry
                // fails on random_id, that entry is returned without its random number.
                temp = new ProfileTemperature(
                        jsonArray.getJSONObject(i).getInt("id"),
                        jsonArray.getJSONObject(i).getInt("id"),
                        Flags.getLOGGED_USER_ID(),
                        jsonArray.getJSONObject(i).getInt("profile_id"),
                        jsonArray.getJSONObject(i).getString("time_taken"),
                        jsonArray.getJSONObject(i).getString("temperature"),
                        jsonArray.getJSONObject(i).getString("temp_image")
                );

                temp.set_randomNumber(jsonArray.getJSONObject(i).getString("random_id"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return temp;
    }
}
