/*
 * Builds UserProfile models from a server reply whose root "result" array holds one object per
 * profile. parseJSON reads every profile and hands each one's nested "temp" array, with the
 * profile's id, to ProfileTemperatureJSONParser to attach its temperature list. parseProfileJSON
 * keeps only the last profile and attaches no temperatures. Each model gets the entry's id twice,
 * the logged-in user id from Flags and null as the last constructor argument. JSON errors are
 * printed rather than thrown.
 */
package lorvetec.com.lorvetec.Helpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lorvetec.com.lorvetec.Config.Flags;
import lorvetec.com.lorvetec.Model.UserProfile;

public class UserProfileJSONParser {
    private String response;
    /**
     * Shared across calls to parseJSON; it is replaced only once the reply has parsed far enough
     * to reach the "result" array.
     */
    private static ArrayList<UserProfile> profileList;

    /**
     * Parses JSON of profiles.
     * @param response
     * @return
     */
    public static ArrayList<UserProfile> parseJSON(String response){
        JsonParser.getJsonStatus(response);
        try {

            JSONObject jsonRootObject=new JSONObject(response);
            JSONArray jsonArray=jsonRootObject.getJSONArray("result");


            // Created after the root object and "result" array are read, so a reply that is not
            // valid JSON or lacks "result" leaves the previous call's list in place and returns
            // it, or null on the first call.
            profileList=new ArrayList<>();

            profileList.clear();

            for(int i=0; i<jsonArray.length(); i++) {

                UserProfile profiles=new UserProfile(
                        jsonArray.getJSONObject(i).getInt("id"),
                        jsonArray.getJSONObject(i).getInt("id"),
                        Flags.getLOGGED_USER_ID(),
                        jsonArray.getJSONObject(i).getString("name"),
                        jsonArray.getJSONObject(i).getString("dob"),
                        jsonArray.getJSONObject(i).getString("profile_image"),
                        jsonArray.getJSONObject(i).getString("updated_date"),
                        null
                );

                // A profile without a "temp" array throws here; that profile is not added and the
                // loop stops, so the list holds only earlier profiles.
                JSONArray jsonArray1 = jsonArray.getJSONObject(i).getJSONArray("temp");
                // Each call replaces ProfileTemperatureJSONParser's static list with a new one, so
                // every profile keeps its own temperature list object.
                profiles.setProfileTemperatures(ProfileTemperatureJSONParser.parseJSON(jsonArray1, jsonArray.getJSONObject(i).getInt("id")));
                profileList.add(profiles);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return profileList;
    }


    /**
     * Parses a single profile from the response; the last entry wins.
     * @param response
     * @return
     */
    public static UserProfile parseProfileJSON(String response){
        JsonParser.getJsonStatus(response);
        // Returned as is when "result" is empty or cannot be read.
        UserProfile profile=new UserProfile();
        try {

            JSONObject jsonRootObject=new JSONObject(response);
            JSONArray jsonArray=jsonRootObject.getJSONArray("result");


            for(int i=0; i<jsonArray.length(); i++) {
                // Each pass overwrites profile, so only the last entry is returned; a failure
                // partway keeps the last entry fully built before it.
                profile=new UserProfile(
                        jsonArray.getJSONObject(i).getInt("id"),
                        jsonArray.getJSONObject(i).getInt("id"),
                        Flags.getLOGGED_USER_ID(),
                        jsonArray.getJSONObject(i).getString("name"),
                        jsonArray.getJSONObject(i).getString("dob"),
                        jsonArray.getJSONObject(i).getString("profile_image"),
                        jsonArray.getJSONObject(i).getString("updated_date"),
                        null
                );
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return profile;
    }

}
