package lorvetec.com.lorvetec;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.DBManager.HttpManager;
import lorvetec.com.lorvetec.DBManager.RequestManager;
import lorvetec.com.lorvetec.Fragments.AddDrugSymptomFragment;
import lorvetec.com.lorvetec.Fragments.AddMemberFragment;
import lorvetec.com.lorvetec.Fragments.AddTemperatureFragment;
import lorvetec.com.lorvetec.Fragments.AssignMemberFragment;
import lorvetec.com.lorvetec.Fragments.CountdownFragment;
import lorvetec.com.lorvetec.Fragments.GraphFragment;
import lorvetec.com.lorvetec.Fragments.GraphViewFragment;
import lorvetec.com.lorvetec.Fragments.HealthSupportFragment;
import lorvetec.com.lorvetec.Fragments.NavigatorFragment;
import lorvetec.com.lorvetec.Fragments.SubmitIllnessFragment;
import lorvetec.com.lorvetec.Fragments.TemperatureFragment;
import lorvetec.com.lorvetec.Fragments.UnAssignedTempFragment;
import lorvetec.com.lorvetec.Fragments.UserProfileFragment;
import lorvetec.com.lorvetec.Helpers.IllnessParser;
import lorvetec.com.lorvetec.Helpers.JsonParser;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Helpers.ThermometerData;
import lorvetec.com.lorvetec.Model.ProfileTemperature;
import lorvetec.com.lorvetec.Model.Temperature;
import lorvetec.com.lorvetec.SHealth.SHealthConnect;
import lorvetec.com.lorvetec.View.RoundedImageView;

/**
 * Acts as the single listener for all hosted fragments and for its own click targets; most
 * fragment callbacks just forward a fragment and tag to changeFragment or changeDefinedFragment,
 * so the tag strings decide toolbar and graph overlay visibility.
 */
public class TabHomeActivity extends FragmentActivity implements NavigatorFragment.OnFragmentInteractionListener, HealthSupportFragment.HelpSupportListener, UserProfileFragment.OnUserProfileListener, UnAssignedTempFragment.UnAssignedTempListener, AssignMemberFragment.OnFragmentInteractionListener, AddTemperatureFragment.OnAddTemperatureListener, AddMemberFragment.OnAddMemberListener, AddDrugSymptomFragment.OnAddDrugSymptomListener, SubmitIllnessFragment.OnSubmitIllnessListener, TemperatureFragment.OnTemperatureListener, GraphFragment.GraphDataCommunicator, GraphViewFragment.GraphViewCommunicator, View.OnClickListener {
    /**
     * Local database helper opened in onCreate; used for the unassigned count that redirects
     * navigation, for illness-name lookups and for storing readings.
     */
    private DBManager dbManager;
    private FragmentManager manager;
    /**
     * Set by the first back press and reset by a 2000 ms delayed task; only a second press inside
     * that window reaches the default back handling.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Request code for the system enable-Bluetooth prompt, matched in onActivityResult.
     */
    private static final int REQUEST_BT_ENABLE = 100;
    private static final String TAG = "TabHomeActivity";
    /**
     * Connection flag kept by BLEDataReceiver from the GATT connect and disconnect broadcasts; the
     * API 21 scan callback reads it to decide whether to rebind the service.
     */
    private boolean DEVICE_CONNECTED = false;
    private boolean mServiceRegistered = false; //To Keep Track of Service Registration
    /**
     * Guards registerReceiver in onResume and unregisterReceiver in onDestroy so each runs at most
     * once for the registration.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Callback of the API 21 scanner, replaced on each initScanCallback; non-null means such a
     * scan was started, which onDestroy uses to decide whether to stop it.
     */
    private ScanCallback mScanCallback;
    private boolean isBluetoothSupported;
    private boolean isBLESupported;
    /**
     * Shared argument bundle: filled with login data in onCreate and IS_MED in onClick, then set
     * as the arguments of every fragment passed through changeFragment.
     */
    private Bundle dataBundle;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * First thermometer found by a scan callback; the service connection connects to it, and later
     * matches are compared against its name.
     */
    private BluetoothDevice mDevice;
    private BluetoothLeScanner mBLEScanner;
    /**
     * Bound service instance, set in onServiceConnected and cleared on disconnect or destroy;
     * every GATT read, write and notification call in this class goes through it.
     */
    private BluetoothLeService mBluetoothLeService;

    /**
     * Absolute drift in milliseconds between the thermometer clock and the phone, set by
     * checkAndCorrectRTC and applied by storeTemperature; stays 0 until a date-time value has
     * arrived.
     */
    private long deviceTimeDifference = 0;

    /**
     * Empty list passed to startScan, so every advertiser is reported and the name check in the
     * callback does the filtering.
     */
    private List<ScanFilter> scanFilters;
    private ScanSettings scanSettings;

    /**
     * Temperature measurement characteristic found in discoverServices and read by a task posted
     * 300 ms later.
     */
    private BluetoothGattCharacteristic srCharacteristics = null;
    /**
     * Date-time characteristic found in discoverServices; checkAndCorrectRTC writes the phone time
     * into it when set, or addresses it by UUIDs while it is still null.
     */
    private BluetoothGattCharacteristic dtCharacteristics = null;

    /**
     * Dialog from the latest showActionsDialog call; onClick dismisses it before navigating.
     */
    private Dialog actionsDialog;
    private Dialog sickWeatherDialog;
    private Dialog sickWeatherInfoDialog;

    private View sickWeatherDialogView;
    private View sickWeatherInfoView;

    private TextView txtSickScoreMain;
    private TextView txtSymptom;
    private TextView txtSymptom2;
    private TextView txtSymptom3;
    private TextView txtSymptomShort;
    private TextView txtSymptom2Short;
    private TextView txtSymptom3Short;
    /**
     * Sick score as a numeric string, loaded by obtainSickScore and parsed in
     * openSickWeatherDialog; null until a score is found in memory or preferences.
     */
    private String sickScoreTM;

    /**
     * Both flags are set together by checkGPSPermission once either location permission is
     * granted.
     */
    public boolean PERMISSION_ACCESS_FINE_LOCATION = false;
    public boolean PERMISSION_ACCESS_COARSE_LOCATION = false;

    private boolean isGPSSupported;
    private boolean IS_DRUG = true;
    private boolean isGPSEnabled = false;
    private LocationManager mLocationManager;
    private Location currentLocation = null;
    private SHealthConnect sHealthConnect;
    /**
     * Set when the user cancels the enable-GPS prompt, so neither onResume nor getGPSLocation
     * shows that prompt again while this activity instance lives.
     */
    private boolean IS_GPS_REQUEST_CANCELLED = false;

    /**
     * Single-thread scheduler created in startTimer; shut down by its own task after the first
     * location, and again in onDestroy.
     */
    private ScheduledThreadPoolExecutor timer;

    /**
     * Used both as the permission request code and as the request code for the location settings
     * screen.
     */
    private static final int REQUEST_GPS = 47;

    /**
     * Values passed to setSickScoreStatus to choose which of the warning icon, score text and
     * progress bar is shown.
     */
    private final int ON_WARNING = 0;
    private final int ON_REFRESH = 2;
    private final int ON_SICK_SCORE = 1;

    /**
     * Three illness names shown in the sick-score dialog; allocated in initialiseSickWeatherDialog
     * and possibly replaced by the array from IllnessParser.
     */
    private String[] sicknessNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //LANDSCAPE
        setContentView(R.layout.activity_tab_home);
        Log.d("Activity", "TabHome");
        SharedPreferences sharedPreferences;
        // The database is opened first because changeFragment below already queries its unassigned
        // count.
        dbManager = new DBManager(this, null, null, SwaiveConfig.getDbVersion());

