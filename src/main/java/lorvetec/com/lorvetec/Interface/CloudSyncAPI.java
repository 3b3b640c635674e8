/*
 * Declares two Retrofit 1 multipart POST calls that send a profile's text fields as string parts
 * and its picture as a file part. Both return void and pass the server's reply to the Callback as
 * a Gson JsonElement, so results arrive asynchronously.
 */
package lorvetec.com.lorvetec.Interface;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface CloudSyncAPI {

    @Multipart
    @POST("/addProfile")
    void addProfile(@Part("userid") TypedString userid,
                    @Part("name") TypedString name,
                    @Part("dob") TypedString dob,
                    @Part("updated_date") TypedString updated_date,
                    @Part("temp") TypedString temp,
                    @Part("profile_image") TypedFile profile_image,
                    Callback<JsonElement> response
    );

    /**
     * Unlike addProfile, this sends "id" and "signature" parts and no "updated_date" or "temp"
     * part.
     */
    @Multipart
    @POST("/updateProfile")
    void updateProfile(@Part("userid") TypedString user_id,
                       @Part("name") TypedString name,
                       @Part("id") TypedString profile_id,
                       @Part("dob") TypedString dob,
                       @Part("signature") TypedString signature,
                       @Part("profile_image") TypedFile dpimage,
                    Callback<JsonElement> response);

}
