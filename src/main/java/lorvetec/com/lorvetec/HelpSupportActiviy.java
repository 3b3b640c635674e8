/*
 * Each menu action starts its target with CLEAR_TOP and finishes this screen, so the menu does not
 * stay beneath the target. Both back paths set the shared tab index before returning home. The
 * rating action tries the installed store app first.
 */
package lorvetec.com.lorvetec;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import lorvetec.com.lorvetec.Config.Flags;

/**
 * Help and support menu leading to about, help, and store rating, with back returning to the home
 * screen's settings tab (4).
 */
public class HelpSupportActiviy extends Activity {
    private static final String TAG = HelpSupportActiviy.class.getSimpleName();
    private static final String URL_SWAIVE_RATE = "https://play.google.com/store/apps/details?id=YOUR_APP_ID";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_help_support_activiy);
    }

    public void goToAboutSwaiveActivity(View v){
        Intent aboutIntent = new Intent(this, AboutSwaiveActivity.class);
        aboutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(aboutIntent);
        finish();
    }

    public void goToHelpActivity(View v){
        Intent helpIntent = new Intent(this, HelpActivity.class);
        helpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(helpIntent);
        finish();
    }

    public void goToRatingPage(View v){
        // The store link is built from this app's own package name, which is logged at debug level
        // first.
        String appPackageName = getPackageName();
        Log.d(TAG,"Package Name : "+appPackageName);
        // fall back to the web store page when no market app is installed
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void goToMain(){
        Intent settingsIntent = new Intent(HelpSupportActiviy.this, SwaiveHomeActivity.class);
        // The tab index is set before the home activity is started.
        Flags.setTAB_INDEX(4);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Android ignores REORDER_TO_FRONT beside the CLEAR_TOP above, so CLEAR_TOP decides.
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(settingsIntent);
        finish();
    }

    public void goBack(View v){
        goToMain();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity first, and goToMain still starts the
        // home screen afterwards, so back always lands there with tab index 4.
        super.onBackPressed();
        goToMain();
    }
}
