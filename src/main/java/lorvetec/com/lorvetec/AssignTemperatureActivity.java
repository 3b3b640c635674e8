/*
 * Attaches a pending reading to one of the logged-in user's family profiles, chosen from a list.
 * In the normal mode, the temperature and row id that the add screen left in Flags become a
 * profile temperature. The unassigned row is deleted and the new one is saved locally; it may also
 * be pushed to S Health for the default profile and uploaded in a background task when the profile
 * is synced to the cloud, and an open temperature screen is refreshed. With the IS_DRUG_SYMPTOM
 * extra, the record stored in SwaiveConfig is saved to the chosen profile instead. Afterwards a
 * normal temperature returns home, and any other offers an illness report.
 */
package lorvetec.com.lorvetec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SignatureException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import lorvetec.com.lorvetec.Adapter.UnassignedMembersAdapter;
import lorvetec.com.lorvetec.Config.Flags;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.DBManager.HttpManager;
import lorvetec.com.lorvetec.DBManager.RequestManager;
import lorvetec.com.lorvetec.Helpers.HashConverter;
import lorvetec.com.lorvetec.Helpers.ProfileTemperatureJSONParser;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.ProfileTemperature;
import lorvetec.com.lorvetec.Model.UserProfile;
import lorvetec.com.lorvetec.SHealth.SHealthConnect;

