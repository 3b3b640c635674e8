/*
 * Connects to the health data store, makes sure the app may write body temperature, and inserts
 * temperature records. The constructor fills static fields (store, context, activity, permission
 * key set) and starts the connection. The reply comes back through mConnectionListener, which
 * checks the permission and asks for it through mPermissionListener when it is missing. Both
 * listeners keep the static flags, SwaiveHomeActivity.isSHealthConnected and the home activity's
 * stored status in step. The static methods and insertTemperature use that shared state, so one
 * instance must be built before they are called.
 */
package lorvetec.com.lorvetec.SHealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataService;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthDeviceManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import lorvetec.com.lorvetec.Config.Flags;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.SwaiveHomeActivity;

/**
 * This Class represents the communication with SHealth SSDK
 */
public class SHealthConnect {

    public static final String APP_TAG = "SimpleHealth";

    /**
     * Static and shared by every instance; each construction replaces it, so the static methods
     * always work on the store from the latest construction.
     */
    private static HealthDataStore mStore;

    /**
     * Static and overwritten by each construction; the static dialogs and notifications build on
     * whichever context was passed last.
     */
    private static Context context;

    /**
     * Kept as a field so the OK button handler, which runs after showConnectionFailureDialog
     * returns, can still call resolve on the same error.
     */
    private HealthConnectionErrorResult mConnError;

