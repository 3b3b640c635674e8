/*
 * Declares four Retrofit 1 GET calls to a PHP service. Each passes the api_key query parameter
 * first and returns its JSON reply through a Callback instead of a return value. Coordinates are
 * Strings, so callers choose their number format before calling.
 */
package lorvetec.com.lorvetec.Interface;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface SickWeatherAPI {

    /**
     * The values travel as query parameters. Retrofit 1 wants each path to start with a slash and
     * appends it to the endpoint.
     */
    @GET("/getForecast.php")
    void getForecast(@Query("api_key") String key,
                     @Query("lat") String latitude,
                     @Query("lon") String longitude,
                     Callback<JsonElement> response);

    /**
     * Takes only the key, with no location.
     */
    @GET("/getIllnesses.php")
    void getAvailableIllnesses(@Query("api_key") String key,
                               Callback<JsonElement> response);

    /**
     * A report is sent as a GET, with id and uuid added as query parameters next to the key and
     * coordinates.
     */
    @GET("/submitReport.php")
    void submitIllnessReport(@Query("api_key") String key,
                             @Query("lat") String latitude,
                             @Query("lon") String longitude,
                             @Query("id") String id,
                             @Query("uuid") String uuid,
                             Callback<JsonElement> response);

    @GET("/getSickScoreInRadius.php")
    void getSickScoreInRadius(@Query("api_key") String key,
                              @Query("lat") String latitude,
                              @Query("lon") String longitude,
                              Callback<JsonElement> response);
}
