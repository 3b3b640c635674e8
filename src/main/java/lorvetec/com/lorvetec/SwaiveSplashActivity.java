package lorvetec.com.lorvetec;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;

/**
 * The launcher. A user who logged in with "Remember me" goes straight to the home screen (the
 * tablet home on a tablet), with the S Health tile's request passed on; everyone else goes to the
 * welcome screen.
 */
public class SwaiveSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = getSharedPreferences(SwaiveConfig.getPrefName(), MODE_PRIVATE);
        Intent nextIntent;
        // Needs both the remember flag and a stored user id; if either is missing, the user goes
        // to the welcome screen.
        if (sharedPreferences.getInt("IS_REMEMBER", 0) == 1 && sharedPreferences.contains("LOGGED_IN_USERID")) {
            nextIntent = new Intent(this, SwaiveUtility.isTablet(this) ? TabHomeActivity.class : SwaiveHomeActivity.class);
            // Only the home screens receive the S Health request; the welcome path drops it.
            String launchFromSHealth = getIntent().getStringExtra("launch_from_shealth");
            if (launchFromSHealth != null) {
                nextIntent.putExtra("launch_from_shealth", launchFromSHealth);
            }
        } else {
            nextIntent = new Intent(this, SwaiveMainActivity.class);
        }
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(nextIntent);
        // The splash finishes so that Back never returns to it.
        finish();
    }
}
