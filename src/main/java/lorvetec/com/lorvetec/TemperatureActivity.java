/*
 * Shows a portrait screen of thermometer readings: either a pager of readings not yet assigned to
 * anyone, or a pager of member profiles paired with a pager of the selected member's readings,
 * with refreshPage choosing between them from the count of unassigned readings in the local
 * database. Device data strings arrive through receiverData, which drives a countdown overlay and,
 * on "41", hides it and calls refreshPage again. Selecting a member records its id in Flags and,
 * when online and the profile's sync status is "Cloud", posts that profile's unsynced readings as
 * a hand-built JSON array from a background task, which marks each returned reading as synced. A
 * handler task zeroes a shared unread counter every second until onDestroy removes it, and a
 * public static field holds the live instance.
 */
package lorvetec.com.lorvetec;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Random;

import lorvetec.com.lorvetec.Adapter.MembersPagerAdapter;
import lorvetec.com.lorvetec.Adapter.TemperaturePagerAdapter;
import lorvetec.com.lorvetec.Adapter.UnassignedTempPagerAdapter;
import lorvetec.com.lorvetec.Config.Flags;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.DBManager.HttpManager;
import lorvetec.com.lorvetec.DBManager.RequestManager;
import lorvetec.com.lorvetec.Helpers.HashConverter;
import lorvetec.com.lorvetec.Helpers.IllnessParser;
import lorvetec.com.lorvetec.Helpers.ProfileTemperatureJSONParser;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.ProfileTemperature;
import lorvetec.com.lorvetec.Model.Temperature;
import lorvetec.com.lorvetec.Model.UserProfile;
import lorvetec.com.lorvetec.View.CountdownView;

public class TemperatureActivity extends ActionBarActivity {

    private RelativeLayout layoutTempHint, layoutMemberHint;
    private LinearLayout layoutAssigned, layoutUnAssigned;

    private ViewPager memberpager;
    private ViewPager temperaturePager;
    private ViewPager unassignedPager;
    /**
     * curMemberPosition is set by the member pager's onPageSelected and read by the arrow buttons;
     * showMembersPager resets it to 0 on every reload.
     */
    private int curMemberPosition, curTempPosition;
    private DBManager dbManager;

    private ImageButton rightArrow, rightArrow2, rightArrow3;
    private ImageButton leftArrow, leftArrow2, leftArrow3;

    /**
     * Id of the logged-in user, read from preferences in onCreate with 0 as the default; every
     * database query and sync request made here is scoped by it.
     */
    private int curUserId;
    private Handler mHandler;
    private Runnable mRunnable;
    private SharedPreferences sharedPreferences;
    
    private static final String TAG = SwaiveConfig.getTag();
    /**
     * Set to the current instance in onCreate, so code holding no reference to this activity can
     * reach methods such as receiverData or setSickScore.
     */
    public static TemperatureActivity temperatureActivity;

    private ProgressBar progressSickScore;
    private TextView txtSickScore;
    private ImageView imgSickWarning;
    /**
     * True only during the 2000 ms after a first back press; onBackPressed exits only while it is
     * set.
     */
    private boolean doubleBackToExitPressedOnce = false;

    // Countdown timer
    private LinearLayout layoutCountdownView;
    private TextView lblCountdown, lblMembershipDays, lblMemberName;
    /**
     * Layout view whose angle receiverData moves: 270 when a countdown starts or shows 3, and 0
     * when it reaches 0 or finishes.
     */
    private CountdownView countdownView;
    private CountdownView mCountdownView;

    private ImageButton btnShareAction;

    /**
     * Request code sent with the storage permission request that the share button makes when no
     * screenshot could be stored.
     */
    public static final int EXTRENAL_STORAGE_REQUEST = 124;

    private AlertDialog.Builder alertDialog;

