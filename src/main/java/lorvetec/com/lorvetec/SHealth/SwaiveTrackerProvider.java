package lorvetec.com.lorvetec.SHealth;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.shealth.Shealth;

import lorvetec.com.lorvetec.Config.SwaiveConfig;

/**
 * This class inherits Application class so that SHealth gets initialised
 * in onCreate() which gets called automatically.
 */
public class SwaiveTrackerProvider extends Application {
    private static final String TAG = "SwaiveTracker";
    private Context context;

    /**
     * Runs once per process before any component starts, so the S Health tracker is ready before
     * SwaiveTracker is used.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context =this;

        // Create for SHealth instance for Initialization process.
        Shealth shealth = new Shealth();
        try {
            shealth.initialize(context);
            // The flag is set only when initialize returns normally; the generic catch leaves it
            // at its earlier value.
            SwaiveConfig.isSHealthInitialised = true;
        } catch (SsdkUnsupportedException e) {
            SwaiveConfig.isSHealthInitialised = false;
            // Error handling
            int errType = e.getType();

            // The error type is only logged; no retry is attempted.
            Log.d(TAG,"Samsung Digital Health Initialization failed. Error type : "+errType);
        } catch (Exception e) {
            Log.d(TAG,"SHealth Initialisation failed!");
        }
    }
}
