/*
 * Shows a portrait-locked help page whose button opens the contact web page in a browser. Both the
 * on-screen back button and system back lead to the help and support menu with CLEAR_TOP, and this
 * screen finishes.
 */
package lorvetec.com.lorvetec;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import lorvetec.com.lorvetec.Config.Flags;

public class HelpActivity extends Activity {
    private static final String URL_SWAIVE_CONTACT = "http://www.vendor-site.example/contact-us/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_help);
    }
    public void goToContactUs(View v){
        // The link opens in whichever app handles web links, and this screen stays underneath it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_SWAIVE_CONTACT));
        startActivity(browserIntent);
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen and then opens the help and support screen with tab index 4
        // set.
        super.onBackPressed();
        Intent settingsIntent = new Intent(HelpActivity.this, HelpSupportActiviy.class);
        Flags.setTAB_INDEX(4);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(settingsIntent);
        finish();
    }

    /**
     * Unlike onBackPressed, this path leaves the shared tab index unchanged.
     */
    private void goToHelpSupport(){
        Intent intent = new Intent(this, HelpSupportActiviy.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void goBack(View v){
        goToHelpSupport();
    }

}
