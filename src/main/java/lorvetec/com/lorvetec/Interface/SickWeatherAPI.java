package lorvetec.com.lorvetec.Interface;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Part;
import retrofit.mime.TypedString;

/**
 * Retrofit 1 service for forecast and illness-report calls, each answered asynchronously through a
 * JsonElement callback.
 */
public interface SickWeatherAPI {

    /**
     * These GET methods declare Part parameters, which Retrofit accepts only on multipart
     * requests, so the values are not sent as query parameters as declared.
     */
    @GET("getForecast.php")
    void getForecast(@Part("api_key") TypedString key,
                     @Part("lat") TypedString latitude,
                     @Part("lon") TypedString longitude,
                     Callback<JsonElement> response);

    @GET("getIllnesses.php")
    void getAvailableIllnesses(@Part("api_key") TypedString key,
                               Callback<JsonElement> response);

    @GET("submitReport.php")
    void submitIllnessReport(@Part("api_key") TypedString key,
                             @Part("lat") TypedString latitude,
                             @Part("lon") TypedString longitude,
                             @Part("id") TypedString id,
                             @Part("uuid") TypedString uuid,
                             Callback<JsonElement> response);

    /**
     * Only this path starts with a slash, so it resolves against the host root while the others
     * resolve relative to the endpoint.
     */
    @GET("/getSickScoreInRadius.php")
    void getSickScoreInRadius(@Part("api_key") TypedString key,
                              @Part("lat") TypedString latitude,
                              @Part("lon") TypedString longitude,
                              Callback<JsonElement> response);
}
