/*
 * Stand-in for the Android support library's Fragment (not served by any registry in the form the
 * app calls). It is the platform Fragment, so <fragment> tags and the platform FragmentManager
 * create and find it.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