        dataBundle = new Bundle();

        // Feature checks decide which managers are fetched; when a feature is missing its manager
        // field stays null and the matching onResume branches are skipped.
        isGPSSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        isBLESupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        isBluetoothSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);

        if (isGPSSupported) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        if (isBluetoothSupported) {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }

        sharedPreferences = getSharedPreferences(SwaiveConfig.getPrefName(), MODE_PRIVATE);

        // Login values are copied into dataBundle only when both the id and name keys exist;
        // otherwise fragments get a bundle without them. TEMP_FORMAT defaults to F and the numeric
        // ids default to 0.
        if (sharedPreferences.contains("LOGGED_IN_USERID") && sharedPreferences.contains("LOGGED_IN_USERNAME")) {
            int CUR_USER_ID = sharedPreferences.getInt("LOGGED_IN_USERID", 0);
            String CUR_USER_NAME = sharedPreferences.getString("LOGGED_IN_USERNAME", null);
            String CUR_USER_EMAIL = sharedPreferences.getString("LOGGED_IN_USEREMAIL", null);
            int SEL_DEF_PROF_ID = sharedPreferences.getInt("SWAIVE_DEFAULT_PROF_ID", 0);
            String chosenTempFormat = sharedPreferences.getString("TEMP_FORMAT", "F");

            dataBundle.putString("TEMP_FORMAT", chosenTempFormat);
            dataBundle.putInt("CUR_USER_ID", CUR_USER_ID);
            dataBundle.putInt("DEF_PROFILE_ID", SEL_DEF_PROF_ID);
            dataBundle.putString("CUR_USER_NAME", CUR_USER_NAME);
            dataBundle.putString("CUR_USER_EMAIL", CUR_USER_EMAIL);
        }

        // Must be set before changeFragment, which begins its transaction on it.
        manager = getSupportFragmentManager();
        sHealthConnect = new SHealthConnect(this, this);

        // Opens the temperature screen, or UnAssignedTempFragment when unassigned readings are
        // stored, with dataBundle already filled above.
        changeFragment(new TemperatureFragment(), "tag_temperature");
        // The warning icon shows until SWLoader switches to the progress bar and then to the
        // score.
        setSickScoreStatus(ON_WARNING);

        LinearLayout btnSickWeather = (LinearLayout) findViewById(R.id.btnSickWeather);
        btnSickWeather.setOnClickListener(this);
        // The dialog and its text fields are built before startTimer, because the timer's request
        // ends in storeSWDetails, which refreshes the values the dialog shows.
        initialiseSickWeatherDialog();
        startTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume: with Bluetooth on, scanning restarts; with it off, the enable
        // prompt appears unless it was cancelled before, a flag kept on SwaiveConfig rather than
        // on this instance.
        if (isBluetoothSupported && isBLESupported) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                initBLEScan();
            } else {
                if (!SwaiveConfig.BT_REQUEST_CANCELLED) {
                    requestEnableBT();
                }
            }
            // The receiver is registered on the first resume while Bluetooth LE is supported, and
            // unregistered at destroy.
            if (!mReceiverRegistered) {
                registerReceiver(BLEDataReceiver, makeGattUpdateIntentFilter());
                mReceiverRegistered = true;
                Log.d(TAG, "BLE Broadcast Receiver Registered");
            }
        }
        Log.d(TAG, "GPS : " + isGPSSupported);

        // Rechecked on each resume, so coming back from the location settings screen, whose result
        // falls into the default branch of onActivityResult, starts location updates.
        if (isGPSSupported) {
            if (checkGPSStatus()) {
                getGPSLocation();
            } else {
                if (!IS_GPS_REQUEST_CANCELLED) {
                    requestGPSEnable();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is unbound only if a scan callback bound it; the SwaiveConfig connection
        // flag is cleared along with the service reference.
        if (mServiceRegistered) {
            unbindService(mServiceConnection);
        }

        mBluetoothLeService = null;
        SwaiveConfig.DEVICE_CONNECTED = false;

        if (mReceiverRegistered) {
            unregisterReceiver(BLEDataReceiver);
        }
        // Only the API 21 scan is stopped here; mScanCallback is non-null only after
        // initScanCallback, which in turn needed mBLEScanner.
        if (mScanCallback != null && mBluetoothAdapter.isEnabled()) {
            mBLEScanner.stopScan(mScanCallback);
        }
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(locationListener);
        }
        // Shutting down an executor that its own task already shut down has no further effect.
        timer.shutdown();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "Invoking Back Press");
        // Example: a press at 0 ms shows the toast; a second press at 1500 ms calls the default
        // handler, which pops a back-stack entry or finishes; a press at 2500 ms only shows the
        // toast again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(TabHomeActivity.this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;

                }
            }, 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the Bluetooth prompt result is handled. Accepting starts the older adapter scan
            // through startLeScan; cancelling sets the SwaiveConfig flag that stops onResume from
            // asking again.
            case REQUEST_BT_ENABLE:
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "Bluetooth Started By User");
                    startLeScan();
                } else if (resultCode == RESULT_CANCELED) {
                    SwaiveConfig.BT_REQUEST_CANCELLED = true;
                    Log.d(TAG, "Bluetooth Request Cancelled By User");
                    Toast.makeText(TabHomeActivity.this, "Bluetooth is not enabled. Thermometer will not connect !", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    private void hideToolbar() {
        LinearLayout conToolbar = (LinearLayout) findViewById(R.id.conToolbar);
        conToolbar.setVisibility(View.GONE);
    }

    private void showToolbar() {
        LinearLayout conToolbar = (LinearLayout) findViewById(R.id.conToolbar);
        conToolbar.setVisibility(View.VISIBLE);
    }

    private void setToolbarTitle(String title) {
        TextView lblPageTitle = (TextView) findViewById(R.id.txtPageTitle);
        lblPageTitle.setText(title);
    }

    /**
     * Navigates with back-stack support. A request for the temperature tag is redirected to
     * UnAssignedTempFragment while the database holds unassigned readings. The graph overlay is
     * visible only for tag_graph, and the fragment receives dataBundle as its arguments, replacing
     * any it had.
     */
    private void changeFragment(Fragment fragment, String tag) {

        if (tag.equals("tag_temperature") && getUnassignedCount() > 0) {
            fragment = new UnAssignedTempFragment();
            tag = "tag_unassigned_tempertaure";
        }

        // INVISIBLE rather than GONE keeps the overlay's space in the layout while it is hidden.
        RelativeLayout layoutGraphView = (RelativeLayout) findViewById(R.id.layoutGraphView);

        if (tag.equals("tag_graph")) {
            layoutGraphView.setVisibility(View.VISIBLE);
        }
        else {
            layoutGraphView.setVisibility(View.INVISIBLE);
        }

        checkFragment(tag);

        fragment.setArguments(dataBundle);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.mainContainer, fragment, tag);
        // Each call adds one unnamed entry, which the default back handling pops.
        transaction.addToBackStack(null);

        transaction.commit();
    }

    /**
     * Queried on each navigation to the temperature tag, so storing a reading changes where the
     * next such navigation lands.
     */
    private int getUnassignedCount() {
        return dbManager.getUnassignedTemperatureCount();
    }

    /**
     * Maps a tag to toolbar state: three tags show it with a title, and every other tag, including
     * the redirected unassigned tag, hides it. Example: tag_add_member hides the toolbar.
     */
    private void checkFragment(String tag) {
        switch (tag) {
            case "tag_temperature":
                showToolbar();
                setToolbarTitle("Swaive Thermometer");
                break;
            case "tag_graph":
                showToolbar();
                setToolbarTitle("History");
                break;
            case "tag_members":
                showToolbar();
                setToolbarTitle("Members");
                break;
            default:
                hideToolbar();
                break;
        }
    }

    /**
     * Same redirect and overlay handling as changeFragment, but the fragment keeps the arguments
     * its caller set and no back-stack entry is recorded for this transaction.
     */
    private void changeDefinedFragment(Fragment fragment, String tag) {

        if (tag.equals("tag_temperature") && getUnassignedCount() > 0) {
            fragment = new UnAssignedTempFragment();
            tag = "tag_unassigned_tempertaure";
        }

        RelativeLayout layoutGraphView = (RelativeLayout) findViewById(R.id.layoutGraphView);

        if (tag.equals("tag_graph")) {
            layoutGraphView.setVisibility(View.VISIBLE);
        }
        else {
            layoutGraphView.setVisibility(View.INVISIBLE);
        }

        checkFragment(tag);

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.mainContainer, fragment, tag);

        transaction.commit();
    }

    /**
     * Builds a new full-screen dialog on each call and stores it in actionsDialog, which the click
     * handlers use to dismiss the current one.
     */
    private void showActionsDialog() {
        actionsDialog = new Dialog(this, android.R.style.Theme);
        setDialogProperties(actionsDialog);
    }

    /**
     * The window colour calls exist from API 21 and are skipped below it. requestWindowFeature has
     * to come before setContentView, since the framework rejects it once content is set.
     */
    private void setDialogProperties(Dialog actionsDialog) {
        Window window = actionsDialog.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);

            window.setStatusBarColor(Color.argb(255, 43, 96, 222));
        }

        actionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        actionsDialog.setContentView(R.layout.dialog_swaive_actions);
        actionsDialog.setCanceledOnTouchOutside(false);

        initDialogElements(actionsDialog);
    }

    /**
     * Slides the five action buttons up with staggered animations and routes their clicks to
     * onClick. The never-mind link stays hidden for 800 ms; tapping it slides the buttons down and
     * dismisses after 400 ms so the exit animation can play.
     */
    private void initDialogElements(Dialog dialogSwaiveActions) {
        final RelativeLayout conRlAddTemp = (RelativeLayout) dialogSwaiveActions.findViewById(R.id.conRlAddTemp);
        final RelativeLayout conRlAddSymptom = (RelativeLayout) dialogSwaiveActions.findViewById(R.id.conRlAddSymptom);
        final RelativeLayout conRlAddMedicine = (RelativeLayout) dialogSwaiveActions.findViewById(R.id.conRlAddMedicine);
        final RelativeLayout conRlAddMember = (RelativeLayout) dialogSwaiveActions.findViewById(R.id.conRlAddMember);
        final RelativeLayout conRlSubmitIllness = (RelativeLayout) dialogSwaiveActions.findViewById(R.id.conRlSubmitIllness);

        conRlAddTemp.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_up_animate_bounce));
        conRlAddSymptom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_up_bounce_1900));
        conRlAddMedicine.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_up_bounce_1800));
        conRlAddMember.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_up_bounce_1900));
        conRlSubmitIllness.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_up_bounce_1800));

        RoundedImageView btnAddTemperature = (RoundedImageView) dialogSwaiveActions.findViewById(R.id.btnAddTemp);
        btnAddTemperature.setOnClickListener(this);
        RoundedImageView btnAddMember = (RoundedImageView) dialogSwaiveActions.findViewById(R.id.btnAddMember);
        btnAddMember.setOnClickListener(this);
        RoundedImageView btnAddDrug = (RoundedImageView) dialogSwaiveActions.findViewById(R.id.btnAddDrug);
        btnAddDrug.setOnClickListener(this);
        RoundedImageView btnAddSymptom = (RoundedImageView) dialogSwaiveActions.findViewById(R.id.btnAddSymptom);
        btnAddSymptom.setOnClickListener(this);
        RoundedImageView btnSubmitIllness = (RoundedImageView) dialogSwaiveActions.findViewById(R.id.btnSubmitIllness);
        btnSubmitIllness.setOnClickListener(this);

        final TextView txtNeverMind = (TextView) dialogSwaiveActions.findViewById(R.id.txtNeverMind);
        txtNeverMind.setVisibility(View.INVISIBLE);
        txtNeverMind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "On Dismiss");

                conRlAddTemp.startAnimation(AnimationUtils.loadAnimation(TabHomeActivity.this, R.anim.slide_bottom_down_fast));
                conRlAddSymptom.startAnimation(AnimationUtils.loadAnimation(TabHomeActivity.this, R.anim.slide_bottom_down_fast));
                conRlAddMedicine.startAnimation(AnimationUtils.loadAnimation(TabHomeActivity.this, R.anim.slide_bottom_down_fast));
                conRlAddMember.startAnimation(AnimationUtils.loadAnimation(TabHomeActivity.this, R.anim.slide_bottom_down_fast));
                conRlSubmitIllness.startAnimation(AnimationUtils.loadAnimation(TabHomeActivity.this, R.anim.slide_bottom_down_fast));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses through the field, which showActionsDialog set to the same
                        // dialog passed in here.
                        actionsDialog.dismiss();
                    }
                }, 400);

            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                txtNeverMind.setVisibility(View.VISIBLE);
            }
        }, 800);

        // Shown only after the animations and listeners are in place.
        actionsDialog.show();
    }

    /**
     * Has the public View-parameter shape used by layout onClick attributes; the view argument is
     * not read.
     */
    public void showDialog(View v) {
        showActionsDialog();
    }

    /**
     * Needs initialiseSickWeatherDialog to have run, which onCreate does.
     */
    public void showSickWeatherInfo(View v) {
        sickWeatherInfoDialog.show();
    }


    @Override
    public void onFragmentInteraction(Fragment fragment, String tag) {
        changeFragment(fragment, tag);
    }

    /**
     * Does nothing unless SHealthConnect reports a connection. The float becomes its string form,
     * for example 37.2f gives "37.2", which is both inserted and saved with its time under the
     * tile preference keys.
     */
    @Override
    public void insertTempToSHealth(long time, float temperature) {
        if (SHealthConnect.isSHealthConnected) {
            String celsius = String.valueOf(temperature);
            sHealthConnect.insertTemperature(time, celsius);
            getSharedPreferences(SwaiveConfig.getPrefName(), MODE_PRIVATE).edit().putString("SWAIVE_TILE_TEMPERATURE", celsius)
                    .putLong("SWAIVE_TILE_DATE", time).apply();
        }
    }

    @Override
    public void onFragmentCommunication(Fragment fragment, String tag) {
        changeFragment(fragment, tag);
    }

    @Override
    public void onUserProfileInteraction(Fragment fragment, String tag) {
        changeFragment(fragment, tag);
    }

    /**
     * Only action_signout is recognised; any other string is ignored.
     */
    @Override
    public void doAction(String action) {
        switch (action) {
            case "action_signout":
                doSignOut();
                break;
        }
    }

    /**
     * Fragments calling this overload keep their own arguments and add no back-stack entry.
     */
    @Override
    public void doAction(Fragment fragment, String tag) {
        changeDefinedFragment(fragment, tag);
    }

    @Override
    public void onDrugSymptomInteraction(Fragment frag, String tag) {
        changeDefinedFragment(frag, tag);
    }

    /**
     * Forwards history data to the graph view fragment found by id in the layout; if it is not
     * found the data is dropped.
     */
    @Override
    public void loadGraphData(ProfileTemperature[] temperatures) {
        if (manager != null) {
            GraphViewFragment graphViewFragment = (GraphViewFragment) manager.findFragmentById(R.id.fragmentGraphView);
            if (graphViewFragment != null) {
                graphViewFragment.setDataForChart(temperatures);
            }
        }
    }

    /**
     * Stretches the graph overlay to fill its parent and shows the close button, whose click
     * reaches onClick and calls minimizeGraph.
     */
    @Override
    public void makeFullScreen() {
        RelativeLayout graphViewLayout = (RelativeLayout) findViewById(R.id.layoutGraphView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) graphViewLayout.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        graphViewLayout.setLayoutParams(params);

        Button btnCloseGraph = (Button) findViewById(R.id.btnCloseGraph);
        btnCloseGraph.setVisibility(View.VISIBLE);
        btnCloseGraph.setOnClickListener(this);
    }

    private void minimizeGraph() {
        Button btnCloseGraph = (Button) findViewById(R.id.btnCloseGraph);
        btnCloseGraph.setVisibility(View.INVISIBLE);

        RelativeLayout graphViewLayout = (RelativeLayout) findViewById(R.id.layoutGraphView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) graphViewLayout.getLayoutParams();
        // 320 by 240 dp converted to pixels; for example at a density of 2.0 this gives 640 by 480
        // px.
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());

        graphViewLayout.setLayoutParams(params);
    }

    /**
     * Asks for confirmation first; Cancel only closes the alert.
     */
    private void doSignOut() {
        new AlertDialog.Builder(this).setTitle("Confirm").setMessage("All local data including local database will be removed. Are you sure want to proceed?").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clear local data and the stored login, then return to the main screen
                dbManager.clearDB();

                Intent mainIntent = new Intent(TabHomeActivity.this, SwaiveMainActivity.class);
                SharedPreferences.Editor editor = getSharedPreferences(SwaiveConfig.getPrefName(), MODE_PRIVATE).edit();
                // Only the login and format keys are removed; the default profile id and the
                // stored sick score stay in preferences.
                editor.remove("LOGGED_IN_USERID");
                editor.remove("IS_REMEMBER");
                editor.remove("LOGGED_IN_USERNAME");
                editor.remove("LOGGED_IN_USEREMAIL");
                editor.remove("TEMP_FORMAT");
                // commit writes synchronously, so the cleared login is on disk before the main
                // activity starts.
                editor.commit();
                // CLEAR_TOP drops activities above an existing main activity instance; finish then
                // closes this one.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(mainIntent);
                finish();
            }
        }).show();
    }

    /**
     * Shared click handler for the action dialog buttons, the graph close button and the
     * sick-score button. Each action button closes the dialog, then navigates through
     * changeFragment, so the new screen receives dataBundle and can be backed out of.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddTemp:
                actionsDialog.dismiss();
                changeFragment(new AddTemperatureFragment(), "tag_add_temperature");
                break;
            case R.id.btnAddMember:
                actionsDialog.dismiss();
                changeFragment(new AddMemberFragment(), "tag_add_member");
                break;
            case R.id.btnAddDrug:
                actionsDialog.dismiss();
                // IS_MED is true for the drug button and false for the symptom button.
                // AddDrugSymptomFragment reads it from the shared bundle.
                dataBundle.putBoolean("IS_MED", true);
                changeFragment(new AddDrugSymptomFragment(), "tag_add_drug_symptom");
                break;
            case R.id.btnAddSymptom:
                actionsDialog.dismiss();
                dataBundle.putBoolean("IS_MED", false);
                changeFragment(new AddDrugSymptomFragment(), "tag_add_drug_symptom");
                break;
            case R.id.btnSubmitIllness:
                actionsDialog.dismiss();
                changeFragment(new SubmitIllnessFragment(), "tag_submit_illness");
                break;
            case R.id.btnCloseGraph:
                minimizeGraph();
                break;
            case R.id.btnSickWeather:
                openSickWeatherDialog();
                break;
        }
    }

    /**
     * Fetches the sick score off the UI thread: onPreExecute shows the progress bar,
     * doInBackground returns the raw response or null, and onPostExecute parses a non-null
     * response on the UI thread.
     */
    private class SWLoader extends AsyncTask<RequestManager, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setSickScoreStatus(ON_REFRESH);
        }

        @Override
        protected String doInBackground(RequestManager... params) {
            String s = null;
            // Offline or failed requests leave s null; the toasts are posted to the UI thread
            // because this method runs on a worker thread.
            if (SwaiveUtility.isOnline(TabHomeActivity.this)) {
                try {
                    s = HttpManager.getWebData(params[0]);
                    Log.d(TAG, "SW Server Response : " + s);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(R.string.problem_sickweather);
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(R.string.no_internet);
                    }
                });
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                // Any JSON or number-format failure is only logged, and the status views are left
                // as they are.
                try {
                    parseSickScore(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a GET request carrying the key and the latitude and longitude of currentLocation as
     * parameters, and runs it in SWLoader. Runs on the UI thread, as startTimer arranges, because
     * SWLoader's pre-execute step changes views.
     */
    private void initSickWeather(Location location) {
        Log.d(TAG, "Obtaining Sickweather.....");
        RequestManager req = new RequestManager();
        req.setMethod("GET");
        req.setUri("https://mobilesvc.sickweather.com/ws/v1.1/getSickScoreInRadius.php");
        req.setParam("api_key", "YOUR_SICKWEATHER_API_KEY");
        req.setParam("lat", currentLocation.getLatitude() + "");
        req.setParam("lon", currentLocation.getLongitude() + "");
        new SWLoader().execute(req);
    }

    /**
     * Reads the sickscore value and the top_illnesses array; if either is missing nothing is
     * stored or shown.
     */
    private void parseSickScore(String response) throws JSONException {
        String sickScore = JsonParser.getJsonData(response, "sickscore");
        JSONArray jsonArray = JsonParser.getJsonDataArray(response, "top_illnesses");
        if (sickScore != null && jsonArray != null) {
            String[] illness = parseSicknessNames(jsonArray);
            storeSWDetails(sickScore, illness);
        }
    }


    /**
     * Maps each illness id in the array to its name from the local database, keeping the order;
     * for example ids [3, 7, 1] give three names in that order, and an empty array gives an empty
     * result.
     */
    private String[] parseSicknessNames(JSONArray sicknessArray) throws JSONException {
        String[] illnessNames = new String[sicknessArray.length()];
        for (int i = 0; i < sicknessArray.length(); i++) {
            illnessNames[i] = dbManager.getIllnessName(sicknessArray.getInt(i));
        }
        return illnessNames;
    }

    /**
     * Persists the score as a string and a float and the names under index keys, then publishes
     * them to IllnessParser so obtainSickScore reads the fresh values from memory. A non-numeric
     * score throws before anything is put and is caught in onPostExecute.
     */
    private void storeSWDetails(String sickScore, String[] illnesses) {
        SharedPreferences.Editor editor = getSharedPreferences(SwaiveConfig.getPrefName(), MODE_PRIVATE).edit();
        Float sickScoreN = Float.parseFloat(sickScore);
        editor.putString("SWAIVE_SICK_SCORE_STRING", sickScore);
        editor.putFloat("SWT_SICK_SCORE", sickScoreN);
        int i = 0;
        for (String illness : illnesses) {
            // Names are stored under consecutive index keys, starting at SWAIVE_SYMPTOM_NAME_0.
            editor.putString("SWAIVE_SYMPTOM_NAME_" + i, illness);
            i++;
        }
        editor.apply();
        IllnessParser.sickScore = sickScore;
        IllnessParser.illnessNames = illnesses;
        // Reloads sickScoreTM and sicknessNames for the dialog before the badge is updated.
        obtainSickScore();
        setSickScore(sickScoreN);
    }

    /**
     * Shows the score truncated toward zero; for example 42.9 becomes 42.
     */
    private void setSickScore(float sickScore) {
        int sick_score = (int) sickScore;

        setSickScoreStatus(ON_SICK_SCORE);
        TextView txtSickScore = (TextView) findViewById(R.id.txtSickScore);
        txtSickScore.setText(String.valueOf(sick_score));
    }

    /**
     * Exactly one of the three views is visible after each call.
     */
    private void setSickScoreStatus(int status) {
        ProgressBar progressSickScore = (ProgressBar) findViewById(R.id.progressSickScore);
        TextView txtSickScore = (TextView) findViewById(R.id.txtSickScore);
        ImageView imgSickWarning = (ImageView) findViewById(R.id.imgSickWarning);

        switch (status) {
            case ON_WARNING:
                imgSickWarning.setVisibility(View.VISIBLE);
                progressSickScore.setVisibility(View.INVISIBLE);
                txtSickScore.setVisibility(View.INVISIBLE);
                break;
            case ON_SICK_SCORE:
                txtSickScore.setVisibility(View.VISIBLE);
                imgSickWarning.setVisibility(View.INVISIBLE);
                progressSickScore.setVisibility(View.INVISIBLE);
                break;
            case ON_REFRESH:
                progressSickScore.setVisibility(View.VISIBLE);
                imgSickWarning.setVisibility(View.INVISIBLE);
                txtSickScore.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Builds both sick-score dialogs once. The info dialog covers the screen and closes on any
     * touch, consuming it; the main dialog uses a slide animation style and, on API 21 and up,
     * full-screen window colours.
     */
    private void initialiseSickWeatherDialog() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        sickWeatherDialog = new Dialog(this, R.style.DialogSlideAnimation);
        sickWeatherInfoDialog = new Dialog(this, R.style.transparentDialog);

        Window sickWeatherInfoWindow = sickWeatherInfoDialog.getWindow();

        sickWeatherInfoWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#DC000000")));
        sickWeatherInfoView = LayoutInflater.from(this).inflate(R.layout.dialog_sick_weather_info, null);
        sickWeatherInfoDialog.setContentView(sickWeatherInfoView);
        sickWeatherInfoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sickWeatherInfoDialog.dismiss();
                return true;
            }
        });

        Window sickWeatherWindow = sickWeatherDialog.getWindow();

        if (Build.VERSION.SDK_INT >= 21) {
            sickWeatherWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            sickWeatherWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            sickWeatherWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            sickWeatherWindow.setNavigationBarColor(Color.TRANSPARENT);

            sickWeatherWindow.setStatusBarColor(Color.argb(255, 43, 96, 222));
        }

        sickWeatherDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View sWView = LayoutInflater.from(this).inflate(R.layout.dialog_sick_weather, null);
        sickWeatherDialog.setContentView(sWView);

        // Three slots match the three symptom rows and the three name keys obtainSickScore reads
        // from preferences.
        sicknessNames = new String[3];

        RelativeLayout conDialogClose = (RelativeLayout) sickWeatherDialog.findViewById(R.id.conDialogClose);
        txtSickScoreMain = (TextView) sickWeatherDialog.findViewById(R.id.txtSickScore);
        txtSymptom = (TextView) sickWeatherDialog.findViewById(R.id.txtSymptom);
        txtSymptom2 = (TextView) sickWeatherDialog.findViewById(R.id.txtSymptom2);
        txtSymptom3 = (TextView) sickWeatherDialog.findViewById(R.id.txtSymptom3);
        txtSymptomShort = (TextView) sickWeatherDialog.findViewById(R.id.txtSymptomShort);
        txtSymptom2Short = (TextView) sickWeatherDialog.findViewById(R.id.txtSymptom2Short);
        txtSymptom3Short = (TextView) sickWeatherDialog.findViewById(R.id.txtSymptom3Short);

        // Kept so openSickWeatherDialog can reset the content's vertical position before each
        // show.
        sickWeatherDialogView = sickWeatherDialog.findViewById(R.id.conSickWeather);

        conDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sickWeatherDialog.dismiss();
            }
        });

        // Loads any score saved by an earlier run, so the dialog has values before the network
        // request returns.
        obtainSickScore();
    }

    /**
     * In-memory values from IllnessParser win; otherwise preferences are used only when a score
     * string was saved, with each missing name defaulting to Unknown. With neither source the
     * fields keep their current values.
     */
    private void obtainSickScore() {
        SharedPreferences sharedPreferences = getSharedPreferences(SwaiveConfig.getPrefName(), MODE_PRIVATE);
        if (IllnessParser.illnessNames != null) {
            sickScoreTM = IllnessParser.sickScore;
            // Replaces the three-slot array with the one IllnessParser returns.
            sicknessNames = IllnessParser.getIllnessNames();
        } else {
            if (sharedPreferences.contains("SWAIVE_SICK_SCORE_STRING")) {
                sickScoreTM = sharedPreferences.getString("SWAIVE_SICK_SCORE_STRING", "0");
                sicknessNames[0] = sharedPreferences.getString("SWAIVE_SYMPTOM_NAME_0", "Unknown");
                sicknessNames[1] = sharedPreferences.getString("SWAIVE_SYMPTOM_NAME_1", "Unknown");
                sicknessNames[2] = sharedPreferences.getString("SWAIVE_SYMPTOM_NAME_2", "Unknown");
            }
        }
    }

    /**
     * Fills the dialog from sickScoreTM and sicknessNames; each short label is the first two
     * characters of a name, for example Unknown gives Un. A null score, a name shorter than two
     * characters or fewer than three names throws partway; the exception is logged and the dialog
     * still opens with the rows set so far.
     */
    private void openSickWeatherDialog() {
        if (sicknessNames != null) {
            try {
                int sickScore = (int) Float.parseFloat(sickScoreTM);
                txtSickScoreMain.setText(String.valueOf(sickScore));
                txtSymptom.setText(sicknessNames[0]);
                txtSymptom2.setText(sicknessNames[1]);
                txtSymptom3.setText(sicknessNames[2]);
                txtSymptomShort.setText(sicknessNames[0].substring(0, 2));
                txtSymptom2Short.setText(sicknessNames[1].substring(0, 2));
                txtSymptom3Short.setText(sicknessNames[2].substring(0, 2));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A zero-duration move puts the content back at the top before it is shown.
            sickWeatherDialogView.animate().y(0).setDuration(0).start();
            sickWeatherDialog.show();
        }
    }

    private void closeSickWeatherDialog() {
        sickWeatherDialog.dismiss();
    }

    private void showMessage(int resourceName) {
        Toast.makeText(TabHomeActivity.this, resourceName, Toast.LENGTH_LONG).show();
    }

    private void showMessage(String message) {
        Toast.makeText(TabHomeActivity.this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Checks every 500 ms, starting after 500 ms, on one background thread; runs never overlap and
     * shutdown stops later periodic runs, so only the first run that sees a location starts the
     * request.
     */
    private void startTimer() {
        // Polls until a location is known, then requests the sick score once
        Runnable myTask = new Runnable() {
            @Override
            public void run() {
                if (currentLocation != null) {
                    final Location location = currentLocation;
                    // Posted to the UI thread because the request changes views and starts an
                    // AsyncTask.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initSickWeather(location);
                        }
                    });
                    timer.shutdown();
                }
            }
        };

        timer = new ScheduledThreadPoolExecutor(1);
        timer.scheduleAtFixedRate(myTask, 500, 500, TimeUnit.MILLISECONDS);
    }


    /**
     * Asks for both location permissions under REQUEST_GPS; location is tried again when a later
     * onResume calls getGPSLocation.
     */
    private void requestGPSPermissions() {
        String[] gpsPermission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        ActivityCompat.requestPermissions(this, gpsPermission, REQUEST_GPS);
    }

    /**
     * Offers the location settings screen or Cancel; Cancel sets IS_GPS_REQUEST_CANCELLED, which
     * suppresses this prompt for the rest of this activity's life.
     */
    private void requestGPSEnable() {
        AlertDialog.Builder gpsAlertBuilder = new AlertDialog.Builder(this);
        gpsAlertBuilder.setMessage(R.string.gps_needs_to_be_turned_on).setTitle("Enable GPS").setPositiveButton("Turn ON", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IS_GPS_REQUEST_CANCELLED = true;
                dialog.dismiss();
            }
        });
        Dialog gpsDialog = gpsAlertBuilder.create();
        gpsDialog.show();
    }

    /**
     * Returns false only when both fine and coarse permissions are missing; if either is granted
     * it sets both public flags and returns true.
     */
    private boolean checkGPSPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            PERMISSION_ACCESS_COARSE_LOCATION = true;
            PERMISSION_ACCESS_FINE_LOCATION = true;
        }
        return true;
    }

    /**
     * Also caches the result in isGPSEnabled; needs mLocationManager, which is fetched only on
     * devices with GPS.
     */
    private boolean checkGPSStatus() {
        isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isGPSEnabled;
    }

    /**
     * Registers locationListener for every GPS update, with zero minimum time and distance, and
     * seeds currentLocation from the last known fix so the timer can fire without waiting for a
     * new one. Without permission it asks for it; with GPS off it prompts unless that prompt was
     * cancelled.
     */
    private void getGPSLocation() {
        if (checkGPSStatus()) {
            if (mLocationManager != null) {
                if (checkGPSPermission()) {
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                    final Location currentGPSLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (currentGPSLocation != null) {
                        Log.d("LocationListener", "Lask Known Location : " + currentGPSLocation.getLongitude());
                        currentLocation = currentGPSLocation;
                    }
                } else {
                    requestGPSPermissions();
                }
            }
        } else {
            if (!IS_GPS_REQUEST_CANCELLED) {
                requestGPSEnable();
            }
        }
    }

    /**
     * Keeps currentLocation at the latest GPS fix for the timer thread to poll; the provider
     * status callbacks are left empty.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
            Log.d("GPS Location", "Location : " + location.getLongitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };


    /**
     * The result comes back to onActivityResult under REQUEST_BT_ENABLE.
     */
    private void requestEnableBT() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_BT_ENABLE);
    }

    /**
     * Creates the API 21 scanner, the empty filter list and balanced scan settings once; later
     * resumes reuse them and only restart the scan.
     */
    private void initBLEScan() {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mBLEScanner == null) {
            mBLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
            scanFilters = new ArrayList<ScanFilter>();

            scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
        }
        startBLEScan();
    }

    /**
     * Chooses the scan API by platform level: initScanCallback from API 21, the older adapter scan
     * below it.
     */
    private void startBLEScan() {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mBLEScanner != null) {
                initScanCallback();
            }
        } else {
            startLeScan();
        }
    }

    /**
     * Uses the adapter's older scan call with ScanListener; BLEDataReceiver also stops and
     * restarts this same callback on connect and disconnect.
     */
    private void startLeScan() {
        if (mBluetoothAdapter != null) {
            Log.d(TAG, "Starting BLE Scan Callback");
            mBluetoothAdapter.startLeScan(ScanListener);
        }
    }

    private void stopLeScan() {
        if (mBluetoothAdapter != null) {
            Log.d(TAG, "Stopping BLE Scan Callback");
            mBluetoothAdapter.stopLeScan(ScanListener);
        }
    }

    /**
     * Older-API scan callback. A device named SWT1AThermometer or SWT1A becomes mDevice and the
     * service is bound, and its connection callback connects to that device. A later match with
     * the same name unbinds and binds again, which reruns that connect; unnamed devices are
     * skipped.
     */
    private BluetoothAdapter.LeScanCallback ScanListener = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d(TAG, "Device Found : " + device.getName() + " Address : " + device.getAddress());
            if (device.getName() == null) {
                return;
            }
            if (device.getName().equals("SWT1AThermometer") || device.getName().equals("SWT1A")) {
                if (mDevice == null) {
                    mDevice = device;

                    Intent bleServiceIntent = new Intent(TabHomeActivity.this, BluetoothLeService.class);
                    bindService(bleServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
                    mServiceRegistered = true;
                } else {
                    if (mDevice.getName().equals(device.getName())) {
                        unbindService(mServiceConnection);
                        mServiceRegistered = false;
                        Intent bleServiceIntent = new Intent(TabHomeActivity.this, BluetoothLeService.class);
                        bindService(bleServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
                        mServiceRegistered = true;
                    }
                }
            }
        }
    };

    // Code to manage Service lifecycle.
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Gets the service from its local binder. If initialise fails the activity is
            // finished; the connect call targets mDevice, which both scan callbacks set before
            // binding.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialise()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
            mBluetoothLeService.connect(mDevice);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    /**
     * Starts the API 21 scan with the empty filter list, so the name check in onScanResult picks
     * out thermometers. Batch results are only passed to the superclass and failures only logged.
     */
    private void initScanCallback() {
        Log.i(TAG, "Starting BLE Scan");
        // The scan started on an earlier resume is stopped first; onDestroy stops the last one.
        if (mScanCallback != null) {
            mBLEScanner.stopScan(mScanCallback);
        }
        // The callback is assigned inline, so mScanCallback refers to the scan started here and
        // can be stopped by the next call or by onDestroy.
        mBLEScanner.startScan(scanFilters, scanSettings, mScanCallback = new ScanCallback() {
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.e("BLE SCAN", "Error Code : " + errorCode);
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                Log.i("BLE_SCAN", "Device Found : " + device.getName());

                if (device.getName() == null) {
                    return;
                }

                if (device.getName().equals("SWT1AThermometer") || device.getName().equals("SWT1A")) {
                    if (mDevice == null) {
                        mDevice = device;

                        Intent bleServiceIntent = new Intent(TabHomeActivity.this, BluetoothLeService.class);
                        bindService(bleServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
                        mServiceRegistered = true;
                    } else {
                        // The scan goes on while connected: only a disconnected thermometer is
                        // bound again, to reconnect.
                        if (mDevice.getName().equals(device.getName()) && !DEVICE_CONNECTED) {
                            unbindService(mServiceConnection);
                            mServiceRegistered = false;
                            Intent bleServiceIntent = new Intent(TabHomeActivity.this, BluetoothLeService.class);
                            bindService(bleServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
                            mServiceRegistered = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * Listens for the four GATT action strings matched in BLEDataReceiver's switch plus the system
     * Bluetooth state change; the strings here and in that switch have to stay identical.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * Handles GATT and adapter broadcasts; the navigator fragment is looked up by id on each
     * broadcast rather than cached.
     */
    private BroadcastReceiver BLEDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();

            NavigatorFragment navigatorFragment = (NavigatorFragment)manager.findFragmentById(R.id.fragmentNavigator);

            switch (intentAction) {
                case "com.example.bluetooth.le.ACTION_GATT_CONNECTED":
                    Log.d(TAG, "Device Connected");
                    // On connect the navigator shows the Bluetooth settings, both connection flags
                    // are set, and the older scan is stopped so ScanListener no longer rebinds
                    // while connected.
                    navigatorFragment.showBTSettings();
                    SwaiveConfig.DEVICE_CONNECTED = true;
                    DEVICE_CONNECTED = true;
                    mBluetoothAdapter.stopLeScan(ScanListener);
                    break;
                case "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED":
                    Log.d(TAG, "Device Dis-Connected");
                    SwaiveConfig.DEVICE_CONNECTED = false;
                    navigatorFragment.hideBTSettings();
                    DEVICE_CONNECTED = false;
                    // On disconnect the older scan is restarted so the thermometer can be found
                    // and bound again.
                    mBluetoothAdapter.startLeScan(ScanListener);
                    break;
                case "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED":
                    Log.d(TAG, "Services Discovered");
                    // Service discovery leads to the subscriptions and first reads in
                    // discoverServices.
                    discoverServices(mBluetoothLeService.getSupportedServices());
                    break;
                case "com.example.bluetooth.le.ACTION_DATA_AVAILABLE":
                    Log.d(TAG, "DATA Available to Read");
                    // One intent can carry several extras; each is logged, then handled
                    // independently in the order below.
                    Log.d(TAG, "DATA : " + intent.getStringExtra("BATTERY_LEVEL"));
                    Log.d(TAG, "DATA : " + intent.getStringExtra("DEVICE_DATE_TIME"));
                    Log.d(TAG, "DATA : " + intent.getStringExtra("TEMPERATURE_MEASUREMENT"));
                    Log.d(TAG, "DATA : " + intent.getStringExtra("TEMPERATURE_CELSIUS"));
                    Log.d(TAG, "DATA : " + intent.getStringExtra("TEMPERATURE_FAHRENHEIT"));
                    Log.d(TAG, "DATA : " + intent.getStringExtra("TEMPERATURE_TYPE"));
                    Log.d(TAG, "DATA : " + intent.getStringExtra("DEVICE_ALERT"));
                    Log.d(TAG, "DATA : " + intent.getStringExtra("DEVICE_ALERT_TYPE"));
                    Log.d(TAG, "DATA : " + intent.getStringExtra("THERMOMETER_BRIGHTNESS"));

                    String dateTime = intent.getStringExtra("DEVICE_DATE_TIME");
                    if (dateTime != null) {
                        // The clock is compared first, so deviceTimeDifference is current before a
                        // stored reading in the same intent is dated.
                        checkAndCorrectRTC(dateTime);
                    }
                    String storedreading = intent.getStringExtra("TEMPERATURE_MEASUREMENT");
                    if (storedreading != null) {
                        readStoredMeasurement(storedreading);
                    }

                    String brightnessValue = intent.getStringExtra("THERMOMETER_BRIGHTNESS");
                    if (brightnessValue != null) {
                        try {
                            // The brightness value is only parsed and logged.
                            Log.d("Brightness Control", "EX Val : " + Integer.parseInt(brightnessValue));
                        } catch (Exception e) {
                            Log.d(TAG, "Failed to Decode Brightness Value w exc : " + e.toString());
                        }
                    }

                    String battery_level = intent.getStringExtra("BATTERY_LEVEL");
                    if (battery_level != null) {
                        try {
                            // Battery level arrives as hex text; for example " 5A " trims to 5A,
                            // parses to 90 and is saved as "90". Unparseable text is logged and
                            // skipped.
                            Long batValue = Long.parseLong(battery_level.trim(), 16);
                            SwaiveConfig.setBATTERY_LEVEL(batValue.intValue() + "");

                        } catch (Exception e) {
                            Log.d(TAG, "Failed to Decode battery Value w exc : " + e.toString());
                        }
                    }

                    String thermometer_data = intent.getStringExtra("TEMPERATURE_CELSIUS");
                    if (thermometer_data != null) {
                        // A live Celsius value goes to the countdown screen: fed to it if one is
                        // already shown, otherwise passed as an argument to a new one shown
                        // without a back-stack entry.
                        CountdownFragment countdownFragment = (CountdownFragment) manager.findFragmentByTag("tag_countdown");
                        if (countdownFragment != null) {
                            countdownFragment.dataReceiver(thermometer_data.trim());
                        } else {
                            countdownFragment = new CountdownFragment();

                            Bundle args = new Bundle();
                            args.putString("THERMOMETER_DATA", thermometer_data.trim());
                            countdownFragment.setArguments(args);
                            changeDefinedFragment(countdownFragment, "tag_countdown");
                        }
                    }

                    String temperature = intent.getStringExtra("TEMPERATURE_FAHRENHEIT");
                    String temperatureC = intent.getStringExtra("TEMPERATURE_CELSIUS");
                    // The value 255.255 raises the Invalid Reading toast. Any other positive
                    // Fahrenheit value is saved as unassigned with the current time, and the
                    // temperature navigation then lands on UnAssignedTempFragment because the
                    // count is now above zero. Zero or below is dropped without a message.
                    if (temperature != null && !temperature.equals("255.255") && Float.parseFloat(temperature) > 0) {
                        String date = SwaiveUtility.getCurrentIsoDateString();

                        Temperature temp = new Temperature();
                        temp.set_temp_taken(date);
                        temp.set_temperature(temperature);

                        dbManager.addUnassignedTemperature(temp);
                        // If the same intent also carried a Celsius value, this transaction is
                        // committed after the countdown one and replaces it.
                        changeFragment(new TemperatureFragment(), "tag_temperature");
                    } else if (temperature != null && temperature.equals("255.255")) {
                        Toast.makeText(TabHomeActivity.this, "Invalid Reading !", Toast.LENGTH_LONG).show();
                    }
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing state extra defaults to -1, which never equals STATE_OFF; only the
                    // switch to off shows a toast.
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                        Toast.makeText(TabHomeActivity.this, "Bluetooth Turned off!", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * Walks the discovered services in passes: reads the date-time characteristic, schedules a
     * read of the temperature measurement characteristic 300 ms later so it follows the date-time
     * read, then subscribes to or reads the characteristics of every service.
     */
    private void discoverServices(List<BluetoothGattService> serviceList) {
        for (BluetoothGattService service : serviceList) {
            if (service.getUuid().equals(ThermometerData.DATE_TIME_SERVICE)) {
                BluetoothGattCharacteristic dtCharacteristics = service.getCharacteristic(ThermometerData.REAL_TIME_CHAR);
            }
        }

        for (BluetoothGattService service : serviceList) {
            if (service.getUuid().equals(ThermometerData.DATE_TIME_SERVICE)) {
                // Stored in the field for checkAndCorrectRTC, whose write path depends on whether
                // it was found.
                dtCharacteristics = service.getCharacteristic(ThermometerData.DATE_TIME_CHAR);
                mBluetoothLeService.readCharacteristic(dtCharacteristics);
            }
        }

        for (BluetoothGattService service : serviceList) {
            if (service.getUuid().equals(ThermometerData.HEALTH_THERMOMETER_SERVICE)) {
                srCharacteristics = service.getCharacteristic(ThermometerData.TEMPERATURE_MEASUREMENT_CHAR);
                if (srCharacteristics != null) {
                    Handler mHandler = new Handler();

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBluetoothLeService.readCharacteristic(srCharacteristics);
                        }
                    }, 300);
                }
            }
        }

        for (BluetoothGattService service : serviceList) {
            discoverCharacteristics(service);
        }
    }

    /**
     * The first branch wins: Fahrenheit, brightness and battery appear in both lists but only get
     * notifications, so the read branch in effect reads only the date-time and temperature
     * measurement characteristics.
     */
    private void discoverCharacteristics(BluetoothGattService service) {
        Log.d(TAG, "Service Found : " + service.getUuid());
        final List<BluetoothGattCharacteristic> gattCharacteristics = service.getCharacteristics();
        for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
            if (characteristic.getUuid().equals(ThermometerData.NEW_ALERT_CHAR) || characteristic.getUuid().equals(ThermometerData.ALERT_STATUS_CHAR) || characteristic.getUuid().equals(ThermometerData.TEMPERATURE_FAHRENHEIT_CHAR) || characteristic.getUuid().equals(ThermometerData.TEMPERATURE_CELSIUS_CHAR) || characteristic.getUuid().equals(ThermometerData.BATTERY_LEVEL_CHAR) || characteristic.getUuid().equals((ThermometerData.BRIGHTNESS_CONTROL_CHAR))) {
                mBluetoothLeService.setCharacteristicNotification(characteristic);
            } else if (characteristic.getUuid().equals(ThermometerData.TEMPERATURE_TYPE_CHAR)) {
                // temperature type is neither read nor subscribed to
            } else if (characteristic.getUuid().equals(ThermometerData.DATE_TIME_CHAR) || characteristic.getUuid().equals(ThermometerData.TEMPERATURE_FAHRENHEIT_CHAR) || characteristic.getUuid().equals(ThermometerData.TEMPERATURE_MEASUREMENT_CHAR) || characteristic.getUuid().equals((ThermometerData.BRIGHTNESS_CONTROL_CHAR)) || characteristic.getUuid().equals(ThermometerData.BATTERY_LEVEL_CHAR)) {
                mBluetoothLeService.readCharacteristic(characteristic);
            }
        }
    }

    /**
     * Parses the device time with the pattern yy-M-d H:m:s and stores the absolute gap to the
     * phone clock. Above 5000 ms the phone time is written to the date-time characteristic and a
     * correction value goes to the real-time characteristic. Example: device 12:00:00 and phone
     * 12:00:07 give 7000 ms and a write; a 3000 ms gap writes nothing.
     */
    private void checkAndCorrectRTC(String dateTime) {
        Log.d("Thermometer", "Date Time from Device : " + dateTime);
        Date deviceDate = SwaiveUtility.stringToDate(dateTime, "yy-M-d H:m:s");
        Date currentDate = Calendar.getInstance().getTime();

        Calendar currentCalender = Calendar.getInstance();
        Long currentMillis = currentCalender.getTimeInMillis();

        Calendar deviceCalender = Calendar.getInstance();
        deviceCalender.setTime(deviceDate);
        Long deviceMillis = deviceCalender.getTimeInMillis();

        deviceTimeDifference = Math.abs(deviceMillis - currentMillis);

        Log.d("Thermometer", "Device Time : " + deviceDate.toGMTString() + "\nCurrent Time : " + currentDate.toGMTString());
        Log.d("Thermometer", "TIME MILLIS COMPARISION --> DEVICE : " + deviceMillis + " || CURRENT : " + currentMillis + " TIME DIFF : " + deviceTimeDifference);
        if (deviceTimeDifference > 5000) {
            byte[] currentDateByte = SwaiveUtility.dateToByte(Calendar.getInstance().getTime());

            if (dtCharacteristics != null) {
                dtCharacteristics.setValue(currentDateByte);
                mBluetoothLeService.writeCharacteristic(dtCharacteristics);
            } else {
                // Without a cached characteristic the service addresses it by service and
                // characteristic UUID.
                mBluetoothLeService.writeCharacteristic(ThermometerData.DATE_TIME_SERVICE, ThermometerData.DATE_TIME_CHAR, currentDateByte);
            }

            // Passes the parsed device time and the phone time taken on entry, both converted to
            // bytes.
            correctRTC(SwaiveUtility.dateToByte(deviceDate), SwaiveUtility.dateToByte(currentDate));
        }
    }

    /**
     * Looks up the real-time characteristic through the service, fills it with the value
     * SwaiveUtility computes from the two dates and writes it; the result is true in every case.
     */
    private boolean correctRTC(byte[] deviceDateByte, byte[] currentDateByte) {
        BluetoothGattCharacteristic characteristic = mBluetoothLeService.getCharacteristic(ThermometerData.DATE_TIME_SERVICE, ThermometerData.REAL_TIME_CHAR);
        byte[] rtcValue = SwaiveUtility.getCorrectedRTCByte(deviceDateByte, currentDateByte);

        characteristic.setValue(rtcValue);
        mBluetoothLeService.writeCharacteristic(characteristic);

        return true;
    }

    /**
     * Expects at least eleven space-separated hex fields and does nothing when the third is 00.
     * Fields 2 and 3 give the whole and fractional text, fields 4 to 10 the time and date; for
     * example 24 and 05 give 36.5. The first two fields are written back to the measurement
     * characteristic, which is read again 200 ms later.
     */
    private void readStoredMeasurement(String tempData) {
        String[] tempArray = tempData.split(" ");
        if (!tempArray[2].equals("00")) {
            // byteValue keeps the low eight bits, so FF becomes -1 as a signed byte.
            byte[] dataByte = {Long.valueOf(Long.parseLong(tempArray[0], 16)).byteValue(), Long.valueOf(Long.parseLong(tempArray[1], 16)).byteValue()};
            Log.d(TAG, "To Write : " + dataByte[0] + " : " + dataByte[1]);
            Long temperature = Long.parseLong(tempArray[2], 16);
            Long temperature2 = Long.parseLong(tempArray[3], 16);
            Long year = Long.parseLong(tempArray[10], 16);
            Long month = Long.parseLong(tempArray[9], 16);
            Long day = Long.parseLong(tempArray[7], 16);
            Long billyDay = Long.parseLong(tempArray[8], 16);
            Long hour = Long.parseLong(tempArray[6], 16);
            Long minute = Long.parseLong(tempArray[5], 16);
            Long second = Long.parseLong(tempArray[4], 16);

            String flTemperature = temperature + "." + temperature2;
            // The year is 2000 plus the two-digit value. For example, hex "18" gives 24 and "2024",
            // and a value of 1 gives "2001".
            String date = day + "-" + month + "-" + (2000 + year) + " " + hour + ":" + minute + ":" + second;

            // The date string follows the d-M-yyyy H:m:s pattern storeTemperature parses; for
            // example day 0F, month 03, hour 0A, zero minute and second and a year field of 19
            // give 15-3-2025 10:0:0.
            storeTemperature(flTemperature, date, year, deviceTimeDifference);
            mBluetoothLeService.writeCharacteristic(ThermometerData.HEALTH_THERMOMETER_SERVICE, ThermometerData.TEMPERATURE_MEASUREMENT_CHAR, dataByte);

            Handler mHandler3 = new Handler();
            mHandler3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothLeService.readCharacteristic(ThermometerData.HEALTH_THERMOMETER_SERVICE, ThermometerData.TEMPERATURE_MEASUREMENT_CHAR);
                }
            }, 200);
        }
    }

    /**
     * Parses the device date; when the raw year field was 1 the stored clock gap is added.
     * Example: 1-1-2001 10:0:0 with a 3600000 ms gap becomes 11:00 the same day. On a parse
     * failure the current time is kept. The reading goes into the unassigned list with an ISO
     * timestamp.
     */
    private void storeTemperature(String temperature, String date, Long deviceYear, long timeDifference) {

        Temperature temperature1 = new Temperature();
        temperature1.set_temperature(temperature);
        SimpleDateFormat format = new SimpleDateFormat("d-M-yyyy H:m:s");
        Date date1 = Calendar.getInstance().getTime();
        try {
            date1 = format.parse(date);
            if (deviceYear == 1) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date1);
                long readingMillis = cal.getTimeInMillis();
                long correctedMillis = readingMillis + timeDifference;
                cal.setTimeInMillis(correctedMillis);
                date1 = cal.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        temperature1.set_temp_taken(SwaiveUtility.getIsoDateString(date1));
        dbManager.addUnassignedTemperature(temperature1);
    }
}
