/*
 * Signs a user in against the app's web service and loads local data before leaving the login
 * screen. doLogin checks input length and connectivity, hashes the credentials and hands a GET
 * request to the LoginVerifier background task. That task first fetches an illness list from an
 * external service, then sends the login request, and on success refills the local database with
 * the illnesses and the user's cloud profiles. The login response comes back on the UI thread to
 * loginResult, which stores the user's details in shared preferences and opens the next screen.
 * CURRENT_USER_ID and DEF_PROF_ID are written in the background task and then read by loginResult.
 */
package lorvetec.com.lorvetec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lorvetec.com.lorvetec.Config.Flags;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.DBManager.HttpManager;
import lorvetec.com.lorvetec.DBManager.RequestManager;
import lorvetec.com.lorvetec.Helpers.HashConverter;
import lorvetec.com.lorvetec.Helpers.IllnessParser;
import lorvetec.com.lorvetec.Helpers.JsonParser;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Helpers.UserProfileJSONParser;
import lorvetec.com.lorvetec.Model.Illness;
import lorvetec.com.lorvetec.Model.UserProfile;

/**
 * <h1>LoginActivity Class</h1>
 * <p>
 * This Class Extends {@link Activity} Class
 *
 *
 * Login Screen Activity
 *
 */

public class LoginActivity extends Activity {

    private ProgressBar progressBar;

    /**
     * Base address of the app's web service; the login and profile requests append "/login" and
     * "/cloudProfile" to it.
     */
    private static final String url= SwaiveConfig.getWebserviceUrl();
    private static final String TAG= SwaiveConfig.getTag();
    /**
     * Name of the shared preferences file that loginResult fills and later screens read.
     */
    private static final String PREF_NAME = SwaiveConfig.getPrefName();

    private Flags userFlag;

    private CheckBox chkRemember;
    private TextView lblForgot;

    public EditText username;
    public EditText password;

    /**
     * Hashes are kept in fields, so if hashing throws on a later attempt the value from an earlier
     * attempt is sent instead.
     */
    public String pass_hash;
    public String uname_hash;
    public String uname;
    public String pass;

    private DBManager dbManager;

