/*
 * Runs the app's five-tab home screen and, from this one activity, drives a BLE thermometer, local
 * temperature storage, location and a remote sick-score lookup. On resume it scans for a device
 * named SWT1AThermometer or SWT1A and binds BluetoothLeService to connect to it. BLEDataReceiver
 * then handles the service's GATT broadcasts: it discovers characteristics, syncs the device
 * clock, drains stored readings and saves new Fahrenheit readings as unassigned temperatures.
 * Provider and permission checks feed getGPSLocation, and a fix starts CloudLoader, which caches
 * the sick score and top illnesses in preferences and IllnessParser statics and pushes them to the
 * tab activities. SyncManager uploads unsynced profiles and their temperatures through Retrofit.
 */
package lorvetec.com.lorvetec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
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
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.samsung.android.sdk.shealth.tracker.TrackerTileManager;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import lorvetec.com.lorvetec.Config.Flags;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.DBManager.HttpManager;
import lorvetec.com.lorvetec.DBManager.RequestManager;
import lorvetec.com.lorvetec.Helpers.IllnessParser;
import lorvetec.com.lorvetec.Helpers.JsonParser;
import lorvetec.com.lorvetec.Helpers.ProfileTemperatureJSONParser;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Helpers.ThermometerData;
import lorvetec.com.lorvetec.Helpers.UserProfileJSONParser;
import lorvetec.com.lorvetec.Interface.CloudSyncAPI;
import lorvetec.com.lorvetec.Interface.SwaiveConnection;
import lorvetec.com.lorvetec.Model.ProfileTemperature;
import lorvetec.com.lorvetec.Model.Temperature;
import lorvetec.com.lorvetec.Model.UserProfile;
import lorvetec.com.lorvetec.SHealth.SHealthConnect;
import lorvetec.com.lorvetec.SHealth.SwaiveTracker;
import lorvetec.com.lorvetec.View.RoundedImageView;

public class SwaiveHomeActivity extends ActionBarActivity implements LocationListener, View.OnTouchListener, SwaiveConnection {

    private static final String TAG = SwaiveHomeActivity.class.getSimpleName();
    private static final String PREF_NAME = SwaiveConfig.getPrefName();
    private static final String url = SwaiveConfig.getWebserviceUrl();
    /**
     * Set by the first back press and cleared 2000 ms later; only a second press while it is still
     * true lets the activity close.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Request code for the enable-Bluetooth prompt, matched in onActivityResult.
     */
    private static final int REQUEST_BT_ENABLE = 100;
    private static final String TOUCH_TAG = "TOUCH_EVENT";
    /**
     * Zero minimum time and distance ask each provider for every update it produces;
     * onLocationChanged then re-runs refreshGPS until a score has been fetched.
     */
    private static final long MIN_TIME_BETWEEN_UPDATES = 0;
    private static final long MIN_DISTANCE_BET_UPDATES = 0;
    /**
     * Shared by the location settings screen and the runtime location permission request, so both
     * onActivityResult and onRequestPermissionsResult branch on it.
     */
    private static final int GPS_REQUEST = 47;
    private static final int STORAGE_REQUEST = 147;
    /**
     * Static flag: set to 1 when a Celsius value arrives, and back to 0 on connect, on disconnect,
     * on a stored Fahrenheit reading or on a 255.255 value; here it is only logged.
     */
    private static int TEMP_READING = 0;
    /**
     * Values for SWAIVE_GPS_STATUS. checkGPSStats chooses among GPS_ALL_OK,
     * GPS_NETWORK_NOT_ENABLED and GPS_NOT_ENABLED, and onCreate sets GPS_NOT_SUPPORTED when the
     * device has no GPS hardware.
     */
    public static final int GPS_NOT_ENABLED = 0;
    public static final int GPS_ALL_OK = 1;
    public static final int GPS_NETWORK_NOT_ENABLED = 2;
    public static final int GPS_NOT_SUPPORTED = 3;
    public static final int GPS_PERMISSION_DENIED = 4;
    /**
     * Public and static, so the tab host can be reached without an instance; onCreate fills it and
     * switchTab changes the selection.
     */
    public static TabHost mainTab;
    public static int tabIndex = 0;
    public static boolean isSHealthConnected = false;
    public static int SWAIVE_GPS_STATUS = GPS_NOT_SUPPORTED;

    private RelativeLayout layout;
    private SwaiveTracker swaiveTracker;
    private TextView progressText;
    /**
     * Set to this in onCreate and handed to SHealthConnect by connectToSHealth.
     */
    public static SwaiveHomeActivity swaiveHomeActivity;

    /**
     * Sick score as text, from IllnessParser or from preferences; showSickScoreDialog parses it as
     * a float and truncates it.
     */
    private String sickScoreTM;
    private Dialog dialogSwaiveActions;
    private ProgressBar progressBar;
    private SharedPreferences sharedPreferences;
    private TextView count, txtSickScoreMain, txtSymptom, txtSymptom2, txtSymptom3, txtSymptomShort, txtSymptom2Short, txtSymptom3Short;
    private NotificationCompat.Builder builder;
    private GestureDetectorCompat gestureDetector;
    private DBManager dbManager;
    private AlertDialog.Builder alertBuilder;
    /**
     * Three illness names for the dialog, filled by obtainSickScore; the slots stay null when no
     * cached score exists in either source.
     */
    private String[] sicknessNames;
    /**
     * Both are set true together as soon as either location permission is found granted in
     * checkGPSPermission.
     */
    public static boolean PERMISSION_ACCESS_FINE_LOCATION = false;
    public static boolean PERMISSION_ACCESS_COARSE_LOCATION = false;

    //SickWeather dialog
    private Dialog sickWeatherDialog, sickWeatherInfoDialog;
    private RelativeLayout.LayoutParams layoutParams;
    private Window sickWeatherWindow;
    private View sickWeatherDialogView, sickWeatherInfoView;
    /**
     * dY is the offset between the sheet's top and the finger's raw Y, taken at ACTION_DOWN, so
     * moves keep the sheet in the same place under the finger.
     */
    float dX, dY;

    //GPS
    private LocationManager locationManager;
    private String provider;
    /**
     * Latest fix, replaced by getGPSLocation, onLocationChanged and refreshGPS, and read by
     * initialiseSickWeather.
     */
    private Location currentLocation = null;

    //GPS Decisions
    private boolean isGPSSupported = false;
    private boolean isBluetoothSupported = false;
    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;
    /**
     * Becomes true once CloudLoader has parsed a score; after that refreshGPS does nothing and
     * onLocationChanged stops calling it.
     */
    private boolean SICK_SCORE_INITIALISED = false;

    //GPS Permission
    private boolean GPS_PERMISSION_CANCELLED = false;
    /**
     * Guards storageRequest so its rationale dialog is not shown again while one is pending; see
     * storageRequest for the full cycle.
     */
    private boolean storagePermission = false;

    //SwaiveActions
    private View sWView;

    //SwaiveTracker SHealth
    private SHealthConnect sHealthConnect;

    //Bluetooth
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBLEScanner;
    private List<ScanFilter> scanFilters;
    private ScanSettings scanSettings;

    private BluetoothLeService mBluetoothLeService;
    /**
     * Handles captured by discoverServices. dtCharacteristics lets checkAndCorrectRTC write the
     * clock directly; when it is null, the write falls back to a lookup by service and
     * characteristic UUID.
     */
    private BluetoothGattCharacteristic srCharacteristics = null;
    private BluetoothGattCharacteristic dtCharacteristics = null;
    private BluetoothGattCharacteristic rtcCharacteristics = null;
    private BluetoothDevice mDevice;
    /**
     * Absolute gap in milliseconds between the device clock and the phone clock at the last
     * date-time read; storeTemperature adds it to readings stamped in device year 1.
     */
    private long deviceTimeDifference = 0;
    private boolean BT_REQUEST_CANCELLED = false;
    private boolean isBLESupported = false, isBluetoothEnabled = false;
    /**
     * The activity itself; BLEDataReceiver reports connect and disconnect through it to
     * isSwaiveConnected.
     */
    private SwaiveConnection swaiveConnection = this;
    /**
     * Used by every bind. On connection the service is initialised and asked to connect to
     * mDevice; if initialise fails, the activity is finished. On disconnection the service
     * reference is cleared.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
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
     * Connection flag updated from the GATT broadcasts. It gates reconnect rebinding in the scan
     * callback and gates setBrightness; SwaiveConfig.DEVICE_CONNECTED holds the same value in a
     * static.
     */
    private boolean DEVICE_CONNECTED = false;
    /**
     * Records whether onDestroy must unbind and unregister; unbindService and unregisterReceiver
     * throw IllegalArgumentException when nothing is bound or registered.
     */
    private boolean mServiceRegistered = false;
    private boolean mReceiverRegistered = false;
    /**
     * Callback of the running Lollipop-and-later scan, kept so the next startBLEScan and onDestroy
     * can stop it.
     */
    private ScanCallback mScanCallback;

    public static int getTabIndex() {
        return tabIndex;
    }

    public static void setTabIndex(int tabIndex) {
        SwaiveHomeActivity.tabIndex = tabIndex;
    }

    /**
     * Pre-Lollipop scan callback. The first matching device is remembered and the service is
     * bound; a later sighting of the same name unbinds and binds again to reconnect. GATT connect
     * stops this scan and disconnect restarts it, so repeat sightings arrive only while the device
     * is disconnected.
     */
    private BluetoothAdapter.LeScanCallback ScanListener = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
            Log.d(TAG, "Device Found : " + bluetoothDevice.getName() + " Address : " + bluetoothDevice.getAddress());

