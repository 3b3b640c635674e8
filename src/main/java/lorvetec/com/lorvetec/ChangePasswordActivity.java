/*
 * Lets the logged-in user change their password against the web service. The user id is read from
 * shared preferences at creation, and the new password pair goes through Validator. The old and
 * new passwords and the user id are passed through HashConverter.hashMac, and the result is posted
 * to changeMyPassword by an AsyncTask. The server's message is shown as a toast, and only a
 * SUCCESS status moves on to the home screen. Back navigation returns to CloudSettingsActivity.
 */
package lorvetec.com.lorvetec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.security.SignatureException;

import lorvetec.com.lorvetec.Config.Flags;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.HttpManager;
import lorvetec.com.lorvetec.DBManager.RequestManager;
import lorvetec.com.lorvetec.Helpers.HashConverter;
import lorvetec.com.lorvetec.Helpers.JsonParser;
import lorvetec.com.lorvetec.Helpers.Validator;

public class ChangePasswordActivity extends Activity {

    Validator validator;

    private String TAG = SwaiveConfig.getTag();
    private String PREF_NAME = SwaiveConfig.getPrefName();

    public static final String url = SwaiveConfig.getWebserviceUrl();

    /**
     * Defaults to 0 when no LOGGED_IN_USERID is stored, and that value is still sent as the user
     * id.
     */
    private int CUR_USER_ID;

    private EditText txtOldPassword,txtNewPassword,txtNewPasswordRetype;
    private ProgressBar mProgressBar;
    private SharedPreferences sharedPreferences;

    /**
     * Hold the hashed old and new passwords built in changePassword; the retype value is only
     * passed to the validator.
     */
    private String old_pwd,new_pwd,new_pwd_retype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_change_password);

        validator = new Validator();

        txtOldPassword = (EditText) findViewById(R.id.txtOldPassword);
        txtNewPassword = (EditText) findViewById(R.id.txtNewPassword);
        txtNewPasswordRetype = (EditText)findViewById(R.id.txtNewPasswordRetype);

        mProgressBar = (ProgressBar)findViewById(R.id.progressBar4);

        // Stays hidden until ChangePasswordManager starts a request.
        mProgressBar.setVisibility(View.INVISIBLE);

        sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit();

        CUR_USER_ID = sharedPreferences.getInt("LOGGED_IN_USERID", 0);
    }

    /**
     * CLEAR_TOP with REORDER_TO_FRONT brings an existing account screen forward instead of
     * stacking a new one, and finish() removes this screen.
     */
    private void goToAccount(){
        Intent accountIntent = new Intent(this,CloudSettingsActivity.class);
        accountIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        accountIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(accountIntent);
        finish();
    }

    public void goBack(View v){
        goToAccount();
    }

    @Override
    public void onBackPressed() {
        goToAccount();

        super.onBackPressed();
    }

    /**
     * Click handler: when the validator rejects the new password and its retype, nothing is sent;
     * the old password is not checked locally.
     */
    public void changePassword(View v){
        if(!validator.isPasswordValid(txtNewPassword.getText().toString(),txtNewPasswordRetype.getText().toString())){
            return;
        }

        RequestManager req = new RequestManager();
        req.setMethod("POST");
        req.setUri(url+"/changeMyPassword");

        // Sent as a decimal string, for example user id 42 becomes "42".
        req.setParam("userid",""+CUR_USER_ID);

        try {
            old_pwd = HashConverter.hashMac(txtOldPassword.getText().toString());
            new_pwd = HashConverter.hashMac(txtNewPassword.getText().toString());
        } catch (SignatureException e) {
            e.printStackTrace();
        }

        req.setParam("old_password",old_pwd);
        req.setParam("new_password",new_pwd);

        String signature = "";
        String uid = ""+CUR_USER_ID;

        // The signature is hashMac of that same user id string; if hashing throws it stays empty
        // and is still sent.
        try {
            signature = HashConverter.hashMac(uid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        req.setParam("signature",signature);

        // A new task is created on each tap because an AsyncTask instance can be executed only
        // once.
        ChangePasswordManager manger = new ChangePasswordManager();
        manger.execute(req);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        return true;
    }


    private void goToMain(){
        Intent homeIntent = new Intent(this,SwaiveHomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The shared tab index is set before startActivity, so it is already in place when the
        // home screen is brought forward.
        Flags.setTAB_INDEX(4);
        startActivity(homeIntent);
        finish();
    }

    /**
     * Runs the HTTP request off the main thread and updates the progress bar and toasts on the
     * main thread before and after.
     */
    private class ChangePasswordManager extends AsyncTask<RequestManager,String,String> {



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mProgressBar.setVisibility(View.INVISIBLE);

            // A non-null body always toasts the server message; the status compare ignores case,
            // so "success" or "Success" also opens the home screen, while any other status stays
            // here.
            if(s != null ){
                String status = JsonParser.getJsonStatus(s);
                Toast.makeText(ChangePasswordActivity.this, JsonParser.getJsonMessage(s), Toast.LENGTH_LONG).show();
                if(status.toUpperCase().equals("SUCCESS"))
                    goToMain();
            }else{
                Toast.makeText(ChangePasswordActivity.this, "Connection Failed. Please Try Again", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected String doInBackground(RequestManager... params) {

            String content = null;
            // When getWebData throws, content stays null, so the user sees the network error toast
            // and then the "Connection Failed" toast from onPostExecute.
            try {
                content = HttpManager.getWebData(params[0]);
            } catch (Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChangePasswordActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                    }
                });
            }
            Log.d(TAG, "Change Password : " + content);

            return content;
        }
    }
}