    /**
     * Connecting is asynchronous: the result arrives later in mConnectionListener, not in this
     * constructor. If initialize or connectService throws, the exception is only printed and no
     * listener callback follows.
     */
    public SHealthConnect(Context con, Activity activity){
        context = con;
        mInstance = activity;
        Log.d(APP_TAG, "Context : "+context);
        // Replaces the static key set, so showPermissionDialog asks for whatever set the latest
        // construction built.
        mKeySet = new HashSet<>();

        // The only key requested is write access to body temperature, and insertTemperature needs
        // exactly that grant.
        mKeySet.add(new HealthPermissionManager.PermissionKey("com.samsung.health.body_temperature", HealthPermissionManager.PermissionType.WRITE));

        HealthDataService healthDataService = new HealthDataService();
        try {
            healthDataService.initialize(context);
            // Create a HealthDataStore instance and set its listener
            mStore = new HealthDataStore(context, mConnectionListener);
            // Request the connection to the health data store
            mStore.connectService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*** Listeners ****/
    private final HealthDataStore.ConnectionListener mConnectionListener = new HealthDataStore.ConnectionListener() {
        @Override
        public void onConnected() {
            Log.d(APP_TAG, "Health data service is connected.");
            // Built on the store that has just connected, so the check and the request below run
            // against a live connection.
            HealthPermissionManager pmsManager = new HealthPermissionManager(mStore);

            try {
                // Check whether the permissions that this application needs are acquired
                Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = pmsManager.isPermissionAcquired(mKeySet);

                // With a single key, any FALSE in the map means that one key is missing. The
                // request shows the consent screen, and its answer goes to mPermissionListener
                // instead of returning here.
                if (resultMap.containsValue(Boolean.FALSE)) {
                    // Request the permission for writing body temperature if it is not acquired
                    pmsManager.requestPermissions(mKeySet).setResultListener(mPermissionListener);
                } else {
                    // Permissions already granted: mark SHealth as connected
                    isPermissionAcquired = true;
                    SHealthConnect.isSHealthConnected = true;
                    SwaiveHomeActivity.isSHealthConnected = true;
                    // Sends the connected value (true here) to the home activity, which is how it
                    // learns the status.
                    setPermissionAcquired(SHealthConnect.isSHealthConnected);
                    // The "connected" notification appears only once; clearing the flag keeps
                    // later connections silent.
                    if(Flags.isFirstLaunch()){
                        SwaiveUtility.showNotification(context,"SHealth Connected!");
                        Flags.setIsFirstLaunch(false);
                    }
                }
            } catch (Exception e) {
                // If the check or the request fails, the error is only logged and the connection
                // flags keep their earlier values.
                Log.e(APP_TAG, e.getClass().getName() + " - " + e.getMessage());
                Log.e(APP_TAG, "Permission setting fails.");
            }
        }

        @Override
        public void onConnectionFailed(HealthConnectionErrorResult error) {
            Log.d(APP_TAG, "Health data service is not available.");
            // The dialog is shown before the flags are cleared; showConnectionFailureDialog itself
            // only displays it on first launch.
            showConnectionFailureDialog(error);
            SwaiveHomeActivity.isSHealthConnected = false;
            SHealthConnect.isSHealthConnected = false;
            setPermissionAcquired(SHealthConnect.isSHealthConnected);
        }

        @Override
        public void onDisconnected() {
            Log.d(APP_TAG, "Health data service is disconnected.");
            SwaiveHomeActivity.isSHealthConnected = false;
            SHealthConnect.isSHealthConnected = false;
            setPermissionAcquired(SHealthConnect.isSHealthConnected);
        }
    };

    /**
     * Static, so the request made on connection and the one from showPermissionDialog both end up
     * here.
     */
    private static final HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> mPermissionListener =
            new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {

                @Override
                public void onResult(HealthPermissionManager.PermissionResult result) {
                    Log.d(APP_TAG, "Permission callback is received.");
                    Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = result.getResultMap();

                    if (resultMap.containsValue(Boolean.FALSE)) {
                        // Notify that the user's consent is required for writing body temperature data
                        showPermissionAlarmDialog();
                        // On denial only isPermissionAcquired is cleared; isSHealthConnected and
                        // the home activity status are left as they were.
                        isPermissionAcquired = false;
                    } else {
                        // Permissions granted: mark SHealth as connected
                        isPermissionAcquired = true;
                        SHealthConnect.isSHealthConnected = true;
                        SwaiveHomeActivity.isSHealthConnected = true;
                        setPermissionAcquired(SHealthConnect.isSHealthConnected);
                        if(Flags.isFirstLaunch()){
                            SwaiveUtility.showNotification(context,"SHealth Connected!");
                            Flags.setIsFirstLaunch(false);
                        }
                    }
                }
            };

    /**
     * Public and static, so every insert shares it; it only logs the result status through
     * showStatus.
     */
    public static final HealthResultHolder.ResultListener<HealthResultHolder.BaseResult> mResultListener =
            new HealthResultHolder.ResultListener<HealthResultHolder.BaseResult>() {

                @Override
                public void onResult(HealthResultHolder.BaseResult baseResult) {
                    Log.d(APP_TAG, "Result  : "+baseResult.getStatus());
                    showStatus(baseResult.getStatus());
                }
            };

    /*******Listener ends**/

    public static boolean isSHealthConnected = false;
    /**
     * Set only when permission is checked or granted; onDisconnected and onConnectionFailed leave
     * it unchanged.
     */
    public static boolean isPermissionAcquired = false;

    /**
     * Asks again for the same key set on the static store, so it needs an earlier construction;
     * the answer goes to mPermissionListener.
     */
    public static void showPermissionDialog() {
        final HealthPermissionManager pmsManager = new HealthPermissionManager(mStore);
        pmsManager.requestPermissions(mKeySet).setResultListener(mPermissionListener);

    }

    /**
     * The parameter hides the static field of the same name; every caller passes
     * isSHealthConnected. Nothing is written when the home activity reference is null.
     */
    private static void setPermissionAcquired(boolean isPermissionAcquired){
        if(SwaiveHomeActivity.swaiveHomeActivity!=null) {
            SwaiveHomeActivity.swaiveHomeActivity.writeSHealthStatus(isPermissionAcquired);
        }
    }

    private static void showPermissionAlarmDialog() {
        // The dialog is shown only while the activity from the constructor is still running.
        if(!mInstance.isFinishing()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle("Notice");
            alert.setMessage("All permissions should be acquired to Sync temperature with SHealth!");
            alert.setPositiveButton("OK", null);
            alert.show();
        }
    }

    /**
     * The activity given to the constructor; it is used for the finishing check and as the
     * activity passed to resolve().
     */
    private static Activity mInstance = null;
    private static Set<HealthPermissionManager.PermissionKey> mKeySet;

    /**
     * Turns the insert status code into a log message. For example, 1 logs the success text, while
     * a code with no case, such as 3, keeps the default error text.
     */
    private static void showStatus(int errorCode) {
        String message = "Error in Inserting Temperature with SHealth!";
        switch (errorCode) {
            case 0:
                message = "Status Unknown";
                break;
            case 1:
                message = "Body Temperature Successfully Synced with SHealth!";
                break;
            case 2:
                message = "Cancelled";
                break;
            case 4:
                message = "Failed to Sync Body Temperature with SHealth";
                break;
            case 8:
                message = "Invalid Input Data";
                break;
            case 16:
                message = "SHealth App runing out of space";
                break;
            default:
                break;
        }
        Log.d(APP_TAG, message);
    }

    public static void disconnectService() {
        mStore.disconnectService();
    }


    /**
     * The install message is the default. A code-specific message replaces it only when the error
     * has a resolution. For example, code 4 with a resolution gives "Please upgrade S-Health", and
     * without one it stays the install message.
     */
    private void showConnectionFailureDialog(HealthConnectionErrorResult error) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        mConnError = error;
        String message = "Please install S-Health to sync your body temperatures";

        if (mConnError.hasResolution()) {
            switch (error.getErrorCode()) {
                case 2:
                    message = "Please install S-Health to sync your body temperatures";
                    break;
                case 4:
                    message = "Please upgrade S-Health";
                    break;
                case 6:
                    message = "Please enable S-Health";
                    break;
                case 9:
                    message = "Please agree with S-Health policy";
                    break;
                default:
                    message = "Please make S-Health available";
                    break;
            }
        }

        alert.setMessage(message);
        alert.setTitle("SHealth not available!");

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (mConnError.hasResolution()) {
                    // Hands the resolution to the stored activity.
                    mConnError.resolve(mInstance);
                }

            }
        });

        // Cancel is offered only when OK can do something; otherwise OK just closes the dialog.
        if (error.hasResolution()) {
            alert.setNegativeButton("Cancel", null);
        }

        // After the first launch the dialog is still built but never shown, so later failures only
        // change the flags.
        if(Flags.isFirstLaunch()) {
            alert.show();
        }
    }

    public void insertTemperature(long timeDate, String data) {
        // The offset comes from the default time zone at that instant, so daylight saving is taken
        // into account; for example, a zone at UTC+5:30 gives 19800000 ms.
        long offset = TimeZone.getDefault().getOffset(timeDate);

        HealthDataResolver resolver = new HealthDataResolver(mStore, null);

        HealthData healthData = new HealthData();

        // The temperature is stored exactly as the string passed in, with no parsing or range
        // check.
        healthData.putString("temperature",data);
        // Set start time of the body Temperature
        healthData.putLong("start_time",timeDate);
        healthData.putLong("time_offset",offset);

        HealthDataResolver.InsertRequest request = new HealthDataResolver.InsertRequest.Builder()
                .setDataType("com.samsung.health.body_temperature")
                .build();
        try {
            // The local device UUID is set as the record's source. If this or the insert throws,
            // the error is only logged and nothing is inserted.
            HealthDeviceManager deviceManager = new HealthDeviceManager(mStore);
            String uuid = deviceManager.getLocalDevice().getUuid();
            healthData.setSourceDevice(uuid);
            request.addHealthData(healthData);
            // The insert is asynchronous; its status reaches mResultListener, which logs it
            // through showStatus.
            resolver.insert(request).setResultListener(mResultListener);
        }catch(Exception e){
            Log.d(APP_TAG, "Error : "+e);
        }
    }
}