            if (bluetoothDevice != null && bluetoothDevice.getName() != null) {
                if (bluetoothDevice.getName() != null &&
                        (bluetoothDevice.getName().equals("SWT1AThermometer")
                                || bluetoothDevice.getName().equals("SWT1A"))) {
                    if (mDevice == null) {
                        mDevice = bluetoothDevice;
                        Intent bleServiceIntent = new Intent(SwaiveHomeActivity.this, BluetoothLeService.class);
                        bindService(bleServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
                        mServiceRegistered = true;
                    } else {
                        if (mDevice.getName().equals(bluetoothDevice.getName())) {
                            unbindService(mServiceConnection);
                            mServiceRegistered = false;
                            Intent bleServiceIntent = new Intent(SwaiveHomeActivity.this, BluetoothLeService.class);
                            bindService(bleServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
                            mServiceRegistered = true;
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set Orientation as Initial
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_swaive_home);

        // Feature flags are read once here; onResume scans only when both Bluetooth flags are
        // true.
        isGPSSupported = getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        isBLESupported = getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        isBluetoothSupported = getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        //Set Gesture Detector
        gestureDetector = new GestureDetectorCompat(this, new SwaiveGestureDetector());

        // Without GPS hardware no location is requested, and onResume skips refreshGPS, so the
        // sick score is never fetched.
        if (isGPSSupported) {
            SWAIVE_GPS_STATUS = GPS_NOT_ENABLED;
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            currentLocation = obtainGPSLocation();
        } else {
            SWAIVE_GPS_STATUS = GPS_NOT_SUPPORTED;
            Toast.makeText(this, R.string.gps_not_supported, Toast.LENGTH_SHORT).show();
        }

        Log.d(TAG, "ON SWAIVE HOME CREATE - GPS : " + isGPSSupported + " BT : " + isBluetoothSupported + " BLE : " + isBLESupported);
        if (isBluetoothSupported) {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        swaiveHomeActivity = this;
        sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Runs on the first creation in this process only: the SHealth info alert, then either a
        // direct connect (if a previous connection was saved) or the connect prompt.
        if (SwaiveConfig.IS_FIRST_LAUNCH) {
            showSHealthInfoAlert(this);
            showSHealthConnect();
        }
        // Must run before any showSickScoreDialog call, because it creates the dialog and its text
        // views and loads the cached score values.
        initialiseSickWeatherDialog();
        mainTab = (TabHost) findViewById(android.R.id.tabhost);
        // Tabs whose content is an Intent need a LocalActivityManager, and dispatchCreate passes
        // it the saved state.
        LocalActivityManager mLocalActivityManager = new LocalActivityManager(this, false);
        mLocalActivityManager.dispatchCreate(savedInstanceState);
        mainTab.setup(mLocalActivityManager);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        progressText = (TextView) findViewById(R.id.progressText);
        progressBar.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);
        dbManager = new DBManager(this, null, null, SwaiveConfig.getDbVersion());
        // Unassigned readings are temperatures not yet tied to a profile; this count drives the
        // badge on the temperature tab.
        int unassigned_count = dbManager.getUnassignedTemperatureCount();
        // User id 0 is the default when no id is stored, and the sync queries read the same
        // preference.
        Flags.setLOGGED_USER_ID(sharedPreferences.getInt("LOGGED_IN_USERID", 0));
        SyncManager syncManager = new SyncManager();
        // Sync starts only when the phone is online and the logged-in user has unsynced profiles;
        // SyncManager checks the count again in the background.
        if (isOnline()) {
            if (dbManager.getUnSyncedUserProfilesCount(sharedPreferences.getInt("LOGGED_IN_USERID", 0)) > 0) {
                syncManager.execute(new UserProfile());
            }
        }
        // This inflated view is the temperature tab header. layout and count keep references to it
        // so refreshTempCount and new readings can update the unassigned badge later.
        View view = this.getLayoutInflater().inflate(R.layout.tab_temperature, null);
        layout = (RelativeLayout) view.findViewById(R.id.layoutUnassignedCount);
        count = (TextView) view.findViewById(R.id.lblUnassignedCount);
        count.setText(String.valueOf(unassigned_count));
        if (unassigned_count > 0) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.INVISIBLE);
        }
        Intent tabIntent = new Intent(this, TemperatureActivity.class);
        tabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TabHost.TabSpec temp_specs = mainTab.newTabSpec("temperature").setIndicator(view).setContent(tabIntent);
        mainTab.addTab(temp_specs);

        Intent tabIntent1 = new Intent(this, GraphActivity.class);
        tabIntent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TabHost.TabSpec graph_specs = mainTab.newTabSpec("graph")
                .setIndicator(getLayoutInflater().inflate(R.layout.tab_graph, null))
                .setContent(tabIntent1);
        mainTab.addTab(graph_specs);

        // The third tab, tagged add_temp, reuses GraphActivity as its content and shows the
        // tab_empty indicator.
        Intent tabIntent2 = new Intent(this, GraphActivity.class);
        tabIntent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TabHost.TabSpec empty_specs = mainTab.newTabSpec("add_temp")
                .setIndicator(getLayoutInflater().inflate(R.layout.tab_empty, null))
                .setContent(tabIntent2);
        mainTab.addTab(empty_specs);

        Intent tabIntent3 = new Intent(this, MembersActivity.class);
        tabIntent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TabHost.TabSpec members_specs = mainTab.newTabSpec("members")
                .setIndicator(getLayoutInflater().inflate(R.layout.tab_members, null))
                .setContent(tabIntent3);
        mainTab.addTab(members_specs);

        Intent tabIntent4 = new Intent(this, SettingsActivity.class);
        tabIntent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TabHost.TabSpec settings_specs = mainTab.newTabSpec("settings")
                .setIndicator(getLayoutInflater().inflate(R.layout.tab_settings, null))
                .setContent(tabIntent4);
        mainTab.addTab(settings_specs);

        // The starting tab comes from the index held in Flags.
        int index = Flags.getTAB_INDEX();
        Log.d(TAG, " "+index);
        mainTab.setCurrentTab(index);

        // Stores the tag of the chosen tab, not its index; onConfigurationChanged compares it with
        // graph.
        mainTab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                Flags.setSELECTED_TAB(s);
            }
        });

