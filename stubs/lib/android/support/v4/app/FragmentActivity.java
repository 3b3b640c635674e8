/*
 * Stand-in for the Android support library's FragmentActivity: an Activity whose support
 * FragmentManager wraps the platform one.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
