/*
 * Lets the logged-in user pick a default member profile. onCreate reads the user id, name and
 * email from shared preferences and loads that user's profiles from the local database. Tapping a
 * row checks only that row and stores its local id under SWAIVE_DEFAULT_PROF_ID right away. Done
 * or Back calls updateToCloud, which sends the chosen profile's cloud id through Loader and then
 * returns home, or returns home directly when no profile was picked.
 */
package lorvetec.com.lorvetec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.security.SignatureException;
import java.util.ArrayList;

import lorvetec.com.lorvetec.Adapter.DefaultMemberAdapter;
import lorvetec.com.lorvetec.Config.Flags;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.DBManager.HttpManager;
import lorvetec.com.lorvetec.DBManager.RequestManager;
import lorvetec.com.lorvetec.Helpers.HashConverter;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.UserProfile;

public class DefaultMemberActivity extends ActionBarActivity {

    private ListView membersList;
    private DefaultMemberAdapter membersAdapter;
    private DBManager dbManager;
    private SharedPreferences sharedPreferences;
    private ArrayList<UserProfile> listProfiles;
    private ProgressBar progressBar;

    private SharedPreferences.Editor editor;

    private static final String TAG = "DefaultMemberActivity";
    private static final String PREF_NAME = SwaiveConfig.getPrefName();
    /**
     * Set by row taps, where 0 means nothing has been picked yet. The cloud id stays 0 for
     * profiles whose sync status is not CLOUD.
     */
    private int SEL_DEF_PROF_ID =  0;
    private int SEL_DEF_PROF_CLOUD_ID =  0;

    private int CUR_USERID = 0;
    private String CUR_USERNAME = "";
    private String CUR_USER_EMAIL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_member);

        progressBar = (ProgressBar) findViewById(R.id.progressBar5);
        progressBar.setVisibility(View.INVISIBLE);

        sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        dbManager = new DBManager(this, null, null, SwaiveConfig.getDbVersion());

        // The values are read only when both the id and the name are present. Otherwise CUR_USERID
        // stays 0 and profiles are loaded for id 0.
        if(sharedPreferences.contains("LOGGED_IN_USERID") &&
                sharedPreferences.contains("LOGGED_IN_USERNAME")){
            CUR_USERID = sharedPreferences.getInt("LOGGED_IN_USERID", 0);
            CUR_USERNAME = sharedPreferences.getString("LOGGED_IN_USERNAME", null);
            CUR_USER_EMAIL = sharedPreferences.getString("LOGGED_IN_USEREMAIL", null);
        }

        listProfiles = new ArrayList<UserProfile>();
        listProfiles.clear();
        // The returned list replaces the empty one. If it is null or has no rows, the list view
        // gets no adapter and there is nothing to tap.
        listProfiles = dbManager.getUserProfilesList(CUR_USERID);

        if(listProfiles != null && listProfiles.size() > 0){
            displayProfiles();
        }
    }

    private void displayProfiles(){

        membersAdapter = new DefaultMemberAdapter(DefaultMemberActivity.this, listProfiles);
        membersList = (ListView) findViewById(R.id.listMembers);

        membersList.setAdapter(membersAdapter);

        membersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Walks only the visible child rows, where child i sits at adapter position
                // firstVisible + i. For example, with the first visible position 3 and a tap on
                // position 5, child 2 is checked and every other visible row is unchecked.
                for(int i=0; i < membersList.getChildCount(); i++){
                    CheckBox checkBox = (CheckBox) parent.getChildAt(i).findViewById(R.id.checkbox);

                    if(parent.getFirstVisiblePosition() + i == position){
                        checkBox.setChecked(true);
                        UserProfile userProfile = listProfiles.get(position);
                        // Both branches store the local id with apply, which writes in the
                        // background. Only profiles marked CLOUD, compared without regard to case,
                        // keep their cloud id for the server request.
                        if (userProfile.get_syncStatus().toUpperCase().equals("CLOUD") ){
                            SEL_DEF_PROF_ID = userProfile.get_id();
                            SEL_DEF_PROF_CLOUD_ID = userProfile.get_cloudId();

                            editor = sharedPreferences.edit();
                            editor.putInt("SWAIVE_DEFAULT_PROF_ID", SEL_DEF_PROF_ID).apply();
                        }else{
                            SEL_DEF_PROF_ID = userProfile.get_id();
                            SEL_DEF_PROF_CLOUD_ID = 0;

                            editor = sharedPreferences.edit();
                            editor.putInt("SWAIVE_DEFAULT_PROF_ID", SEL_DEF_PROF_ID).apply();

                        }
                    }else{
                        checkBox.setChecked(false);
                    }
                }
            }
        });
    }

    /**
     * Sets the shared tab index to 4 before launching, and the flags bring an existing
     * SwaiveHomeActivity forward instead of stacking a new one.
     */
    public void goBackToHome(){
        Intent settingsIntent = new Intent(this, SwaiveHomeActivity.class);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Flags.setTAB_INDEX(4);
        startActivity(settingsIntent);
        finish();
    }

    private void updateToCloud(){
        // Only a picked profile triggers a network request. Otherwise the user returns home
        // straight away.
        if(SEL_DEF_PROF_ID != 0){

            String signature = null;

            try {
                // If signing throws, signature stays null and is still sent as a parameter.
                signature = HashConverter.hashMac(CUR_USER_EMAIL);
            } catch (SignatureException e) {
                e.printStackTrace();
            }

            RequestManager request = new RequestManager();
            request.setUri(SwaiveConfig.getWebserviceUrl() + "/updateDefaultProfileID");
            request.setParam("id", "" + CUR_USERID);
            request.setParam("email", CUR_USER_EMAIL);
            // Sends the cloud id, which is 0 for profiles not marked CLOUD.
            request.setParam("default_profile_id", ""+ SEL_DEF_PROF_CLOUD_ID);
            request.setParam("signature", signature);

            Loader loader = new Loader();
            loader.execute(request);

        }else{
            goBackToHome();
        }
    }

    public void onDone(View view){
        updateToCloud();
    }

    /**
     * Does not call super, so leaving this screen always goes through updateToCloud and then
     * goBackToHome.
     */
    @Override
    public void onBackPressed() {
        updateToCloud();
    }

    private class Loader extends AsyncTask<RequestManager, Void, Void>{

        @Override
        protected void onPreExecute() {
            Toast.makeText(DefaultMemberActivity.this, R.string.changing_default_member, Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(RequestManager... params) {

            // When offline, no request is sent. If the call throws, a toast is posted and the
            // response is logged as null; in both cases onPostExecute still returns home.
            if(SwaiveUtility.isOnline(DefaultMemberActivity.this)) {
                String response = null;
                try {
                    response = HttpManager.getWebData(params[0]);
                }catch (Exception e){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DefaultMemberActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                Log.d(TAG, "RESPONSE : "+response);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Returns home whether or not the server accepted the change.
            progressBar.setVisibility(View.INVISIBLE);
            goBackToHome();
        }
    }
}
