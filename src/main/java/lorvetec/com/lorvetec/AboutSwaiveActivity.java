package lorvetec.com.lorvetec;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import lorvetec.com.lorvetec.Config.Flags;

public class AboutSwaiveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_about_swaive);

    }

    // When the device's physical back button is pressed
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent settingsIntent = new Intent(this,HelpSupportActiviy.class);
        // Tab index 4 (settings) is set before the help screen starts. The goBack path leaves it unchanged.
        Flags.setTAB_INDEX(4);
        // CLEAR_TOP brings back an existing help screen in the task and drops the activities above
        // it.
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(settingsIntent);
        finish();
    }

    private void goToHelpSupport(){

        Intent intent= new Intent(this,HelpSupportActiviy.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void goBack(View v)
    {
        goToHelpSupport();
    }
}
