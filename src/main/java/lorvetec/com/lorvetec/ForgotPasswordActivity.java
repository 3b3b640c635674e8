/*
 * Validates the typed email and checks the network, then sends a signed GET to the forgot-password
 * endpoint on a background task. It shows the server's message, or a network error, as a toast.
 * Back, by key or by button, returns to the login screen.
 */
package lorvetec.com.lorvetec;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.security.SignatureException;

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.HttpManager;
import lorvetec.com.lorvetec.DBManager.RequestManager;
import lorvetec.com.lorvetec.Helpers.HashConverter;
import lorvetec.com.lorvetec.Helpers.JsonParser;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Helpers.Validator;

/**
 * Asks the cloud to reset the password of the account with the given email, and shows its answer.
 */
public class ForgotPasswordActivity extends Activity {

    /**
     * Captured once when the class loads, so a later change to the service-address property does
     * not reach this screen.
     */
    private static final String url = SwaiveConfig.getWebserviceUrl();

    private EditText txtEmail;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_forgot_password);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void resetPassword(View view) {
        String email = txtEmail.getText().toString();
        // These checks run before any request is built: a bad email or no connection shows a toast
        // and sends nothing.
        if (!new Validator().isEmailValid(email)) {
            Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_LONG).show();
            return;
        }
        if (!SwaiveUtility.isOnline(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
            return;
        }

        RequestManager req = new RequestManager();
        req.setMethod("GET");
        req.setUri(url + "/forgotPassword");
        req.setParam("email", email);
        String signature = null;
        try {
            // The signature is the HMAC of the email alone. If signing fails, the parameter stays
            // null and is sent with an empty value.
            signature = HashConverter.hashMac(email);
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        req.setParam("signature", signature);
        new ForgotPasswordManager().execute(req);
    }

    public void goBack(View view) {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        // If a login screen is already in this task, CLEAR_TOP closes the screens above it instead
        // of stacking a new one on top.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // goBack never reads its view, so passing null works.
        goBack(null);
    }

    private class ForgotPasswordManager extends AsyncTask<RequestManager, Void, String> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(RequestManager... params) {
            return HttpManager.getWebData(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.INVISIBLE);
            // A null body from a failed request and a reply from which no message is parsed both
            // lead to the network-error toast.
            String message = result == null ? null : JsonParser.getJsonMessage(result);
            if (message == null) {
                Toast.makeText(ForgotPasswordActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ForgotPasswordActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