    /**
     * Base address of the web service; the profile sync appends "/updateSharedProfileTemp" to it.
     */
    private static final String url = SwaiveConfig.getWebserviceUrl();
    /**
     * unassignedCount is refreshed from the database by refreshPage and also serves as the scroll
     * target in showUnassignedTempPager.
     */
    private int unassignedCount;
    private int profileCount;
    private int tempCount;
    private int unassignedTempCount;

    private static final String PREF_NAME = SwaiveConfig.getPrefName();

    /**
     * Score kept as a string because both of its sources supply text; it is parsed as a float each
     * time it is shown.
     */
    private String sickScoreTM = "0";
    /**
     * Buffer for the JSON array of readings, rebuilt from scratch on every sync call.
     */
    StringBuilder sb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait lock is requested before setContentView so the layout is inflated only for that
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        temperatureActivity = this;
        Log.d(TAG, "On CREATE Temperature Activity");
        setContentView(R.layout.activity_temperature);

        Flags.setTAB_INDEX(0);
        sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);


        // All findViewById lookups come after setContentView; before it they would return null and
        // every later view call would fail.
        layoutTempHint = (RelativeLayout) findViewById(R.id.layoutTemperatureHint);
        layoutMemberHint = (RelativeLayout) findViewById(R.id.layoutMemberHint);
        layoutAssigned = (LinearLayout) findViewById(R.id.layoutAssignedPage);
        layoutUnAssigned = (LinearLayout) findViewById(R.id.layoutUnassignedPage);
        layoutCountdownView = (LinearLayout) findViewById(R.id.conCountdown);

        rightArrow = (ImageButton) findViewById(R.id.imgRightArrow);
        rightArrow2 = (ImageButton) findViewById(R.id.imgRightArrow2);
        rightArrow3 = (ImageButton) findViewById(R.id.imgRightArrow3);
        leftArrow = (ImageButton) findViewById(R.id.imgLeftArrow);
        leftArrow2 = (ImageButton) findViewById(R.id.imgLeftArrow2);
        leftArrow3 = (ImageButton) findViewById(R.id.imgLeftArrow3);

        showAlert(this);

        progressSickScore = (ProgressBar) findViewById(R.id.progressSickScore);
        txtSickScore = (TextView) findViewById(R.id.txtSickScore);
        imgSickWarning = (ImageView) findViewById(R.id.imgSickWarning);
        // Must run after the three sick-score views above are looked up, since setSickScore
        // changes their visibility at once.
        setSickScore();

        mCountdownView = new CountdownView(this);
        countdownView = (CountdownView) findViewById(R.id.viewCountDown);
        lblCountdown = (TextView) findViewById(R.id.lblCountdown);

        btnShareAction = (ImageButton) findViewById(R.id.btnShareAction);
        btnShareAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the whole window; a null Uri from takeScreenshot is treated as a lack
                // of storage access, so storage permissions are requested instead of sharing, and
                // the share happens only on a later click.
                View presentView = getWindow().getDecorView().getRootView();
                Uri storedFile = SwaiveUtility.takeScreenshot(presentView, TemperatureActivity.this);
                if (storedFile != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, storedFile);
                    shareIntent.setType("image/jpeg");
                    startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
                } else {
                    String[] gpsPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(TemperatureActivity.this, gpsPermission, EXTRENAL_STORAGE_REQUEST);
                }
            }
        });

        // With no stored login the id is 0, and the database queries below run for user 0.
        curUserId = sharedPreferences.getInt("LOGGED_IN_USERID", 0);

        // get page data
        dbManager = new DBManager(this, null, null, SwaiveConfig.getDbVersion());

        memberpager = (ViewPager) findViewById(R.id.pagerMembers);

        mHandler = new Handler();
        // The runnable re-posts itself 1000 ms later on each run, forming a loop that only
        // removeCallbacks in onDestroy stops.
        mRunnable = new Runnable() {
            @Override
            public void run() {

                // reset the unread temperature count every second
                if (SwaiveConfig.UNREAD_TEMP_COUNT > 0)
                    SwaiveConfig.UNREAD_TEMP_COUNT = 0;

                mHandler.postDelayed(mRunnable, 1000);
            }
        };
        mHandler.post(mRunnable);

        // Check for unassigned temperatures in the local sqlite db
        unassignedCount = dbManager.getUnassignedTemperatureCount();
        // Load the specific page based on that
        refreshPage();

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "Clicked");
                // ViewPager clamps an index past either end, so a click at the last member or the
                // first member leaves the page unchanged; onPageSelected then updates
                // curMemberPosition.
                memberpager.setCurrentItem(curMemberPosition + 1, true);
            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "Clicked");
                memberpager.setCurrentItem(curMemberPosition - 1, true);
            }
        });

    }

    /**
     * Shows the progress spinner in place of the score and the warning icon; setSickScore later
     * swaps the spinner for the score or the warning.
     */
    public void initialiseSickScore() {

        Log.d(TAG, "SickDialog Initialised");

        progressSickScore.setVisibility(View.VISIBLE);
        txtSickScore.setVisibility(View.INVISIBLE);
        imgSickWarning.setVisibility(View.INVISIBLE);
    }

    /**
     * Takes the score from IllnessParser when it has results, otherwise from the string saved in
     * preferences, otherwise shows the warning icon. The string is parsed as a float, truncated
     * toward zero for the text and used unrounded for the color, so "37.9" shows as 37; text that
     * is not a number makes parseFloat throw.
     */
    public void setSickScore() {

        if (IllnessParser.illnessNames != null) {

            sickScoreTM = IllnessParser.sickScore;

            progressSickScore.setVisibility(View.INVISIBLE);
            imgSickWarning.setVisibility(View.INVISIBLE);
            txtSickScore.setVisibility(View.VISIBLE);

            int sickScore = (int) Float.parseFloat(sickScoreTM);
            txtSickScore.setText(String.valueOf(sickScore));
            txtSickScore.setTextColor(SwaiveUtility.getTextColor(Float.parseFloat(sickScoreTM)));

        } else if (sharedPreferences.contains("SWAIVE_SICK_SCORE_STRING")) {
            sickScoreTM = sharedPreferences.getString("SWAIVE_SICK_SCORE_STRING", "0");

            progressSickScore.setVisibility(View.INVISIBLE);
            imgSickWarning.setVisibility(View.INVISIBLE);
            txtSickScore.setVisibility(View.VISIBLE);

            int sickScore = (int) Float.parseFloat(sickScoreTM);
            txtSickScore.setText(String.valueOf(sickScore));
            txtSickScore.setTextColor(SwaiveUtility.getTextColor(Float.parseFloat(sickScoreTM)));
        } else {
            imgSickWarning.setVisibility(View.VISIBLE);
            progressSickScore.setVisibility(View.INVISIBLE);
            txtSickScore.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds, and keeps in alertDialog, a dialog with switches for location and Bluetooth; the
     * switch choices are read only when the positive button is pressed.
     */
    private void showAlert(final Context context) {

        LayoutInflater inflater = getLayoutInflater();
        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.swaive_thermometer);

        View dialogView = inflater.inflate(R.layout.alert_hardware_request, null);
        alertDialog.setView(dialogView);

        final Switch bluetoothSwitch = (Switch) dialogView.findViewById(R.id.switchBluetooth);
        final Switch gpsSwitch = (Switch) dialogView.findViewById(R.id.switchGPS);

        // getDefaultAdapter returns null on hardware without Bluetooth, so that switch is disabled
        // and can never be checked.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            bluetoothSwitch.setEnabled(false);
        }

        alertDialog.setPositiveButton(R.string.turn_on, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Each checked switch opens its own settings screen; with both checked, location
                // settings start first and Bluetooth settings open on top of them.
                if (gpsSwitch.isChecked()) {
                    Intent gpsOptionsIntent = new Intent(
                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(gpsOptionsIntent);
                }

                if (bluetoothSwitch.isChecked()) {
                    Intent intentBluetooth = new Intent();
                    intentBluetooth.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                    context.startActivity(intentBluetooth);
                }
                dialog.dismiss();

            }
        });

        alertDialog.setNegativeButton(R.string.btnCancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Matches the incoming string against fixed codes, one separate if per code; strings match at
     * most one, and any other string is only logged. "FF" hides both pagers and shows the
     * countdown overlay, "03" to "00" set the digit, and "41" hides the overlay and reloads the
     * page. A null string throws at the first equals, and the view calls require the UI thread.
     */
    public void receiverData(String data) {

        Log.d(TAG, data);
        // load unassigned page with countdown screen on FF
        if (data.equals("FF")) {

            Log.d(TAG, "INSIDE FF");

            layoutAssigned.setVisibility(View.INVISIBLE);
            layoutUnAssigned.setVisibility(View.INVISIBLE);
            layoutCountdownView.setVisibility(View.VISIBLE);
            TextView textView = (TextView) findViewById(R.id.txtSwaiveTitle);
            textView.setText(R.string.unassigned_temp);

            mCountdownView = new CountdownView(this);
            // Resets the dial to its start angle, the same one used for "03", so a new countdown
            // never starts from where the last one ended.
            countdownView.setToAngle(270f);

        }
        if (data.equals("03")) {
            Log.d(TAG, "INSIDE 03");
            lblCountdown.setText("3");
            countdownView.setToAngle(270f);
        }
        if (data.equals("02")) {
            Log.d(TAG, "INSIDE 02");
            lblCountdown.setText("2");
        }
        if (data.equals("01")) {
            Log.d(TAG, "INSIDE 01");
            lblCountdown.setText("1");
        }

        if (data.equals("00")) {
            Log.d(TAG, "INSIDE 00");
            lblCountdown.setText("0");
            countdownView.setToAngle(0f);
        }

        if (data.equals("41")) {
            Log.d(TAG, "INSIDE 41");
            lblCountdown.setText("0");
            countdownView.setToAngle(0f);
            layoutCountdownView.setVisibility(View.INVISIBLE);
            // refreshPage re-reads the unassigned count, so the page returns to whichever pager
            // matches the database now rather than the one shown before "FF".
            refreshPage();
        }

    }

    public void hideCountdownScreen() {
        layoutCountdownView.setVisibility(View.INVISIBLE);
    }

    /**
     * Picks the pager from a fresh database count: a count of 2 sets the unassigned title and
     * pager, a count of 0 sets the thermometer title and the members pager.
     */
    public void refreshPage() {

        // Check the local db for unassigned temps
        unassignedCount = dbManager.getUnassignedTemperatureCount();

        // Show the unassigned pager if data is found otherwise the temperature pager
        if (unassignedCount > 0) {
            TextView textView = (TextView) findViewById(R.id.txtSwaiveTitle);
            textView.setText(R.string.unassigned_temp);
            showUnassignedTempPager();
        } else {
            TextView textView = (TextView) findViewById(R.id.txtSwaiveTitle);
            textView.setText(R.string.swaive_thermometer);
            showMembersPager();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "On START Temperature Activity");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "On RESTART Temperature Activity");
    }

    /**
     * Loads the user's profiles into the member pager, shows the first member's readings, stores
     * its id in Flags and starts a sync check for it; with no profiles only the member hint is
     * shown.
     */
    private void showMembersPager() {

        layoutAssigned.setVisibility(View.VISIBLE);
        layoutUnAssigned.setVisibility(View.INVISIBLE);

        // get profiles
        final UserProfile[] profilesList = dbManager.getUserProfiles(curUserId, this);
        // Both are reset so values left from an earlier profile list never feed the arrow checks
        // or the arrow buttons.
        profileCount = 0;
        curMemberPosition = 0;

        if (profilesList != null) {

            profileCount = profilesList.length;

            memberpager.setVisibility(View.VISIBLE);
            layoutTempHint.setVisibility(View.INVISIBLE);
            layoutMemberHint.setVisibility(View.INVISIBLE);

            //set members adapter
            MembersPagerAdapter pagerAdapter = new MembersPagerAdapter(profilesList, this);
            memberpager.setAdapter(pagerAdapter);

            // A newly set adapter starts at item 0, so the readings pager and Flags are seeded
            // from profilesList[0] to match.
            showTemperaturePager(profilesList[0]);

            Flags.setCURRENT_USER_PROFILE(profilesList[0].get_id());

        } else {
            memberpager.setVisibility(View.INVISIBLE);
            layoutMemberHint.setVisibility(View.VISIBLE);
        }

        //check for USynced temps
        if (profilesList != null) {
            checkUnSyncedProfileTemp(profilesList[0]);
        }

        // A new listener replaces the previous one on every reload and captures this call's
        // profilesList, so selections index the current list.
        memberpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                curMemberPosition = position;
                showTemperaturePager(profilesList[position]);
                Flags.setCURRENT_USER_PROFILE(profilesList[position].get_id());
                checkUnSyncedProfileTemp(profilesList[position]);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // During a swipe, position is the leftmost page in view; with 3 profiles position
                // 0 hides the left arrow, 2 hides the right arrow and 1 shows both, and with a
                // single profile the arrows are never changed here.
                if (profilesList != null && profilesList.length > 1) {

                    if (position == 0) {
                        leftArrow.setVisibility(View.INVISIBLE);
                        rightArrow.setVisibility(View.VISIBLE);
                    } else if (position == profileCount - 1) {
                        leftArrow.setVisibility(View.VISIBLE);
                        rightArrow.setVisibility(View.INVISIBLE);
                    } else {
                        leftArrow.setVisibility(View.VISIBLE);
                        rightArrow.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Runs only when online, the profile's sync status is "Cloud" and the database counts unsynced
     * readings for it; it sends them with the profile's cloud id, user id and a signature, and
     * stores the local profile id on the request for the background task.
     */
    private void checkUnSyncedProfileTemp(UserProfile profile) {

        // if online and profile is synced with external cloud db then
        // sync unsynced profile temperatures with external cloud db profile
        // temperatures
        if (SwaiveUtility.isOnline(this) &&
                profile.get_syncStatus().equals("Cloud")
                && dbManager.getUnSyncedProfileTemperaturesCount(curUserId,
                profile.get_id()) > 0) {

            Log.d(TAG, "UnSynced Profile temperatures Found");

            // Build the json payload
            ProfileTemperature[] profileTemperatures = dbManager
                    .getUnSyncedProfileTemperatures(curUserId,
                            profile.get_id());
            Gson gson = new Gson();
            gson.toJson(profileTemperatures);

            if (profileTemperatures != null) {

                // Each element is {"temperature","date","random_id","temp_image":"noimg"}, joined
                // by commas with none after the last; for local ids 5 and 7 random_id values look
                // like "812_5" and "-44_7".
                sb = new StringBuilder();
                sb.append("[");

                int i;
                for (i = 0; i < profileTemperatures.length; i++) {

                    // random_id is a random int, then "_", then the local reading id; the
                    // background task splits on "_" and takes part 1 to find the row again, which
                    // still works when the random part is negative.
                    Random r = new Random();
                    int random = r.nextInt();
                    String random_number = random + "_"
                            + profileTemperatures[i].get_id();

                    sb.append("{\"temperature\":\""
                            + profileTemperatures[i].get_temperature() + "\",");
                    sb.append("\"date\":\""
                            + profileTemperatures[i].get_time_taken() + "\",");
                    sb.append("\"random_id\":\"" + random_number + "\",");

                    sb.append("\"temp_image\":\"noimg\"}");
                    if (i != profileTemperatures.length - 1) {
                        sb.append(",");
                    }

                }
                sb.append("]");

            } else {
                // A null reading array leaves the builder empty, so the request is sent with an
                // empty temperature parameter.
                sb = new StringBuilder();
            }

            RequestManager request = new RequestManager();
            request.setMethod("POST");
            request.setUri(url + "/updateSharedProfileTemp");
            request.setParam("profile_id", profile.get_cloudId() + "");
            request.setParam("userid", curUserId + "");
            request.setParam("temperature", sb.toString());
            request.setExtraIntData(profile.get_id());

            String signature = null;
            try {
                // hashMac signs the user id as text; if it throws, the stack trace is printed and
                // the signature parameter is set to null.
                signature = HashConverter.hashMac(curUserId + "");
            } catch (SignatureException e) {
                e.printStackTrace();
            }
            request.setParam("signature", signature);

            ProfileTempSyncManager manager = new ProfileTempSyncManager();
            manager.execute(request);

        }
    }

    /**
     * Posts one request off the main thread and marks the readings from the response as synced in
     * the local database.
     */
    private class ProfileTempSyncManager extends
            AsyncTask<RequestManager, Void, String> {

        @Override
        protected String doInBackground(RequestManager... params) {
            String response = null;

            try {
                // Fetch, parse and every update share one try block, so any failure, including a
                // random_id with no "_" or a non-numeric id, stops the loop; readings marked
                // before the failure stay marked and a network error toast is shown.
                response = HttpManager.getWebData(params[0]);

                ArrayList<ProfileTemperature> tempList = ProfileTemperatureJSONParser
                        .parseJSON(response);

                for (ProfileTemperature temp : tempList) {

                    int id = Integer.parseInt(temp.get_randomNumber().split(
                            "_")[1]);

                    // Marks the row found by user id, the local reading id from random_id and the
                    // local profile id stored on the request.
                    dbManager.updateProfileTemperatureAsSynced(temp,
                            curUserId, id, params[0].getExtraIntData());

                }

            } catch (Exception e) {

                // doInBackground runs off the main thread, so the toast is posted to the UI thread
                // through runOnUiThread.
                TemperatureActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                TemperatureActivity.this,
                                R.string.network_error,
                                Toast.LENGTH_LONG).show();
                    }
                });

            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }

    }

    /**
     * Loads every unassigned reading into its own pager and keeps Flags pointing at the reading on
     * screen.
     */
    private void showUnassignedTempPager() {

        layoutAssigned.setVisibility(View.INVISIBLE);
        layoutUnAssigned.setVisibility(View.VISIBLE);

                /* get unassigned temperatures */
        final Temperature[] temperatures = dbManager.getUnassignedTemperatures();
        unassignedTempCount = 0;

        UnassignedTempPagerAdapter unassignedAdapter = new UnassignedTempPagerAdapter(this, temperatures);

        unassignedPager = (ViewPager) findViewById(R.id.pagerUnassignedTemp);

                /* set the unassigned adapter when temperatures exist */
        if (temperatures != null) {
            unassignedTempCount = unassignedAdapter.getCount();
            unassignedPager.setAdapter(unassignedAdapter);

                    /* scroll to the latest unassigned temperature */
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Smooth-scrolls to index unassignedCount - 1, the last page when the count
                    // and the array agree: a count of 4 goes to index 3. The change fires
                    // onPageSelected, which moves Flags from reading 0 to that reading.
                    unassignedPager.setCurrentItem(unassignedCount - 1, true);
                }
            }, 500);
        }

        /* Set the initial temperature and temperature id values */
        Flags.setCURRENT_UNASSIGNED_TEMP_ID(temperatures[0].get_id());
        Flags.setCURRENT_UNASSIGNED_TEMPERATURE(temperatures[0].get_temperature());

        unassignedPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Temperature temperature = temperatures[position];
                Flags.setCURRENT_UNASSIGNED_TEMP_ID(temperature.get_id());
                Flags.setCURRENT_UNASSIGNED_TEMPERATURE(temperature.get_temperature());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Same arrow rule as the member pager, using the array length: with 2 readings
                // position 0 shows only the right arrow and position 1 only the left.
                if (temperatures != null && temperatures.length > 1) {

                    if (position == 0) {
                        leftArrow3.setVisibility(View.INVISIBLE);
                        rightArrow3.setVisibility(View.VISIBLE);
                    } else if (position == temperatures.length - 1) {
                        leftArrow3.setVisibility(View.VISIBLE);
                        rightArrow3.setVisibility(View.INVISIBLE);
                    } else {
                        leftArrow3.setVisibility(View.VISIBLE);
                        rightArrow3.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "Temperature Activity Destroyed");
        // Removing the callback stops the one-second loop started in onCreate; otherwise the
        // runnable keeps re-posting itself after the activity is destroyed.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /**
     * Loads one profile's readings into the readings pager and jumps to the last one; with none it
     * hides the pager and both arrows and shows the hint.
     */
    private void showTemperaturePager(UserProfile profile) {

        int profile_id = profile.get_id();

        temperaturePager = (ViewPager) findViewById(R.id.pagerTemp);

        final ProfileTemperature[] profileTemperatures = dbManager.getProfileTemperatures(curUserId, profile_id);
        // tempCount is a field, not a local, so the listener always reads the count from the
        // latest call; 1 reading gives 1, and the arrows stay as they are.
        tempCount = 0;


        if (profileTemperatures != null) {

            tempCount = profileTemperatures.length;
            TemperaturePagerAdapter tempAdapter = new TemperaturePagerAdapter(this, profileTemperatures);

            temperaturePager.setAdapter(tempAdapter);
            // Passing false moves to the last item without animation; a list of 6 readings opens
            // at index 5.
            temperaturePager.setCurrentItem(tempCount - 1, false);

            temperaturePager.setVisibility(View.VISIBLE);
            layoutTempHint.setVisibility(View.INVISIBLE);

        } else {
            leftArrow2.setVisibility(View.INVISIBLE);
            rightArrow2.setVisibility(View.INVISIBLE);

            temperaturePager.setVisibility(View.INVISIBLE);
            layoutTempHint.setVisibility(View.VISIBLE);
        }

        temperaturePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                if (tempCount > 1) {

                    if (position == 0) {

                        leftArrow2.setVisibility(View.INVISIBLE);
                        rightArrow2.setVisibility(View.VISIBLE);
                    } else if (position == tempCount - 1) {
                        leftArrow2.setVisibility(View.VISIBLE);
                        rightArrow2.setVisibility(View.INVISIBLE);
                    } else {
                        leftArrow2.setVisibility(View.VISIBLE);
                        rightArrow2.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Signature fits an android:onClick handler. CLEAR_TOP with finish removes this screen, so
     * back does not return to it from AddMemberActivity.
     */
    public void goToCreateMember(View view) {

        Intent addmemberIntent = new Intent(this, AddMemberActivity.class);
        Flags.setTAB_INDEX(0);
        addmemberIntent
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(addmemberIntent);
        finish();
    }

    /**
     * Does nothing while the home activity's static instance is null.
     */
    public void addTemperature(View view) {
        if (SwaiveHomeActivity.swaiveHomeActivity != null) {
            SwaiveHomeActivity.swaiveHomeActivity.showSickScoreDialog();
        }
    }

    /**
     * Opens the assign screen without finishing this one, so back returns here.
     */
    public void loadAssignActivity(View view) {
        Intent assignTempIntent = new Intent(this,AssignTemperatureActivity.class);
        startActivity(assignTempIntent);
    }

    /**
     * Exits only on a second press within 2000 ms: presses at 0 s and 1.5 s exit, while presses at
     * 0 s and 2.5 s show the toast twice because the flag was cleared in between.
     */
    @Override
    public void onBackPressed() {

        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;

                }
            }, 2000);
        }

    }

    /**
     * Works only when this activity is embedded in a SwaiveHomeActivity: getParent returns null
     * for a standalone activity, which makes the switchTab call throw, and any other parent type
     * fails the cast.
     */
    public void switchTabInActivity(int indexTabToSwitchTo){
        SwaiveHomeActivity parentActivity;
        parentActivity = (SwaiveHomeActivity)this.getParent();
        parentActivity.switchTab(indexTabToSwitchTo);
    }

}