public class AssignTemperatureActivity extends ActionBarActivity {
    /**
     * Cloud id of the profile being assigned. It defaults to the first profile and is overwritten
     * on click before the upload task reads it.
     */
    private int CLOUD_PROFILE_ID = 0;
    private int CUR_USERID;
    /**
     * Profile id marked as default in preferences; 0 means none, which rules out the S Health
     * push.
     */
    private int SEL_DEF_PROF_ID = 0;
    private String CUR_USERNAME;
    /**
     * Sync status of the chosen profile; the upload only happens when it equals "Cloud".
     */
    private String PROFILE_SYNC_STATUS = null;
    private static final String url = SwaiveConfig.getWebserviceUrl();
    private DBManager dbManager;
    private SharedPreferences sharedPreferences;
    private SHealthConnect sHealthConnect;
    private ListView listMembers;
    private ProgressBar progressAssignTemp;
    private String TAG = SwaiveConfig.getTag();
    private String PREF_NAME = SwaiveConfig.getPrefName();
    private TextView txtTitleAssign;
    /**
     * True when opened to assign a medicine or symptom instead of a temperature.
     */
    private boolean isDrugSymptom = false;
    private AlertDialog.Builder alertBuilder;
    private static AssignTemperatureActivity mInstance = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_assign_temperature);
        mInstance = this;

        Intent intent = getIntent();
        isDrugSymptom = intent.getBooleanExtra("IS_DRUG_SYMPTOM", false);

        sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);


        txtTitleAssign= (TextView) findViewById(R.id.txtTitleAssign);
        txtTitleAssign.setText(R.string.assign_temperature);
        // The delete rows for pending readings are hidden in this mode. The title follows the
        // stored record's type, where 1 means medicine and anything else means symptom.
        if(isDrugSymptom) {
            LinearLayout ltDeltemp = (LinearLayout) findViewById(R.id.ltDeltemp);
            LinearLayout ltDelAlltemp = (LinearLayout) findViewById(R.id.ltDelAlltemp);
            ltDeltemp.setVisibility(View.GONE);
            ltDelAlltemp.setVisibility(View.GONE);
            ProfileTemperature profileTemperature = SwaiveConfig.getStoredTemperature();
            if(profileTemperature!=null) {
                if (profileTemperature.get_temp_type() == 1)
                    txtTitleAssign.setText(R.string.assign_medicine);
                else
                    txtTitleAssign.setText(R.string.assign_symptom);
            }
        }
        listMembers = (ListView) findViewById(R.id.listUnassignedMembers);

        progressAssignTemp = (ProgressBar) findViewById(R.id.progressAssignTemp);
        progressAssignTemp.setVisibility(View.INVISIBLE);
        dbManager = new DBManager(this,null,null,SwaiveConfig.getDbVersion());
    }

    @Override
    protected void onStart() {
        super.onStart();
        //check for user details in sharedPref
        if (sharedPreferences.contains("LOGGED_IN_USERID") && sharedPreferences.contains("LOGGED_IN_USERNAME")) {
            // Both keys must be present; otherwise the user fields keep their previous values,
            // which are 0 and null on a first start.
            CUR_USERID = sharedPreferences.getInt("LOGGED_IN_USERID", 0);
            CUR_USERNAME = sharedPreferences.getString("LOGGED_IN_USERNAME", null);

            SEL_DEF_PROF_ID = sharedPreferences.getInt("SWAIVE_DEFAULT_PROF_ID", 0);
        }

        // Runs in onStart, so the list and its click handler are rebuilt each time the screen
        // becomes visible.
        final UserProfile profiles[] = dbManager.getUserProfiles(CUR_USERID, this);
        if (profiles != null) {
            UnassignedMembersAdapter membersAdapter = new UnassignedMembersAdapter(this, profiles);
            listMembers.setAdapter(membersAdapter);

            // profiles[0] seeds the cloud id and sync status, so a non-null result is expected to
            // hold at least one profile.
            CLOUD_PROFILE_ID = profiles[0].get_cloudId();
            PROFILE_SYNC_STATUS = profiles[0].get_syncStatus();

            listMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                    // The stored medicine or symptom record gets the chosen profile's local id and
                    // is saved as is; if nothing is stored, the click does nothing.
                    if(isDrugSymptom){
                        ProfileTemperature profileTemperature = SwaiveConfig.getStoredTemperature();
                        if(profileTemperature!=null){
                            profileTemperature.set_profile_id(profiles[position].get_id());
                            dbManager.addProfileTemperature(profileTemperature);
                            Toast.makeText(AssignTemperatureActivity.this, "Medicine/Symptom has been added!", Toast.LENGTH_LONG).show();
                            goToMain();
                        }
                    }
                    else {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Calendar c = Calendar.getInstance();
                        Date date = c.getTime();

                        ProfileTemperature profileTemperature = new ProfileTemperature();
                        profileTemperature.set_user_id(CUR_USERID);
                        // The chosen profile's cloud id and status replace the defaults, so the
                        // upload task posts to the right profile.
                        CLOUD_PROFILE_ID = profiles[position].get_cloudId();
                        PROFILE_SYNC_STATUS = profiles[position].get_syncStatus();

                        profileTemperature.set_profile_id(profiles[position].get_id());
                        profileTemperature.set_time_taken(format.format(date));
                        // Value left by the add screen, as Fahrenheit text such as "100.4".
                        profileTemperature.set_temperature(Flags.getCURRENT_UNASSIGNED_TEMPERATURE());

                        float currentTemp = 0;
                        float assignedTemp = Float.parseFloat(profileTemperature.get_temperature());
                        try {
                            currentTemp = Float.parseFloat(profileTemperature.get_temperature());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The Celsius value is used only for the S Health copy; the saved record
                        // keeps the Fahrenheit text.
                        currentTemp = SwaiveUtility.getCelsius(currentTemp);
                        // Marked "Local" until an upload returns a cloud id.
                        profileTemperature.set_syncStatus("Local");
                        // The pending row is deleted before the assigned row is inserted, using
                        // the id stored by the add screen. The insert's id is later used in the
                        // upload's random id and in the sync update.
                        dbManager.deleteUnassignedTemperature(Flags.getCURRENT_UNASSIGNED_TEMP_ID());
                        int inserted_id = dbManager.addProfileTemperature(profileTemperature);


                        Log.d(TAG, "SHEALTH Connection : " + SHealthConnect.isSHealthConnected + " Permission : " + SHealthConnect.isPermissionAcquired);
                        // Pushed to S Health only when it is connected with permission and the
                        // chosen profile is the default one. It goes through the home activity's
                        // static instance and is skipped if that is null.
                        if(SHealthConnect.isSHealthConnected && SHealthConnect.isPermissionAcquired && SEL_DEF_PROF_ID!=0 && SEL_DEF_PROF_ID == profiles[position].get_id() ){
                            if(SwaiveHomeActivity.swaiveHomeActivity!=null) {
                                String temp = "" + currentTemp;
                                SwaiveHomeActivity.swaiveHomeActivity.insertTemperature(c.getTimeInMillis(), temp);
                            }
                        }
                        profileTemperature.set_id(inserted_id);


                        // call UnassignedTempManager
                        if(SwaiveUtility.isOnline(AssignTemperatureActivity.this)) {
                            // The upload starts only when online; otherwise the reading stays
                            // "Local".
                            UnassignedTempManager manager = new UnassignedTempManager();
                            manager.execute(profileTemperature);
                        }

                        Log.d(TAG, "Assigned Temp : " + assignedTemp);
                        // An open temperature list is refreshed so it shows the new reading.
                        if(TemperatureActivity.temperatureActivity!=null)
                        {
                            Log.d(TAG, "Triggering Refresh");
                            TemperatureActivity.temperatureActivity.refreshPage();
                        }
                        // 97.5 to 100.4 °F is the normal band. A value outside it, such as 101.0,
                        // prompts an illness report instead of returning home.
                        if (assignedTemp >= 97.5f && assignedTemp <= 100.4f)
                            goToMain();
                        else {
                            showSubmitIllnessDialog(profiles[position].get_profileName());
                        }
                    }
                }
            });
        }
    }

    /**
     * Yes opens the illness report and No returns home; both paths finish this screen.
     */
    private void showSubmitIllnessDialog(String memberName) {
        //show Dialog Box
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.submit_illness)
                .setMessage(memberName + " appears to have a fever, would you like to anonymously submit an illness report to Sickweather?")
                .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //if no go to dashboard
                        goToMain();
                    }
                })
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // go to submit illness
                        goToSubmitIllness();
                    }
                }).show();

    }

    private void goToSubmitIllness() {
        // Tab 0 is stored in Flags before leaving, as in goToMain.
        Flags.setTAB_INDEX(0);
        Intent homeIntent = new Intent(this, SubmitIllnessActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(homeIntent);
        finish();
    }

    /**
     * Uploads one assigned reading to the web service, and when a response arrives it stores the
     * returned cloud id and marks the local row synced. It runs off the UI thread, so the network
     * error toast is posted back through runOnUiThread.
     */
    private class UnassignedTempManager extends AsyncTask<ProfileTemperature, String, String> {

        @Override
        protected String doInBackground(ProfileTemperature... params) {
            //generate random id
            Random r = new Random();
            // random_id joins a random int with the local row id, for example -1234567_42.
            int random = r.nextInt();
            String random_number = random + "_" + params[0].get_id();


            // The temperature parameter is a JSON array holding one hand-built object with
            // temperature, date, random_id and a fixed temp_image of "noimg".
            String s = "{\"temperature\":\"" + params[0].get_temperature() + "\",";
            String s1 = "\"date\":\"" + params[0].get_time_taken() + "\",";
            String s2 = "\"random_id\":\"" + random_number + "\",";

            RequestManager request = new RequestManager();
            request.setMethod("POST");
            request.setUri(url + "/updateSharedProfileTemp");
            request.setParam("profile_id", "" + CLOUD_PROFILE_ID);
            request.setParam("userid", "" + CUR_USERID);
            request.setParam("updated_date", params[0].get_time_taken());
            request.setParam("temperature", "[" + s + s1 + s2 + "\"temp_image\":\"noimg\"}]");

            String signature = null;
            try {
                // The signature is computed over the user id; on SignatureException it stays null.
                signature = HashConverter.hashMac("" + CUR_USERID);
            } catch (SignatureException se) {
                se.printStackTrace();
            }

            request.setParam("signature", signature);
            Log.d(TAG, PROFILE_SYNC_STATUS);
            // Connectivity is checked again because it may have changed since the click. Readings
            // for profiles whose status is not "Cloud" stay local.
            if (SwaiveUtility.isOnline(AssignTemperatureActivity.this)) {
                if (PROFILE_SYNC_STATUS.equals("Cloud")) {
                    try {
                        String response = HttpManager.getWebData(request);
                        if (response != null) {
                            ProfileTemperature pTemp = ProfileTemperatureJSONParser.parseTempJSON(response);
                            params[0].set_syncStatus("Cloud");
                            params[0].set_cloudId(pTemp.get_cloudId());
                            // The row is matched by user, local id and profile to record its cloud
                            // id and "Cloud" status.
                            dbManager.updateProfileTemperatureAsSynced(params[0], CUR_USERID, params[0].get_id(), params[0].get_profile_id());
                        }
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AssignTemperatureActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }

            return null;
        }
    }

    /**
     * Discards only the reading passed on by the add screen.
     */
    public void goToDeleteTemp(View view) {
        dbManager.deleteUnassignedTemperature(Flags.getCURRENT_UNASSIGNED_TEMP_ID());
        goToMain();
    }

    public void goToDeleteAllTemp(View view) {
        // Discards every unassigned reading, not just the current one.
        dbManager.deleteAllUnassignedTemperature();
        goToMain();
    }

    public void goToAddFamilyMember(View view) {
        Intent addMemberIntent = new Intent(this, AddMemberActivity.class);
        addMemberIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(addMemberIntent);
        finish();
    }

    /**
     * Tab 0 is stored in Flags before home is shown. CLEAR_TOP with REORDER_TO_FRONT reuses an
     * existing home activity, and this screen finishes.
     */
    public void goToMain() {
        Flags.setTAB_INDEX(0);

        Intent homeIntent = new Intent(this, SwaiveHomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(homeIntent);


        finish();
    }


    @Override
    protected void onDestroy() {
        Log.d(TAG, "AssignTemperatureActivity Destroyed");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void goBack(View view) {
        goToMain();
    }
}
