/*
 * Welcome screen with two buttons. Each button starts its screen and finishes this one, so Back
 * from login or account creation does not come back here.
 */
package lorvetec.com.lorvetec;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

/**
 * The welcome screen: log in to an account or create one.
 */
public class SwaiveMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_swaive_main);
    }

    public void goToLogin(View view) {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP removes any screens above an existing login screen in the task.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
    }

    public void goToCreateAccount(View view) {
        Intent createAccountIntent = new Intent(this, CreateAccountActivity.class);
        createAccountIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(createAccountIntent);
        finish();
    }
}
