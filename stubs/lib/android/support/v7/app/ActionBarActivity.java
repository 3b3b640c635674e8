/*
 * Stand-in for the Android support library's ActionBarActivity: the app uses none of its own
 * members, so it is a FragmentActivity.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