    private String CURRENT_USER_NAME;
    private String CURRENT_USER_EMAIL;
    private int CURRENT_USER_ID;
    /**
     * Holds the user's default profile id, first as the server's cloud id and then, once profiles
     * are stored, as the local row id; 0 means no default.
     */
    private int DEF_PROF_ID=0;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_login);

        // One database helper serves both the background task, which fills it, and loginResult,
        // which counts profiles in it.
        dbManager=new DBManager(this, null, null, SwaiveConfig.getDbVersion());

        userFlag=new Flags();

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        username =  findViewById(R.id.txtUname);
        password =  findViewById(R.id.txtPassword);

        chkRemember = findViewById(R.id.chkRemember);
        lblForgot = findViewById(R.id.lblForgot);

        // Opens the forgot-password screen and finishes this one, so Back from there does not
        // return to the login form.
        lblForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent forgotPasswordIntent=new Intent(LoginActivity.this,ForgotPasswordActivity.class);
                forgotPasswordIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(forgotPasswordIntent);
                finish();
            }
        });

    }

    /**
     * Its View signature matches what an XML onClick attribute requires.
     */
    public void doLogin(View view){

        uname = username.getText().toString();
        pass = password.getText().toString();

        // Each field needs at least six characters: "abcde" is rejected with the invalid-login
        // toast, while "abcdef" passes.
        if (uname!=null && pass!=null && uname.length()>5 && pass.length()>5) {

            if (isOnline()) {

                //Create GET Request and Execute Web Request
                RequestManager req = new RequestManager();
                req.setMethod("GET");
                req.setUri(url + "/login");

                // If hashMac throws, the stack trace is printed and the request still goes out
                // with the previous hash value, which is null on the first attempt.
                try {
                    uname_hash=HashConverter.hashMac(uname);
                    pass_hash=HashConverter.hashMac(pass);

                }catch (SignatureException e){
                    e.printStackTrace();
                }

                // The username is sent twice, hashed as the signature and in plain form as email;
                // the password is sent only as its hash.
                req.setParam("signature", uname_hash);
                req.setParam("email", uname);
                req.setParam("password", pass_hash);
                req.setParam("udid", "Android_Simulator");

                // A new task is made on each tap because an AsyncTask instance can be executed
                // only once.
                LoginVerifier loginVerifier=new LoginVerifier();
                loginVerifier.execute(req);
            } else {
                Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(this,R.string.invalid_login, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs the network work off the UI thread: takes the login request and yields the raw login
     * response text, or null on failure.
     */
    private class LoginVerifier extends AsyncTask <RequestManager, String, String>{

        @Override
        protected void onPreExecute(){

            super.onPreExecute();
            // Runs on the UI thread; the spinner shown here is hidden again in onPostExecute.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(RequestManager... requests ) {

            String sickWeatherResponse;
            String content = null;
            List<Illness> illnessList = null;

            // The illness request is separate from the login and runs first; any failure is only
            // logged, so the login goes ahead with illnessList left null.
            RequestManager sickWeather= new RequestManager();
            sickWeather.setMethod("GET");
            sickWeather.setUri("https://mobilesvc.sickweather.com/ws/v1.1/getIllnesses.php");
            sickWeather.setParam("api_key","YOUR_SICKWEATHER_API_KEY");

            try{

                sickWeatherResponse= HttpManager.getWebData(sickWeather);
                if (sickWeatherResponse!=null) {
                    illnessList = IllnessParser.parseIllnessAsArray(sickWeatherResponse);
                }else{
                    // doInBackground runs on a worker thread, so the toast has to be posted to the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this, R.string.problem_sickweather, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }catch (Exception e){
                Log.d(TAG,"Unable to Fetch Illness History :: "+e.toString());
            }


            try {
                // Only the first request passed to execute is used.
                content= HttpManager.getWebData(requests[0]);
                Log.d(TAG, "CONTENT : " + content);

                if (content != null) {
                    String status = JsonParser.getJsonStatus(content);
                    // The status compare ignores case, so "success" and "Success" both count.
                    if (status.toUpperCase().equals("SUCCESS")) {

                        // The local database is cleared only once the login has succeeded, and
                        // then takes the illnesses fetched above.
                        dbManager.clearDB();
                        dbManager.insertIllnesses(illnessList);

                        try {

                            JSONObject jsonObject = new JSONObject(content);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");

                            // Each element overwrites CURRENT_USER_ID and may overwrite
                            // DEF_PROF_ID, so with several entries the last one wins.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                CURRENT_USER_ID=jsonArray.getJSONObject(i).getInt("id");
                                Log.d(TAG, "Current User : " + CURRENT_USER_ID);

                                try {

                                    String tmp_prof_id=jsonArray.getJSONObject(i).getString("default_profile_id");

                                    // A value of "12" becomes 12; "0" leaves DEF_PROF_ID
                                    // unchanged, and text that does not parse sets it to 0.
                                    if(tmp_prof_id!=null && !tmp_prof_id.equals("0")){
                                        try {
                                            DEF_PROF_ID = Integer.parseInt(tmp_prof_id);
                                        }catch (Exception e){
                                            DEF_PROF_ID=0;
                                        }
                                    }
                                }catch (NullPointerException e){
                                    DEF_PROF_ID=0;
                                    e.printStackTrace();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //Reading User Profiles

                        RequestManager req = new RequestManager();
                        req.setMethod("GET");
                        req.setUri(url + "/cloudProfile");
                        req.setParam("userid", "" + CURRENT_USER_ID);


                        String signature = null;

                        try {
                            signature = HashConverter.hashMac("" + CURRENT_USER_ID);

                        } catch (SignatureException e) {
                            e.printStackTrace();
                        }

                        req.setParam("signature", signature);

                        String content2 = HttpManager.getWebData(req);
                        Log.d(TAG, content2);

                        // If content2 is null, getJsonStatus or toUpperCase may throw; the outer
                        // catch then shows the network error toast and the login stops there.
                        status = JsonParser.getJsonStatus(content2);

                        if (status.toUpperCase().equals("SUCCESS")) {

                            ArrayList<UserProfile> cloudProfiles = UserProfileJSONParser.parseJSON(content2);

                            // The cloud default id is mapped to a local row id only after the
                            // profiles have been stored, because the lookup reads the rows just
                            // inserted.
                            if (cloudProfiles != null) {
                                if (cloudProfiles.size() >= 1) {
                                    dbManager.addCloudUserProfiles(cloudProfiles,CURRENT_USER_ID);
                                    if(DEF_PROF_ID!=0){
                                        DEF_PROF_ID = dbManager.getUserProfileIDFromCloudID(DEF_PROF_ID);
                                    }

                                } else {
                                    Log.d(TAG, "No Live Profiles ..!!!");
                                }
                            }
                        }else{
                            // A failed profile fetch does not stop the login: the offline read
                            // status is set to 0, and the login response is still returned.
                            SwaiveConfig.setOFFLINE_DATA_READ_STATUS(0);
                            Log.d(TAG,"Error Fetching Online Data From Server for User : "+CURRENT_USER_ID+" Reason : "+status);
                        }


                    }
                }

            } catch (Exception e) {
                // A null result makes loginResult do nothing, so the user stays on the login
                // screen with the spinner hidden.
                content = null;
                runOnUiThread(new Runnable() {
                    public void run() {

                        Toast.makeText(LoginActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Returns the login response, not the profile response; null when a step above threw.
            return content;
        }

       @Override
       protected void onPostExecute(String result){

           // Runs on the UI thread after doInBackground, so the fields set there are already
           // filled; the spinner is hidden even when loginResult has started another screen.
           loginResult(result);
           progressBar.setVisibility(View.INVISIBLE);
       }
    }

    /**
     * Stores the logged-in user's details and routes to the next screen; a null response, from a
     * network error or an empty reply, leaves the screen as it is.
     */
    public void loginResult(String response){


        if (response!=null){

            Log.d(TAG, response);

            String status = JsonParser.getJsonStatus(response);
            JsonParser.getJsonMessage(response);

            Log.d(TAG, status.toUpperCase());

            try {

                SharedPreferences sharedPreferences;

                // Preferences are written for every entry in "result" before the status is
                // checked, so a non-success reply that still carries a result array also updates
                // them.
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("result");

                for (int i = 0; i < jsonArray.length(); i++) {

                    sharedPreferences=getSharedPreferences(PREF_NAME, 0); // 0 - for private mode
                    SharedPreferences.Editor editor=sharedPreferences.edit();

                    editor.putString("LOGGED_IN_USERNAME",jsonArray.getJSONObject(i).getString("name"));
                    editor.putInt("LOGGED_IN_USERID",jsonArray.getJSONObject(i).getInt("id"));
                    editor.putString("LOGGED_IN_USEREMAIL",jsonArray.getJSONObject(i).getString("email"));

                    // A temp_unit of 1 selects Celsius; any other number, such as 0 or 2, selects
                    // Fahrenheit.
                    if(jsonArray.getJSONObject(i).getInt("temp_unit")==1){
                        editor.putString("TEMP_FORMAT","C");
                    }else{
                        editor.putString("TEMP_FORMAT","F");
                    }

                    // Carries the default profile resolved in the background task, already mapped
                    // to a local id when profiles were stored, or 0 when none was set.
                    editor.putInt("SWAIVE_DEFAULT_PROF_ID",DEF_PROF_ID);


                    try{
                        // A missing or unreadable phone number is stored as "NOTHING" rather than
                        // left out.
                        editor.putString("LOGGED_IN_USER_PHONE",jsonArray.getJSONObject(i).getString("phone_no"));

                    }catch (NullPointerException | JSONException e){
                        Log.d(TAG,"No Phone Number Found, Resetted to Nothing");
                        editor.putString("LOGGED_IN_USER_PHONE","NOTHING");
                    }

                    // IS_REMEMBER is only ever set to 1 here; leaving the box unchecked does not
                    // remove a value saved by an earlier login.
                    if(chkRemember.isChecked()){

                        editor.putInt("IS_REMEMBER",1);
                    }

                    // commit writes synchronously, so the next screen sees these values as soon as
                    // it starts.
                    editor.commit();

                    CURRENT_USER_ID=jsonArray.getJSONObject(i).getInt("id");
                    CURRENT_USER_NAME=jsonArray.getJSONObject(i).getString("name");
                    CURRENT_USER_EMAIL=jsonArray.getJSONObject(i).getString("email");

                    userFlag.setLOGGED_USER_ID(jsonArray.getJSONObject(i).getInt("id"));
                    userFlag.setLOGGED_USER_NAME(jsonArray.getJSONObject(i).getString("name"));


                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (status.toUpperCase().equals("SUCCESS")){

                // Tablets always go to the tab home screen; phones go home only if the user
                // already has local profiles, and otherwise to adding a first member.
                if (!SwaiveUtility.isTablet(this)) {

                    if (dbManager.getUserProfilesCount(CURRENT_USER_ID)>0) {
                            Toast.makeText(LoginActivity.this, status.toUpperCase(), Toast.LENGTH_LONG).show();
                            Intent homeIntent = new Intent(this, SwaiveHomeActivity.class);
                            userFlag.setTAB_INDEX(0);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(homeIntent);
                            finish();
                    }else {
                            // With no local profiles, the new user's name and email are passed so
                            // the member screen can start from them.
                            Intent addMemberIntent = new Intent(this, AddMemberActivity.class);
                            addMemberIntent.putExtra("LOGGED_USER_NAME", CURRENT_USER_NAME);
                            addMemberIntent.putExtra("LOGGED_USER_EMAIL", CURRENT_USER_EMAIL);
                            addMemberIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(addMemberIntent);
                            finish();
                        }
                }else{
                    Intent homeIntent = new Intent(this, TabHomeActivity.class);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(homeIntent);
                    finish();
                    }

            }else{
                // Any non-success status, such as wrong credentials, ends here, and the user stays
                // on the form.
                Toast.makeText(this,"Failed", Toast.LENGTH_LONG).show();

            }
        }

    }

    /**
     * Returns to the main screen and finishes this one, clearing screens above the main one if it
     * is already in the stack.
     */
    public void goBackToMain(View view){

        Intent cancelIntent=new Intent(this,SwaiveMainActivity.class);
        cancelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(cancelIntent);
        finish();
    }

    /**
     * A network that is still connecting also counts as online; no active network means offline.
     */
    public boolean isOnline(){

        ConnectivityManager con=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo =con.getActiveNetworkInfo();

        return (netInfo!=null && netInfo.isConnectedOrConnecting());
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){

        // A touch that reaches the activity itself hides the soft keyboard from whichever view has
        // focus, and returning true consumes the event.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = this.getCurrentFocus();
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(),0);
        }

        return true;
    }

}