        if (SwaiveConfig.isSHealthInitialised) {
            initSHealthTile(this);
        }
        // Handles the SHealth launch extra. Clearing the static first-launch flag afterwards keeps
        // the SHealth dialogs above from appearing again in this process.
        checkIntentMessage();
        SwaiveConfig.IS_FIRST_LAUNCH = false;
    }

    /**
     * Shows the translucent info overlay; any touch on it dismisses it, as set up in
     * initialiseSickWeatherDialog.
     */
    public void showSickWeatherInfo(View v) {
        sickWeatherInfoDialog.show();
    }

    /**
     * Builds two dialogs. The first is a translucent info overlay that closes on any touch. The
     * second is the sick-score sheet: this activity's onTouch drags its container, and
     * conDialogClose closes it. The method ends by loading the cached score so showSickScoreDialog
     * has values to show.
     */
    private void initialiseSickWeatherDialog() {

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        sickWeatherDialog = new Dialog(this, R.style.DialogSlideAnimation);
        sickWeatherInfoDialog = new Dialog(this, R.style.transparentDialog);

        Window sickWeatherInfoWindow = sickWeatherInfoDialog.getWindow();
        // #DC000000 is black at alpha 0xDC, 220 of 255.
        sickWeatherInfoWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#DC000000")));

        sickWeatherInfoView = LayoutInflater.from(this).inflate(R.layout.dialog_sick_weather_info, null);
        sickWeatherInfoDialog.setContentView(sickWeatherInfoView);
        sickWeatherInfoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                sickWeatherInfoDialog.dismiss();
                return true;
            }
        });

        sickWeatherWindow = sickWeatherDialog.getWindow();

        // The window bar colour setters exist only from API 21, so older devices keep their
        // default bars.
        if (Build.VERSION.SDK_INT >= 21) {
            sickWeatherWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            sickWeatherWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            sickWeatherWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            sickWeatherWindow.setNavigationBarColor(Color.TRANSPARENT);
            sickWeatherWindow.setStatusBarColor(Color.argb(255, 43, 96, 222));
        }

        // requestWindowFeature has to come before setContentView, or Android throws.
        sickWeatherDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        sWView = LayoutInflater.from(this).inflate(R.layout.dialog_sick_weather, null);
        sickWeatherDialog.setContentView(sWView);
        // Three slots, one for each symptom text view in the sheet.
        sicknessNames = new String[3];

        final RelativeLayout conDialogClose = (RelativeLayout) sickWeatherDialog.findViewById(R.id.conDialogClose);
        txtSickScoreMain = (TextView) sickWeatherDialog.findViewById(R.id.txtSickScore);
        txtSymptom = (TextView) sickWeatherDialog.findViewById(R.id.txtSymptom);
        txtSymptom2 = (TextView) sickWeatherDialog.findViewById(R.id.txtSymptom2);
        txtSymptom3 = (TextView) sickWeatherDialog.findViewById(R.id.txtSymptom3);
        txtSymptomShort = (TextView) sickWeatherDialog.findViewById(R.id.txtSymptomShort);
        txtSymptom2Short = (TextView) sickWeatherDialog.findViewById(R.id.txtSymptom2Short);
        txtSymptom3Short = (TextView) sickWeatherDialog.findViewById(R.id.txtSymptom3Short);

        sickWeatherDialogView = sickWeatherDialog.findViewById(R.id.conSickWeather);

        sickWeatherDialogView.setOnTouchListener(this);

        conDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sickWeatherDialog.dismiss();
            }
        });

        obtainSickScore();
    }

    /**
     * Prefers the in-memory IllnessParser values set by CloudLoader. Otherwise it reads the copy
     * saved in preferences, with each name defaulting to Unknown. With neither source, sickScoreTM
     * stays null and the names stay as they were.
     */
    private void obtainSickScore()
    {
        if(IllnessParser.illnessNames != null)
        {
            sickScoreTM = IllnessParser.sickScore;
            sicknessNames = IllnessParser.getIllnessNames();
        }
        else {
            if(sharedPreferences.contains("SWAIVE_SICK_SCORE_STRING"))
            {
                sickScoreTM = sharedPreferences.getString("SWAIVE_SICK_SCORE_STRING", "0");
                sicknessNames[0] = sharedPreferences.getString("SWAIVE_SYMPTOM_NAME_0","Unknown");
                sicknessNames[1] = sharedPreferences.getString("SWAIVE_SYMPTOM_NAME_1","Unknown");
                sicknessNames[2] = sharedPreferences.getString("SWAIVE_SYMPTOM_NAME_2","Unknown");
            }
        }
    }

    /**
     * The score string is parsed and truncated, so "42.7" shows as 42. Each short label is the
     * first two characters of a name. A null score, a null name or a name shorter than two
     * characters throws; the exception is logged, the remaining labels are left unchanged, and the
     * dialog still opens. Without names, it requests location again instead, which can lead to a
     * new fetch.
     */
    public void showSickScoreDialog() {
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
            // Clears any drag offset left from the last time before showing the sheet.
            sickWeatherDialogView.animate().y(0).setDuration(0).start();
            sickWeatherDialog.show();
        }
        else {
            obtainGPSLocation();
        }
    }

    public void hideSickWeatherDialog() {
        sickWeatherDialog.dismiss();
    }

    /**
     * Handles drags on the sick-score container. ACTION_DOWN stores the offset between the view's
     * top and the raw touch point. On ACTION_MOVE the view follows the finger only at or above y =
     * 0, and any positive y snaps back to 0, so the sheet can be pulled up but not down. On
     * ACTION_UP it dismisses when getY() exceeds the same event's raw Y by more than 300 px;
     * otherwise it slides back to 0 over 500 ms. The event is always consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        int actionEvent = MotionEventCompat.getActionMasked(motionevent);

        // Raw screen Y of this same event, recomputed on every call, not the point where the touch
        // began.
        float startY = (int) motionevent.getRawY();

        switch (actionEvent) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TOUCH_TAG, "On Down : " + motionevent.getX() + " " + motionevent.getY() + " " + motionevent.getRawX() + " " + motionevent.getRawY());
                float x = motionevent.getX();
                float y = motionevent.getY();
                dY = sickWeatherDialogView.getY() - motionevent.getRawY();
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.d(TOUCH_TAG, "On Cancel");
                break;
            case MotionEvent.ACTION_MOVE:

                Log.d(TOUCH_TAG, "startY : " + startY + " curY : " + motionevent.getY());
                Log.d(TOUCH_TAG, "On Move : " + motionevent.getX() + " " + motionevent.getY() + " " + motionevent.getRawX() + " " + motionevent.getRawY());

                // At rest (y = 0), the sheet moves only when the raw Y is at least the local Y.
                if (sickWeatherDialogView.getY() == 0 && startY >= motionevent.getY()) {
                    sickWeatherDialogView.animate().y(motionevent.getRawY() + dY).setDuration(0).start();

                }
                if (sickWeatherDialogView.getY() < 0) {
                    sickWeatherDialogView.animate().y(motionevent.getRawY() + dY).setDuration(0).start();
                }
                if (sickWeatherDialogView.getY() > 0) {
                    sickWeatherDialogView.animate().y(0).setDuration(0).start();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                Log.d(TOUCH_TAG, "On Pointer Up");
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TOUCH_TAG, "On Up : " + motionevent.getX() + " " + motionevent.getY());
                if ((motionevent.getY() - startY) > 300) {
                    sickWeatherDialog.dismiss();
                } else {
                    sickWeatherDialogView.animate().y(0).setDuration(500).start();
                }
                break;
        }

        return true;
    }

    /**
     * Returns true without passing touches on; gestureDetector is not fed from this method.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each resume restarts the scan (or asks for Bluetooth to be enabled), registers the GATT
     * receiver once, refreshes the temperature tab and the unassigned badge, and retries location
     * while no score has been fetched.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "Swaive Home Resume");

        if (isBluetoothSupported && isBLESupported) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                initBLEScan();
            } else if (!SwaiveConfig.BT_REQUEST_CANCELLED) {
                // SwaiveConfig.BT_REQUEST_CANCELLED is static, so one refusal stops the prompt for
                // the rest of the process.
                requestEnableBT();
            }
            // Registered on the first resume only, so each broadcast is handled once; onDestroy
            // unregisters it.
            if (!mReceiverRegistered) {
                registerReceiver(BLEDataReceiver, makeGattUpdateIntentFilter());
                mReceiverRegistered = true;
                Log.d(TAG, "BLE Broadcast Receiver Registered");
            }
        } else {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        }

        refreshTempTab();
        refreshTempCount();

        if(SHealthConnect.isSHealthConnected)
        {
            initTrackerTile(this);
        }

        //Refresh GPS Values
        if (isGPSSupported) {
            refreshGPS();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Swaive Home Destroyed");
        if (SHealthConnect.isSHealthConnected) {
            SHealthConnect.disconnectService();
        }
        // The pre-Lollipop scan is stopped here, the Lollipop one below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            stopLeScan();
        }

        if (mServiceRegistered) {
            unbindService(mServiceConnection);
        }
        mBluetoothLeService = null;
        SwaiveConfig.DEVICE_CONNECTED = false;
        if (mReceiverRegistered) {
            unregisterReceiver(BLEDataReceiver);
        }
        if (mScanCallback != null && mBluetoothAdapter.isEnabled()) {
            mBLEScanner.stopScan(mScanCallback);
        }
        // The updates are otherwise removed only once a SickScore has been read.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "Invoking Back Press");
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // Clears the flag after 2000 ms, so the two presses must come within two seconds to
            // exit.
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
            case GPS_REQUEST:
                // The location settings screen is opened with startActivityForResult; coming back
                // with RESULT_CANCELED checks the providers again and may start the fetch.
                if (resultCode == RESULT_CANCELED) {
                    refreshGPS();
                }
                break;
            case REQUEST_BT_ENABLE:
                // The scan starts at once. onResume follows and calls initBLEScan again, but on
                // Lollipop and later startBLEScan first stops the earlier callback, so only one
                // scan runs.
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "Bluetooth Started By User");
                    initBLEScan();
                } else if (resultCode == RESULT_CANCELED) {
                    // Stored in the static SwaiveConfig so that later resumes stop asking.
                    SwaiveConfig.BT_REQUEST_CANCELLED = true;
                    Log.d(TAG, "Bluetooth Request Cancelled By User");
                    Toast.makeText(this, "Bluetooth is not enabled. Thermometer will not connect !", Toast.LENGTH_LONG).show();
                }
                break;
            case STORAGE_REQUEST:
            {
                Log.d(TAG, String.valueOf(resultCode));
                break;
            }
        }
    }

    /**
     * Creates the Lollipop scanner once, with an empty filter list (every device is reported) and
     * balanced-mode settings, then starts scanning. Does nothing while the adapter is off.
     */
    private void initBLEScan() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mBLEScanner == null) {
                    mBLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    scanFilters = new ArrayList<>();
                    scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
                }
            }
            startBLEScan();
        }
    }

    /**
     * On Lollipop and later it scans with BluetoothLeScanner and a new ScanCallback that matches
     * devices by name; older versions use the legacy ScanListener. If mBLEScanner is still null,
     * no scan starts.
     */
    private void startBLEScan() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(mBLEScanner != null) {
                    Log.i(TAG, "Starting BLE Scan");
                    // The scan started on an earlier resume is stopped first; onDestroy stops the
                    // last one.
                    if (mScanCallback != null) {
                        mBLEScanner.stopScan(mScanCallback);
                    }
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
                            // Devices are matched by advertised name only; the first match becomes
                            // mDevice for the rest of this activity's life.
                            BluetoothDevice btDevice = null;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                btDevice = result.getDevice();
                            }
                            Log.i("BLE_SCAN", "Device Found : " + btDevice.getName());
                            if (btDevice != null && btDevice.getName() != null &&
                                    (btDevice.getName().equals("SWT1AThermometer") ||
                                            btDevice.getName().equals("SWT1A"))) {
                                if (mDevice == null) {
                                    mDevice = btDevice;
                                    Intent bleServiceIntent = new Intent(SwaiveHomeActivity.this, BluetoothLeService.class);
                                    bindService(bleServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
                                    mServiceRegistered = true;
                                } else {
                                    // The scan goes on while connected: only a disconnected
                                    // thermometer is bound again, to reconnect.
                                    if (mDevice.getName().equals(btDevice.getName()) && !DEVICE_CONNECTED) {
                                        // unbindService throws IllegalArgumentException when the
                                        // connection is not bound; catching it here skips the
                                        // rebind in that case.
                                        try {
                                            unbindService(mServiceConnection);
                                            mServiceRegistered = false;
                                            Intent bleServiceIntent = new Intent(SwaiveHomeActivity.this, BluetoothLeService.class);
                                            bindService(bleServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
                                            mServiceRegistered = true;
                                        }catch(IllegalArgumentException iae){
                                            iae.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            } else {
                startLeScan();
            }
        }
    }

    /**
     * Legacy scan using ScanListener; onDestroy and the connect broadcast stop it.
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
     * The action strings have to match what BluetoothLeService broadcasts. The adapter state
     * action is included but is only logged when Bluetooth turns off.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * Main BLE event handler, running on the main thread. Connect and disconnect update both
     * connection flags and, before Lollipop, stop or restart the legacy scan. Service discovery
     * hands the service list to discoverServices, and a missing service is caught. A
     * DATA_AVAILABLE intent can carry several named string extras, and each is handled only when
     * present.
     */
    private BroadcastReceiver BLEDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction;
            intentAction = intent.getAction();
            switch (intentAction) {
                case "com.example.bluetooth.le.ACTION_GATT_CONNECTED":
                    Log.d(TAG, "Device Connected");
                    SwaiveConfig.DEVICE_CONNECTED = true;
                    DEVICE_CONNECTED = true;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        mBluetoothAdapter.stopLeScan(ScanListener);
                    }
                    TEMP_READING = 0;
                    swaiveConnection.isSwaiveConnected(true);
                    break;
                case "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED":
                    Log.d(TAG, "Device Dis-Connected");
                    SwaiveConfig.DEVICE_CONNECTED = false;
                    DEVICE_CONNECTED = false;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        mBluetoothAdapter.startLeScan(ScanListener);
                    }
                    TEMP_READING = 0;
                    swaiveConnection.isSwaiveConnected(false);
                    break;
                case "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED":
                    Log.d(TAG, "Services Discovered");
                    try {
                        discoverServices(mBluetoothLeService.getSupportedServices());
                    } catch (NullPointerException npe) {

                    }
                    break;
                case "com.example.bluetooth.le.ACTION_DATA_AVAILABLE":
                    // Every data event first writes the unit from the TEMP_FORMAT preference back
                    // to the device.
                    changeUnit(null);
                    Log.d(TAG, "DATA Available to Read");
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
                        // Clock check; it also refreshes deviceTimeDifference, which later stored
                        // readings use.
                        checkAndCorrectRTC(dateTime);
                    }
                    String storedreading = intent.getStringExtra("TEMPERATURE_MEASUREMENT");
                    Log.d(TAG, "Stored reading: " + storedreading);
                    if (storedreading != null) {
                        // Stored readings are drained one at a time: each one is written back and
                        // the characteristic is read again, which brings the next DATA_AVAILABLE
                        // event.
                        readStoredMeasurement(storedreading);
                    }
                    String brightnessValue = intent.getStringExtra("THERMOMETER_BRIGHTNESS");
                    if (brightnessValue != null) {
                        // The brightness value is only parsed and logged here.
                        int value = 0;
                        try {
                            value = Integer.parseInt(brightnessValue);
                            Log.d("Brightness Control", "EX Val : " + value);
                        } catch (Exception e) {
                            Log.d(TAG, "Failed to Decode Brightness Value w exc : " + e.toString());
                        }
                    }
                    String battery_level = intent.getStringExtra("BATTERY_LEVEL");
                    if (battery_level != null) {

                        try {
                            // Battery level arrives as hex text: "64" gives 100, and " 5A " gives
                            // 90 after trimming.
                            Long batValue = Long.parseLong(battery_level.trim(), 16);
                            SwaiveConfig.setBATTERY_LEVEL("" + batValue.intValue());
                        } catch (Exception e) {
                            Log.d(TAG, "Failed to Decode battery Value w exc : " + e.toString());
                        }
                    }
                    String thermometer_data = intent.getStringExtra("TEMPERATURE_CELSIUS");
                    if (thermometer_data != null) {
                        // A Celsius value switches to the temperature tab and is passed to
                        // TemperatureActivity as trimmed text.
                        switchTab(0);
                        if (TemperatureActivity.temperatureActivity != null) {
                            TemperatureActivity.temperatureActivity.receiverData(thermometer_data.trim());
                        }
                    }

                    String temperature, temperatureCount;
                    temperature = intent.getStringExtra("TEMPERATURE_FAHRENHEIT");
                    temperatureCount = intent.getStringExtra("TEMPERATURE_CELSIUS");

                    // A Celsius value marks a reading in progress; a stored Fahrenheit value or
                    // 255.255 ends it.
                    if (temperatureCount != null) {
                        TEMP_READING = 1;
                    }

                    // A Fahrenheit value is accepted when it is not 255.255 and is above zero. It
                    // is stored as an unassigned temperature with the phone's current time,
                    // published through Flags, counted in the badge and announced by a
                    // notification. The 255.255 value only shows an Invalid Reading toast.
                    if (temperature != null && !temperature.equals("255.255") && Float.parseFloat(temperature) > 0) {
                        TEMP_READING = 0;
                        switchTab(0);
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String date = formatter.format(cal.getTime());
                        Temperature temp = new Temperature();
                        temp.set_temp_taken(date);
                        temp.set_temperature(temperature);
                        long inserted_id = dbManager.addUnassignedTemperature(temp);
                        Flags.setCURRENT_UNASSIGNED_TEMPERATURE(temperature);
                        Flags.setCURRENT_UNASSIGNED_TEMP_ID((int) inserted_id);
                        if (TemperatureActivity.temperatureActivity != null) {
                            TemperatureActivity.temperatureActivity.refreshPage();
                        }
                        // Set to a fixed 1, not incremented.
                        SwaiveConfig.UNREAD_TEMP_COUNT = 1;
                        int unCount = dbManager.getUnassignedTemperatureCount();
                        if (unCount > 0) {
                            layout.setVisibility(View.VISIBLE);
                        } else {
                            layout.setVisibility(View.INVISIBLE);
                        }
                        count.setText(unCount + "");
                        showNotification(temperature);
                    } else if (temperature != null && temperature.equals("255.255")) {
                        TEMP_READING = 0;
                        Toast.makeText(SwaiveHomeActivity.this, "Invalid Reading !", Toast.LENGTH_LONG).show();
                    }
                    Log.d(TAG, "TEMP READING : " + TEMP_READING);
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    if (state == BluetoothAdapter.STATE_OFF) {
                        Log.d(TAG, "Bluetooth Turned off again");
                    }
                    break;
            }
        }
    };

    /**
     * Compares the thermometer clock with the phone clock and keeps the gap for storeTemperature.
     * When they differ by more than 5000 ms, it writes the phone's time to the date-time
     * characteristic, then writes a correction to the real-time characteristic built from the old
     * device time and the phone time. Example: device 09:07:02 and phone 09:07:10 give 8000 ms, so
     * both writes happen; a gap of 3000 ms writes nothing.
     */
    private void checkAndCorrectRTC(String dateTime) {
        Log.d("Thermometer", "Date Time from Device : " + dateTime);
        // ThermometerData.decodeDateTime gives unpadded two-digit-year-month-day text. For example,
        // "16-3-5 9:7:2 6" means 5 March 2016, 09:07:02; the trailing weekday is not parsed.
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
            // Uses the handle from discoverServices when there is one; otherwise the write looks
            // the characteristic up by service and characteristic UUID.
            if (dtCharacteristics != null) {
                dtCharacteristics.setValue(currentDateByte);
                mBluetoothLeService.writeCharacteristic(dtCharacteristics);
            } else {
                mBluetoothLeService.writeCharacteristic(ThermometerData.DATE_TIME_SERVICE, ThermometerData.DATE_TIME_CHAR, currentDateByte);
            }
            correctRTC(SwaiveUtility.dateToByte(deviceDate), SwaiveUtility.dateToByte(currentDate));
        }
    }

    /**
     * Builds the value with SwaiveUtility.getCorrectedRTCByte from both timestamps, writes it to
     * the real-time characteristic, and always returns true.
     */
    private boolean correctRTC(byte[] deviceDate, byte[] currentDate) {
        BluetoothGattCharacteristic characteristic = mBluetoothLeService.getCharacteristic(ThermometerData.DATE_TIME_SERVICE, ThermometerData.REAL_TIME_CHAR);
        byte[] rtcValue = SwaiveUtility.getCorrectedRTCByte(deviceDate, currentDate);
        characteristic.setValue(rtcValue);
        mBluetoothLeService.writeCharacteristic(characteristic);
        return true;
    }

    /**
     * Parses space-separated hex bytes. Token 0 (totalTemp) and token 2 (tempValue) decide what to
     * do. When totalTemp is 1 to 7 and tempValue is non-zero, the entry is stored; any other
     * positive totalTemp erases it. A totalTemp of 0 does nothing, which ends the drain loop.
     * Example: "03 00 62 ..." gives 3 and 98, so getStoredTemp runs; "09 ..." erases.
     */
    private void readStoredMeasurement(String tempData) {
        int totalTemp, tempValue;
        String[] tempArray = tempData.split(" ");
        totalTemp = Integer.parseInt(tempArray[0], 16);

        try {
            // Fewer than three tokens returns here without a write, which also ends the loop.
            tempValue = Integer.parseInt(tempArray[2], 16);
        } catch (ArrayIndexOutOfBoundsException aiob) {
            aiob.printStackTrace();
            return;
        }

        if (totalTemp > 0) {
            if (totalTemp <= 7) {
                if (tempValue != 0) {
                    Log.d(TAG, "Storing......");
                    getStoredTemp(tempArray);
                } else {
                    Log.d(TAG, "Erasing......");
                    eraseStoredTemp(tempArray);
                }
            } else {
                Log.d(TAG, "Erasing......");
                eraseStoredTemp(tempArray);
            }
        }
    }

    /**
     * Needs at least 11 tokens. Tokens 0 and 1 are written back to the measurement characteristic,
     * and 200 ms later it is read again to fetch the next entry. Tokens 2 and 3 form the value
     * text, so "62" and "05" give "98.5". Date parts come from token 7 (day), 9 (month), 10 (year
     * after 2000), 6 (hour), 5 (minute) and 4 (second).
     */
    private void getStoredTemp(String[] tempArray) {
        Long d1, d2;
        byte[] dataByte = new byte[2];
        d1 = Long.parseLong(tempArray[0], 16);
        d2 = Long.parseLong(tempArray[1], 16);
        dataByte[0] = d1.byteValue();
        dataByte[1] = d2.byteValue();
        Log.d(TAG, "To Write : " + dataByte[0] + " : " + dataByte[1]);
        Long temperature, temperature2, year, month, day, minute, hour, second;
        temperature = Long.parseLong(tempArray[2], 16);
        temperature2 = Long.parseLong(tempArray[3], 16);
        year = Long.parseLong(tempArray[10], 16);
        month = Long.parseLong(tempArray[9], 16);
        day = Long.parseLong(tempArray[7], 16);
        minute = Long.parseLong(tempArray[8], 16);
        hour = Long.parseLong(tempArray[6], 16);
        minute = Long.parseLong(tempArray[5], 16);
        second = Long.parseLong(tempArray[4], 16);

        String flTemperature = temperature + "." + temperature2;
        // Example: tokens 4 to 10 of 02 07 09 05 00 03 10 give "5-3-2016 9:7:2".
        String date = day + "-" + month + "-" + (2000 + year) + " " + hour + ":" + minute + ":" + second;
        // deviceTimeDifference is the gap from the latest date-time read, which discoverServices
        // requests before the first measurement read.
        storeTemperature(flTemperature, date, year, deviceTimeDifference);

        mBluetoothLeService.writeCharacteristic(ThermometerData.HEALTH_THERMOMETER_SERVICE,
                ThermometerData.TEMPERATURE_MEASUREMENT_CHAR, dataByte);
        Handler mHandler3 = new Handler();
        mHandler3.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothLeService.
                        readCharacteristic(ThermometerData.HEALTH_THERMOMETER_SERVICE, ThermometerData.TEMPERATURE_MEASUREMENT_CHAR);
            }
        }, 200);
    }

    /**
     * Writes tokens 0 and 1 back without storing anything, then reads again after 200 ms so the
     * next entry arrives; a missing service at that point is caught.
     */
    private void eraseStoredTemp(String[] tempArray) {
        byte[] dataByte = new byte[2];
        Long d1, d2;
        d1 = Long.parseLong(tempArray[0], 16);
        d2 = Long.parseLong(tempArray[1], 16);
        dataByte[0] = d1.byteValue();
        dataByte[1] = d2.byteValue();
        Log.d(TAG, "Empty Reading :: Erasing Byte : " + String.format("%02X", dataByte[0]) + " : " + String.format("%02X", dataByte[1]));
        mBluetoothLeService.writeCharacteristic(ThermometerData.HEALTH_THERMOMETER_SERVICE, ThermometerData.TEMPERATURE_MEASUREMENT_CHAR, dataByte);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mBluetoothLeService.readCharacteristic(ThermometerData.HEALTH_THERMOMETER_SERVICE, ThermometerData.TEMPERATURE_MEASUREMENT_CHAR);
                }
                catch(NullPointerException npe){

                }
            }
        }, 200);
    }

    /**
     * Parses the d-M-yyyy H:m:s text built by getStoredTemp and saves it as an unassigned
     * temperature in yyyy-MM-dd HH:mm:ss form. A reading stamped in device year 1 (2001) is moved
     * forward by timeDifference: 1-1-2001 0:0:0 with a 90000 ms gap becomes 2001-01-01 00:01:30.
     * If parsing fails, the phone's current time is kept.
     */
    private void storeTemperature(String temperature, String date, Long deviceYear, long timeDifference) {
        Temperature _temperature = new Temperature();
        _temperature.set_temperature(temperature);

        SimpleDateFormat format = new SimpleDateFormat("d-M-yyyy H:m:s");
        Date date2 = Calendar.getInstance().getTime();
        try {
            date2 = format.parse(date);

            if(deviceYear == 1){
                Calendar cal = Calendar.getInstance();
                cal.setTime(date2);
                long readingMillis = cal.getTimeInMillis();
                long correctedMillis = readingMillis + timeDifference;
                cal.setTimeInMillis(correctedMillis);
                date2 = cal.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        _temperature.set_temp_taken(format1.format(date2));
        dbManager.addUnassignedTemperature(_temperature);
    }

    /**
     * Writes a raw value to the measurement characteristic, but only when the thermometer service
     * was found.
     */
    private void writeSTCharacteristic(byte[] value) {
        BluetoothGattService s = mBluetoothLeService.getService(ThermometerData.HEALTH_THERMOMETER_SERVICE);
        if (s != null) {
            BluetoothGattCharacteristic characteristic =
                    s.getCharacteristic(ThermometerData.TEMPERATURE_MEASUREMENT_CHAR);
            characteristic.setValue(value);
            if (mBluetoothLeService != null) {
                mBluetoothLeService.writeCharacteristic(characteristic);
            }
        }
    }

    /**
     * Acts only while connected. The int becomes one signed byte through its decimal text, so
     * values from -128 to 127 pass; 200 throws NumberFormatException, which is logged, and nothing
     * is written.
     */
    public void setBrightness(int value) {
        if (DEVICE_CONNECTED) {
            BluetoothGattService s = mBluetoothLeService.getService(ThermometerData.DEVICE_INFORMATION_SERVICE);
            if (s != null) {
                BluetoothGattCharacteristic characteristic = s.getCharacteristic(ThermometerData.BRIGHTNESS_CONTROL_CHAR);
                byte[] btVal;
                try {
                    btVal = new byte[]{Byte.parseByte("" + value)};
                    characteristic.setValue(btVal);
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.writeCharacteristic(characteristic);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Failed to encode seeker int to hex w exc :: " + e.toString());
                }
            }
        }
    }

    /**
     * The order of steps matters. Brightness is read first. The real-time and date-time
     * characteristics are captured, and date-time is read so checkAndCorrectRTC runs. The
     * measurement characteristic is read 300 ms later to start draining stored readings. Finally
     * every service goes to discoverCharacteristics for notifications and reads.
     */
    private void discoverServices(List<BluetoothGattService> mGattServices) {
        BluetoothGattCharacteristic characteristic;

        for (BluetoothGattService gattService : mGattServices) {
            if (gattService.getUuid().equals(ThermometerData.DEVICE_INFORMATION_SERVICE)) {
                characteristic = gattService.getCharacteristic(ThermometerData.BRIGHTNESS_CONTROL_CHAR);
                mBluetoothLeService.readCharacteristic(characteristic);
            }
        }

        for (BluetoothGattService gattService : mGattServices) {
            if (gattService.getUuid().equals(ThermometerData.DATE_TIME_SERVICE)) {
                characteristic = gattService.getCharacteristic(ThermometerData.REAL_TIME_CHAR);
                rtcCharacteristics = characteristic;
            }
        }
        for (BluetoothGattService gattService : mGattServices) {
            if (gattService.getUuid().equals(ThermometerData.DATE_TIME_SERVICE)) {
                characteristic = gattService.getCharacteristic(ThermometerData.DATE_TIME_CHAR);
                dtCharacteristics = characteristic;
                mBluetoothLeService.readCharacteristic(characteristic);
            }
        }

        for (BluetoothGattService gattService : mGattServices) {
            if (gattService.getUuid().equals(ThermometerData.HEALTH_THERMOMETER_SERVICE)) {
                characteristic = gattService.getCharacteristic(ThermometerData.TEMPERATURE_MEASUREMENT_CHAR);
                srCharacteristics = characteristic;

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

        for (BluetoothGattService gattService : mGattServices) {
            discoverCharacteristics(gattService);
        }

    }

    /**
     * Alert, alert status, both temperature, battery and brightness characteristics get
     * notifications. The type characteristic gets nothing here, because changeUnit writes it. In
     * effect only DATE_TIME_CHAR and TEMPERATURE_MEASUREMENT_CHAR reach the read branch, because
     * the other entries listed there already match the first test.
     */
    private void discoverCharacteristics(BluetoothGattService gattService) {
        Log.d(TAG, "Service Found : " + gattService.getUuid());
        for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
            if (gattCharacteristic.getUuid().equals(ThermometerData.NEW_ALERT_CHAR)
                    || gattCharacteristic.getUuid().equals(ThermometerData.ALERT_STATUS_CHAR)
                    || gattCharacteristic.getUuid().equals(ThermometerData.TEMPERATURE_FAHRENHEIT_CHAR)
                    || gattCharacteristic.getUuid().equals(ThermometerData.TEMPERATURE_CELSIUS_CHAR)
                    || gattCharacteristic.getUuid().equals(ThermometerData.BATTERY_LEVEL_CHAR)
                    || gattCharacteristic.getUuid().equals(ThermometerData.BRIGHTNESS_CONTROL_CHAR)) {

                mBluetoothLeService.setCharacteristicNotification(gattCharacteristic);
            } else if (gattCharacteristic.getUuid().equals(ThermometerData.TEMPERATURE_TYPE_CHAR)) {
            } else {
                if (gattCharacteristic.getUuid().equals(ThermometerData.DATE_TIME_CHAR)
                        || gattCharacteristic.getUuid().equals(ThermometerData.TEMPERATURE_FAHRENHEIT_CHAR)
                        || gattCharacteristic.getUuid().equals(ThermometerData.TEMPERATURE_MEASUREMENT_CHAR)
                        || gattCharacteristic.getUuid().equals(ThermometerData.BRIGHTNESS_CONTROL_CHAR)
                        || gattCharacteristic.getUuid().equals(ThermometerData.BATTERY_LEVEL_CHAR)) {
                    mBluetoothLeService.readCharacteristic(gattCharacteristic);
                }
            }
        }
    }

    /**
     * The incoming value is Fahrenheit, and it is converted with getCelsius when TEMP_FORMAT is C.
     * The fixed id 10 means each reading replaces the previous notification; tapping it opens this
     * activity with its parent stack.
     */
    private void showNotification(String temperature) {
        String notificationMessage = "A temperature reading of ";
        if (sharedPreferences.getString("TEMP_FORMAT", "F").equals("C")) {
            notificationMessage += SwaiveUtility.getCelsius(Float.parseFloat(temperature.trim()))
                    + "\u00B0C" + " has been taken.";

        } else {
            notificationMessage += temperature + "\u00B0F has been taken.";
        }
        builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.swaive_notify)
                .setContentTitle("Swaive Thermometer")
                .setContentText(notificationMessage)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVibrate(new long[0]);
        Intent resultIntent = new Intent(this, SwaiveHomeActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SwaiveHomeActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(10, builder.build());
    }

    private void hideSwaiveActionsDialog() {
        dialogSwaiveActions.dismiss();
    }

    /**
     * When launch_from_shealth equals activity_add_temperature, it opens AddTemperatureActivity
     * and stores tab index 0; any other value, or no extra, is ignored.
     */
    private void checkIntentMessage() {
        Intent intent = getIntent();
        try {
            String intentMessage = intent.getStringExtra("launch_from_shealth");
            if (intentMessage != null) {
                if (intentMessage.equals("activity_add_temperature")) {
                    Intent addtempIntent = new Intent(this, AddTemperatureActivity.class);
                    Flags.setTAB_INDEX(0);
                    startActivity(addtempIntent);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Problem Retrieving Intent Message");
        }
    }

    /**
     * Creates the SHealth tracker and then the tile manager.
     */
    public void initSHealthTile(Context context) {
        swaiveTracker = new SwaiveTracker(context);
        initTrackerTile(context);
    }

    private void initTrackerTile(Context context) {
        TrackerTileManager manager = new TrackerTileManager(context);

    }

    /**
     * Creates a new SHealthConnect only while the static flag reports no connection;
     * insertTemperature later relies on this instance.
     */
    public void connectToSHealth() {
        if (!SHealthConnect.isSHealthConnected) {
            sHealthConnect = new SHealthConnect(this, swaiveHomeActivity);
        }
    }

    /**
     * Sends a GET with the fix's latitude and longitude through CloudLoader. Nothing happens when
     * currentLocation is null, so callers can call it without checking.
     */
    private void initialiseSickWeather() {
        Log.i("SICK_SCORE", "Initialising SickScore");
        if (currentLocation != null) {
            RequestManager req = new RequestManager();
            req.setMethod("GET");
            req.setUri("https://mobilesvc.sickweather.com/ws/v1.1/getSickScoreInRadius.php");
            req.setParam("api_key", "YOUR_SICKWEATHER_API_KEY");
            req.setParam("lat", currentLocation.getLatitude() + "");
            req.setParam("lon", currentLocation.getLongitude() + "");
            CloudLoader loader = new CloudLoader();
            loader.execute(req);
        }
    }

    /**
     * Shown unless the user ticked the don't-show box earlier. The choice is saved only when the
     * dialog's button closes it; closing it any other way saves nothing.
     */
    private void showSHealthInfoAlert(final Context context) {
        if (!sharedPreferences.contains("SWAIVE_SHEALTH_INFO_SHOW") || sharedPreferences.getBoolean("SWAIVE_SHEALTH_INFO_SHOW", true)) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_shealth, null);
            alertBuilder.setView(dialogView);
            final AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();

            final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.chkDontShow);
            Button btnSHealthInfo = (Button) dialogView.findViewById(R.id.btnSHealthInfo);
            btnSHealthInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkBox.isChecked()) {
                        sharedPreferences.edit().putBoolean("SWAIVE_SHEALTH_INFO_SHOW", false).apply();
                    }
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Saved flag that showSHealthConnect reads on the next first launch.
     */
    public void writeSHealthStatus(boolean isConnected) {
        sharedPreferences.edit().putBoolean("SWAIVE_SHEALTH_STATUS_CONNECTED", isConnected).apply();
    }

    public void showSHealthPermissionManager() {
        if (SHealthConnect.isSHealthConnected) {
            SHealthConnect.showPermissionDialog();
        } else {
            connectToSHealth();
        }
    }

    /**
     * With a saved connected status it connects without asking; otherwise it shows a prompt whose
     * button connects.
     */
    public void showSHealthConnect() {
        if (sharedPreferences.contains("SWAIVE_SHEALTH_STATUS_CONNECTED") &&
                sharedPreferences.getBoolean("SWAIVE_SHEALTH_STATUS_CONNECTED", false)) {
            connectToSHealth();
        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_shealth_connect, null);
            alertBuilder.setView(dialogView);
            final AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();

            Button btnConnectSHealth = (Button) dialogView.findViewById(R.id.btnConnectSHealth);
            btnConnectSHealth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    connectToSHealth();
                }
            });
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and show or hide the progress UI.
     * doInBackground sends one upload for each unsynced profile of the logged-in user.
     */
    private class SyncManager extends AsyncTask<UserProfile, String, String> {

        AlertDialog.Builder alertDialog;
        private int count;
        StringBuilder sb;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(UserProfile... params) {
            int cur_user_id = sharedPreferences.getInt("LOGGED_IN_USERID", 0);
            alertDialog = new AlertDialog.Builder(SwaiveHomeActivity.this);
            count = dbManager.getUnSyncedUserProfilesCount(sharedPreferences.getInt("LOGGED_IN_USERID", 0));
            Log.d(TAG, "UnSynced Profiles Found : " + count);
            if (count > 0) {
                UserProfile[] userProfiles = dbManager.getUnSyncedUserProfiles(cur_user_id);
                for (final UserProfile profile : userProfiles) {
                    ProfileTemperature[] profileTemperatures = dbManager.getUnSyncedProfileTemperatures(cur_user_id, profile.get_id());
                    if (profileTemperatures != null) {
                        // Temperatures are written into a JSON array by hand. random_id is
                        // "<random int>_<local id>", for example "-52013_7", so each row in the
                        // response can be matched back to its local row.
                        sb = new StringBuilder();
                        sb.append("[");
                        for (int i = 0; i < profileTemperatures.length; i++) {
                            Random r = new Random();
                            int random = r.nextInt();
                            String random_number = random + "_" + profileTemperatures[i].get_id();
                            sb.append("{\"temperature\":\"" + profileTemperatures[i].get_temperature() + "\",");
                            sb.append("\"date\":" + "\"" + profileTemperatures[i].get_time_taken() + "\",");
                            sb.append("\"random_id\":" + "\"" + random_number + "\",");
                            sb.append("\"temp_image\":\"noimg\"}");

                            if (i != profileTemperatures.length - 1) {
                                sb.append(",");
                            }
                        }
                        sb.append("]");
                    } else {
                        // With no unsynced temperatures, the list text sent is empty rather than
                        // [].
                        sb = new StringBuilder();
                    }

                    // Each profile builds its own adapter and HTTP client.
                    RestAdapter restAdapter = new RestAdapter.Builder()
                            .setEndpoint(url)
                            .setClient(new OkClient(new OkHttpClient())).build();

                    CloudSyncAPI api = restAdapter.create(CloudSyncAPI.class);
                    TypedFile imageFile = null;
                    // Profile image bytes are saved to internal storage and sent as temp.jpg from
                    // the returned directory; without bytes, the image part is null.
                    if (profile.get_imgBytes() != null) {
                        String path = SwaiveUtility.saveToInternalStorage(profile.get_imgBytes(), SwaiveHomeActivity.this);
                        path += "/temp.jpg";
                        imageFile = new TypedFile("image/jpg", new File(path));
                    }
                    // This is the callback form, so Retrofit runs the request asynchronously and
                    // calls back on the main thread; doInBackground returns, and the progress bar
                    // hides, before responses arrive.
                    api.addProfile(new TypedString("" + cur_user_id),
                            new TypedString(profile.get_profileName()),
                            new TypedString(profile.get_dob()),
                            new TypedString(profile.get_updated()),
                            new TypedString(sb.toString()), imageFile, new retrofit.Callback<JsonElement>() {
                                @Override
                                public void success(JsonElement jsonElement, Response response) {
                                    String response2 = jsonElement.toString();
                                    Log.d(TAG, "Response String : " + response2);
                                    String status = JsonParser.getJsonStatus(response2);
                                    // On SUCCESS the profile is marked synced with the server's
                                    // data. Each returned temperature's local id is the text after
                                    // the underscore, so "-52013_7" marks row 7.
                                    if (status.toUpperCase().equals("SUCCESS")) {
                                        Log.d(TAG, status + " 1");
                                        UserProfile userProfile = UserProfileJSONParser.parseProfileJSON(response2);
                                        dbManager.updateUserProfileAsSynced(userProfile, profile.get_id());
                                        ArrayList<ProfileTemperature> tempList = ProfileTemperatureJSONParser.parseJSON(response2);
                                        for (ProfileTemperature temp : tempList) {
                                            int id = Integer.parseInt(temp.get_randomNumber().split("_")[1]);
                                            dbManager.updateProfileTemperatureAsSynced(temp, cur_user_id, id, profile.get_id());
                                        }
                                    } else {
                                        Log.d(TAG, status + " 2");
                                    }
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                    retrofitError.printStackTrace();
                                }
                            });
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.INVISIBLE);
            progressText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a full-screen action sheet on each call. Five rows slide up with staggered
     * animations. Never mind appears after 800 ms, and tapping it slides the rows down and
     * dismisses the sheet after 400 ms. Touches outside the sheet do not cancel it.
     */
    private void showSwaiveActionsDialog() {
        dialogSwaiveActions = new Dialog(this, android.R.style.Theme);

        Window window = dialogSwaiveActions.getWindow();

        if (Build.VERSION.SDK_INT >= 21) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.setStatusBarColor(Color.argb(255, 43, 96, 222));
        }

        dialogSwaiveActions.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSwaiveActions.setContentView(R.layout.dialog_swaive_actions);
        dialogSwaiveActions.setCanceledOnTouchOutside(false);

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
        RoundedImageView btnAddMember = (RoundedImageView) dialogSwaiveActions.findViewById(R.id.btnAddMember);
        RoundedImageView btnAddDrug = (RoundedImageView) dialogSwaiveActions.findViewById(R.id.btnAddDrug);
        RoundedImageView btnAddSymptom = (RoundedImageView) dialogSwaiveActions.findViewById(R.id.btnAddSymptom);
        RoundedImageView btnSubmitIllness = (RoundedImageView) dialogSwaiveActions.findViewById(R.id.btnSubmitIllness);
        final TextView txtNeverMind = (TextView) dialogSwaiveActions.findViewById(R.id.txtNeverMind);
        txtNeverMind.setVisibility(View.INVISIBLE);

        txtNeverMind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "On Dismiss");
                conRlAddTemp.startAnimation(AnimationUtils.loadAnimation(SwaiveHomeActivity.this, R.anim.slide_bottom_down_fast));
                conRlAddSymptom.startAnimation(AnimationUtils.loadAnimation(SwaiveHomeActivity.this, R.anim.slide_bottom_down_fast));
                conRlAddMedicine.startAnimation(AnimationUtils.loadAnimation(SwaiveHomeActivity.this, R.anim.slide_bottom_down_fast));
                conRlAddMember.startAnimation(AnimationUtils.loadAnimation(SwaiveHomeActivity.this, R.anim.slide_bottom_down_fast));
                conRlSubmitIllness.startAnimation(AnimationUtils.loadAnimation(SwaiveHomeActivity.this, R.anim.slide_bottom_down_fast));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogSwaiveActions.dismiss();
                    }
                }, 400);
            }
        });

        btnSubmitIllness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting an illness needs a refreshed fix, a network connection and a loaded
                // illness list. Each missing piece shows its own Snackbar, and the no-fix one
                // offers the location settings.
                if (isGPSSupported) {
                    refreshGPS();
                    if (currentLocation != null) {
                        Log.d(TAG, "Lat :: " + currentLocation.getLatitude() + " Lon :: " + currentLocation.getLongitude());
                    }
                } else {
                    Log.d(TAG, "GPS Services Not Supported");
                }

                if (SwaiveUtility.isOnline(SwaiveHomeActivity.this)) {
                    if (currentLocation != null) {
                        if (IllnessParser.illnessList != null) {
                            dialogSwaiveActions.dismiss();
                            startActivity(new Intent(SwaiveHomeActivity.this, SubmitIllnessActivity.class));
                        } else {
                            Snackbar.make(view, R.string.problem_sickweather, Snackbar.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(view, R.string.no_gps, Snackbar.LENGTH_SHORT)
                                .setAction("Turn ON", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        initGPSIntent();
                                    }
                                }).show();
                    }
                } else {
                    Snackbar.make(view, R.string.no_network_detected, Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        btnAddTemperature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSwaiveActions.dismiss();
                Intent addtempIntent = new Intent(SwaiveHomeActivity.this, AddTemperatureActivity.class);
                startActivity(addtempIntent);
            }
        });

        btnAddMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSwaiveActions.dismiss();
                Intent addtempIntent = new Intent(SwaiveHomeActivity.this, AddMemberActivity.class);
                startActivity(addtempIntent);
            }
        });

        // The drug button sends "MEDICINE" and the symptom button below sends "SYMPTOM". Each
        // screen decides its mode from this extra.
        btnAddDrug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSwaiveActions.dismiss();
                Intent addtempIntent = new Intent(SwaiveHomeActivity.this, DrugSymptomActivity.class);
                addtempIntent.putExtra("DRUG_SYMPTOM", "MEDICINE");
                startActivity(addtempIntent);
            }
        });

        btnAddSymptom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSwaiveActions.dismiss();
                Intent addtempIntent = new Intent(SwaiveHomeActivity.this, DrugSymptomActivity.class);
                addtempIntent.putExtra("DRUG_SYMPTOM", "SYMPTOM");
                startActivity(addtempIntent);
            }
        });

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                txtNeverMind.setVisibility(View.VISIBLE);
            }
        }, 800);

        dialogSwaiveActions.show();
    }


    /**
     * Opens the actions dialog; the View parameter is not read.
     */
    public void openSnackBar(View view) {
        showSwaiveActionsDialog();
    }

    /**
     * Offers the location settings screen; coming back from it goes through onActivityResult with
     * GPS_REQUEST.
     */
    private void showAlert(final Context context) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(R.string.swaive_thermometer);
        alertBuilder.setMessage("Swaive Thermometer needs GPS to be turned on to calculate your area's SickScore. Would you like to enable it now?");
        alertBuilder.setPositiveButton(R.string.turn_on, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initGPSIntent();
                dialog.dismiss();
            }
        });
        alertBuilder.setNegativeButton(R.string.btnCancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    private void initGPSIntent() {
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_REQUEST);
    }

    /**
     * Does nothing without an SHealth connection. Otherwise it writes the reading to SHealth and
     * stores it as the tile's latest temperature and time.
     */
    public void insertTemperature(long time, String temperature) {
        if (SHealthConnect.isSHealthConnected) {
            sHealthConnect.insertTemperature(time, temperature);
            sharedPreferences.edit().putString("SWAIVE_TILE_TEMPERATURE", temperature).apply();
            sharedPreferences.edit().putLong("SWAIVE_TILE_DATE", time).apply();
        }
    }

    /**
     * Replaces dbManager with a fresh instance, then reads the count again to update the badge.
     */
    private void refreshTempCount() {
        dbManager = new DBManager(this, null, null, SwaiveConfig.getDbVersion());
        int unassigned_count = dbManager.getUnassignedTemperatureCount();
        if (unassigned_count > 0) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.INVISIBLE);
        }
        Log.d(TAG, "US COUNT : " + unassigned_count);
        count.setText(String.valueOf(unassigned_count));
    }

    /**
     * Acts only on the graph tab: xlarge screens open GraphViewActivity when turned to portrait,
     * and other screens when turned to landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (Flags.getSELECTED_TAB().equals("graph")) {
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    goToGraphView();
                }
            } else {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    goToGraphView();
                }
            }
        }
    }

    private void goToGraphView() {
        Intent graphIntent = new Intent(this, GraphViewActivity.class);
        startActivity(graphIntent);
    }

    /**
     * Fetches the sick score off the main thread. Before the request, each open tab is told to
     * initialise its score display. Afterwards, the score and top illness ids are parsed, the
     * names are looked up locally, cached in preferences and IllnessParser, and pushed to the
     * tabs.
     */
    private class CloudLoader extends AsyncTask<RequestManager, Void, String> {
        @Override
        protected void onPreExecute() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(TemperatureActivity.temperatureActivity != null)
                    {
                        TemperatureActivity.temperatureActivity.initialiseSickScore();
                    }
                    if(GraphActivity.graphActivity != null)
                    {
                        GraphActivity.graphActivity.initialiseSickScore();
                    }
                    if(MembersActivity.membersActivity != null)
                    {
                        MembersActivity.membersActivity.initialiseSickScore();
                    }
                }
            });
        }

        @Override
        protected String doInBackground(RequestManager... params) {
            String response = null;
            // When offline or when the request fails, the result is null and onPostExecute does
            // nothing, so SICK_SCORE_INITIALISED stays false and location changes retry the fetch.
            if (SwaiveUtility.isOnline(SwaiveHomeActivity.this)) {
                try {
                    RequestManager request = params[0];
                    response = HttpManager.getWebData(request);
                    Log.d(TAG, "Response : " + response.toString());
                } catch (Exception e) {
                    Log.d(TAG, "Failed To Connect to Server!");
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(final String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (s != null) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        try {
                            String sickScore = JsonParser.getJsonData(s, "sickscore");
                            editor.putString("SWAIVE_SICK_SCORE_STRING", sickScore).apply();
                            JSONArray json = JsonParser.getJsonDataArray(s, "top_illnesses");
                            String[] illnessNames = new String[json.length()];
                            // Each illness id maps to a name from the local table. Only names
                            // other than Unknown are cached, under SWAIVE_SYMPTOM_NAME_ plus the
                            // position in the list.
                            for (int i = 0; i < json.length(); i++) {
                                illnessNames[i] = dbManager.getIllnessName(json.getInt(i));
                                if (!illnessNames[i].equals("Unknown") && illnessNames[i] != null) {
                                    editor.putString("SWAIVE_SYMPTOM_NAME_" + i, illnessNames[i]).apply();
                                }
                            }
                            IllnessParser.sickScore = sickScore;
                            IllnessParser.illnessNames = illnessNames;
                            obtainSickScore();
                            if(TemperatureActivity.temperatureActivity != null)
                            {
                            TemperatureActivity.temperatureActivity.setSickScore();
                            }
                            if(GraphActivity.graphActivity != null)
                            {
                                GraphActivity.graphActivity.setSickScore();
                            }
                            if(MembersActivity.membersActivity != null)
                            {
                                MembersActivity.membersActivity.setSickScore();
                            }

                            // From now on refreshGPS and onLocationChanged no longer fetch, and
                            // location updates are removed when GPS is enabled.
                            SICK_SCORE_INITIALISED = true;

                            if(isGPSSupported) {
                                if(isGPSEnabled){
                                    if(locationManager != null){
                                        try{
                                            locationManager.removeUpdates(SwaiveHomeActivity.this);
                                        }
                                        catch (SecurityException se) {
                                            se.printStackTrace();
                                        }
                                    }
                                }
                           }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * A connection still being set up counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager con = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = con.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    private void requestEnableBT() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_BT_ENABLE);
    }

    public void switchTab(int index) {
        mainTab.setCurrentTab(index);
    }

    public void refreshTempTab() {
        Log.d(TAG, "Refreshing Temp Tab");
        if (TemperatureActivity.temperatureActivity != null) {
            TemperatureActivity.temperatureActivity.refreshPage();
        }
    }

    /**
     * Returns true only when both the GPS and network providers are on. Otherwise the status names
     * a disabled provider; with both off, GPS_NOT_ENABLED wins because it is checked last. It also
     * updates isGPSEnabled, which CloudLoader reads.
     */
    private boolean checkGPSStats() {
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isGPSEnabled && isNetworkEnabled) {
            SWAIVE_GPS_STATUS = GPS_ALL_OK;
            return true;
        }
        else{

            if(!isNetworkEnabled){
                //Network location provider is needed
                SWAIVE_GPS_STATUS = GPS_NETWORK_NOT_ENABLED;
            }
            if(!isGPSEnabled){
                //GPS needs to be enabled
                SWAIVE_GPS_STATUS = GPS_NOT_ENABLED;
            }
        }
            return false;
    }

    /**
     * Acts only when the status is GPS_ALL_OK and a location permission is held; otherwise it
     * returns the current fix unchanged.
     */
    public Location getGPSLocation() {
            if(SWAIVE_GPS_STATUS == GPS_ALL_OK){
                if(checkGPSPermission()){
                    Location gpsLoc = null, networkLoc = null;

                    SWAIVE_GPS_STATUS = GPS_ALL_OK;

                    // Updates are requested from both providers on each call, and
                    // onLocationChanged feeds them back into refreshGPS.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_BET_UPDATES, this);
                    if (locationManager != null) {
                        networkLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    if(networkLoc != null){
                        currentLocation = networkLoc;
                    }
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_BET_UPDATES, this);
                    if (locationManager != null) {
                        gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                    // A last-known GPS fix replaces the network one when both exist.
                    if(gpsLoc != null){
                        currentLocation = gpsLoc;
                    }
                    Log.i("GPS", "Getting Location from GPS Provider - Location : " + currentLocation);
                }
            }
            return currentLocation;
    }

    /**
     * Runs only before a score has been fetched, and only with both providers on. With location
     * permission, it also needs storage permission before getting a fix and fetching. Without
     * location permission, it asks for storage if needed and then tries a fetch with whatever fix
     * is already held.
     */
    private void refreshGPS(){
        Log.d("GPS", "Refreshing GPS Service - SC_STATUS : " + SICK_SCORE_INITIALISED);
        if(!SICK_SCORE_INITIALISED){
            if(checkGPSStats()){
                if(checkGPSPermission())
                {
                    if(checkStoragePermission())
                    {
                        currentLocation = getGPSLocation();
                        if(currentLocation != null)
                        {
                            initialiseSickWeather();
                        }
                    }
                    else
                    {
                        storageRequest();
                    }
                }
                else{
                    if(!checkStoragePermission())
                    {
                        storageRequest();
                    }
                    initialiseSickWeather();
                }
            }
        }
    }

    /**
     * Called at startup and when the sick-score names are missing. With providers off it shows a
     * toast and offers the settings screen. Without permission it requests one, and the answer
     * returns through onRequestPermissionsResult. Only this path copies the fix to
     * SwaiveConfig.currentLocation.
     */
    public Location obtainGPSLocation() {
            if(checkGPSStats()){
                if(checkGPSPermission()){
                    currentLocation = getGPSLocation();
                    if(currentLocation != null)
                    {
                        SwaiveConfig.currentLocation = currentLocation;
                        initialiseSickWeather();
                    }
                }
                else{
                    requestGPSPermissions();
                }
            }
            else {
                Toast.makeText(this, R.string.no_gps, Toast.LENGTH_SHORT).show();
                showAlert(this);
            }
        return currentLocation;
    }

    private void requestGPSPermissions(){
        String[] gpsPermission = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
        ActivityCompat.requestPermissions(this, gpsPermission, GPS_REQUEST);
    }

    /**
     * Either the fine or the coarse location permission is enough.
     */
    private boolean checkGPSPermission(){

        boolean isOkay = false;
        if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            isOkay = true;
            PERMISSION_ACCESS_COARSE_LOCATION = true;
            PERMISSION_ACCESS_FINE_LOCATION = true;
        }
        return isOkay;
    }

    /**
     * True when at least one of the write and read storage permissions is granted; false only when
     * both are missing.
     */
    private boolean checkStoragePermission()
    {

       return !((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED));
    }

    private void requestStoragePermission()
    {
        String[] storagePermission = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(this, storagePermission, STORAGE_REQUEST);
    }

    /**
     * Shows the rationale once and sets the flag right away. Pressing OK clears the flag and
     * requests the permissions, so a later call can show the dialog again. Closing it any other
     * way leaves the flag set, and no further dialog appears.
     */
    private void storageRequest()
    {
        if(!storagePermission)
        {
            new AlertDialog.Builder(this)
                    .setTitle("Device Storage Access")
                    .setMessage("In rder to make the app feel as quick as possible, project needs access to the devices Storage(Photos,Medias and Files). Please press \"Allow\" on the following dialog")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            storagePermission = false;
                            requestStoragePermission();
                        }
                    })
                    .show();
            storagePermission = true;
        }
    }

    /**
     * Only GPS_REQUEST is handled; storage results are ignored. Any denied entry marks the request
     * as cancelled. An empty result array counts as granted and calls refreshGPS.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        switch(requestCode){
            case GPS_REQUEST:
                int isPermissionGranted = 1;
                for(int resultCheck : grantResults){

                    if(resultCheck == PackageManager.PERMISSION_DENIED) {
                        isPermissionGranted = 0;
                    }
                }
                if(isPermissionGranted == 1){
                    refreshGPS();
                }
                else{
                    GPS_PERMISSION_CANCELLED = true;

                }
                break;
        }
    }

    /**
     * A null fix keeps the previous one, and refreshGPS runs until a score has been fetched.
     */
    @Override
    public void onLocationChanged(Location loc) {
        if(loc != null)
        {
            currentLocation = loc;
        }
        if(!SICK_SCORE_INITIALISED){
            refreshGPS();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
            Log.d("GPS", "GPS Started!");
        } else if (status == LocationProvider.AVAILABLE) {
            Log.d("GPS", "GPS Stopped!");
        }

    }

    /**
     * onDown hides the sick-score dialog when the touch's y is greater than its x; fling and
     * scroll are only logged and reported as handled.
     */
    private class SwaiveGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            Log.d(TAG, "On Down " + e.getX() + ":" + e.getY());
            if (e.getY() > e.getX()) {
                hideSickWeatherDialog();
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d(TAG, "On Fling " + e1.getX() + ":" + e1.getY() + " " + e2.getX() + ":" + e2.getY());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.d(TAG, "On Scroll " + e1.getX() + ":" + e1.getY() + " " + e2.getX() + ":" + e2.getY());
            return true;
        }
    }

    /**
     * With a null flag, the TEMP_FORMAT preference picks the value: FF for C, 00 otherwise. The
     * flags "c" and "f" are lowercase, and any other text leaves an empty array to be written. A
     * missing service or characteristic is caught as a NullPointerException.
     */
    public void changeUnit(String flag) {
        byte[] changeTemperatureUnit = new byte[0];
        if (flag == null) {
            if (sharedPreferences.getString("TEMP_FORMAT", "F").equals("C")) {
                changeTemperatureUnit = SwaiveUtility.stringToByte("FF");
            } else {
                changeTemperatureUnit = SwaiveUtility.stringToByte("00");
            }
        } else {
            if (flag.equals("c")) {
                changeTemperatureUnit = SwaiveUtility.stringToByte("FF");
            } else if (flag.equals("f")) {
                changeTemperatureUnit = SwaiveUtility.stringToByte("00");
            }
        }

        try {
            BluetoothGattService s = mBluetoothLeService.getService(ThermometerData.HEALTH_THERMOMETER_SERVICE);
            BluetoothGattCharacteristic characteristic = s.getCharacteristic(ThermometerData.TEMPERATURE_TYPE_CHAR);
            characteristic.setValue(changeTemperatureUnit);
            mBluetoothLeService.writeCharacteristic(characteristic);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Only logs the status; BLEDataReceiver calls it on connect and on disconnect.
     */
    @Override
    public void isSwaiveConnected(boolean status) {
        Log.d(TAG, "Connection status "+status);
    }
}
