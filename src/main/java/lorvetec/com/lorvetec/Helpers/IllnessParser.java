/*
 * Turns a JSON array of illness objects, each with name, id and description strings, into Illness
 * models held in static fields, either as a map keyed by id or as a list. parseIllness fills the
 * map that getIllnesses and getIllnessName later read, so those two return null until it has run.
 * parseIllnessAsArray instead fills and returns the list. Each parse replaces its field with a new
 * collection before reading, and a JSON error keeps the entries read up to that point.
 * illnessNames is only stored and returned as given.
 */
package lorvetec.com.lorvetec.Helpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.Model.Illness;

public class IllnessParser {
    private static final String PREF_NAME=SwaiveConfig.getPrefName();
    /**
     * Filled only by parseIllness; null until its first call.
     */
    public static HashMap<Integer, Illness> illnessHashMap = null;
    public static String sickScore="0";

    public static String[] illnessNames=null;

    public static List<Illness> illnessList=null;


    /**
     * Parses the list of Illness from backend
     * @param illnessResponse
     */
    public static void parseIllness(String illnessResponse){
        // A fresh map is set before parsing, so a call with bad JSON leaves an empty map rather
        // than the previous one, and getIllnessName then answers "Unknown" instead of null.
        illnessHashMap=new HashMap<>();
        try {
            JSONArray jsonArray=new JSONArray(illnessResponse);

            for(int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);

                String name= jsonObject.getString("name");
                String idList=jsonObject.getString("id");
                String descriptionList=jsonObject.getString("description");

                // Only entries whose id holds no comma are read, so the split below always yields
                // one id; the description is cut at its first comma, so "fever, chills" would be
                // stored as "fever".
                if(!idList.contains(",")){
                    String[] idArray=idList.split(",");
                    String[] descriptionArray=descriptionList.split(",");

                    for(int j=0; j<idArray.length; j++){
                        Illness illness=new Illness();
                        illness.setIllnessName(name);
                        // A non-numeric id throws NumberFormatException, which the JSONException
                        // catch does not take.
                        illness.setId(Integer.parseInt(idArray[j]));
                        illness.setIllnessDescription(descriptionArray[j]);

                        // When two entries share an id, the first one read is kept.
                        if(!(illnessHashMap.containsKey(illness.getId()))){
                            illnessHashMap.put(illness.getId(),illness);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the list of Illness from backend
     * @param illnessResponse
     */
    public static List<Illness> parseIllnessAsArray(String illnessResponse){
        illnessList=new ArrayList<>();
        try {
            JSONArray jsonArray=new JSONArray(illnessResponse);

            for(int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);

                String name= jsonObject.getString("name");
                String idList=jsonObject.getString("id");
                String descriptionList=jsonObject.getString("description");

                // Entries whose id holds a comma are skipped; here the whole description is kept
                // and the id goes to the cloud id, not to setId as in parseIllness.
                if(!idList.contains(",")){
                    Illness illness=new Illness();
                    illness.setCloudId(Integer.parseInt(idList));
                    illness.setIllnessDescription(descriptionList);
                    illness.setIllnessName(name);
                    illnessList.add(illness);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  illnessList;
    }

    public  static String[] getIllnessNames(){
        return illnessNames;
    }

    public static void setIllnessNames(String[] illNames){
        illnessNames=illNames;
    }

    /**
     * Returns the values view of the current map, or null before parseIllness has run; a later
     * parse builds a new map, so an earlier view does not see its entries.
     */
    public static Collection<Illness> getIllnesses(){
        Collection<Illness> illnessCollection=null;

        if (illnessHashMap!=null) {
            illnessCollection = illnessHashMap.values();
        }
        return illnessCollection;
    }

    /**
     * Returns null when parseIllness has never run and "Unknown" when the map lacks the id, so
     * callers can tell the two cases apart.
     */
    public static String getIllnessName(int id){
        String illnessName="Unknown";

        if(illnessHashMap!=null){
            if(illnessHashMap.containsKey(id)){
                illnessName=illnessHashMap.get(id).getIllnessName();
            }
        }else{
            return null;
        }
        return illnessName;
    }
}
