/*
 * Signs up a new account and stores the result both on the server and in the local database.
 * onCreate builds a country spinner on API 21 and later, and the selected country sets the region
 * used to format the phone field. registerUser reads the form, validates it and hands off to
 * addUser, which posts hashed credentials through CreateAccountManager and also saves a local User
 * row. The background task first fetches and stores an illness list, then sends the signup
 * request, and its result reaches onSignupResult on the UI thread. On success the returned user
 * fields and the chosen country code go into shared preferences and the app moves to the next
 * screen; otherwise the server message is toasted.
 */
package lorvetec.com.lorvetec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.DBManager.HttpManager;
import lorvetec.com.lorvetec.DBManager.RequestManager;
import lorvetec.com.lorvetec.Helpers.HashConverter;
import lorvetec.com.lorvetec.Helpers.IllnessParser;
import lorvetec.com.lorvetec.Helpers.JsonParser;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Helpers.Validator;
import lorvetec.com.lorvetec.Model.Illness;
import lorvetec.com.lorvetec.Model.User;

public class CreateAccountActivity extends Activity {

    private static final String PREF_NAME = SwaiveConfig.getPrefName();
    private static final String TAG = SwaiveConfig.getTag();
    private static final String url = SwaiveConfig.getWebserviceUrl();

    /**
     * Filled by getValues and read by validateValues and addUser, so getValues must run before
     * either of them.
     */
    private String email, password, confirmPassword, phone, name;

    private ProgressBar progressBar;
    private EditText txtEmail, txtPassword, txtName, txtConfirmPassword, txtPhone;

    SharedPreferences sharedPreferences;

    /**
     * Saved in addUser so that onSignupResult can pass the name and email as extras when it opens
     * the phone-layout screen.
     */
    private String CURRENT_USER_NAME;
    private String CURRENT_USER_EMAIL;

    DBManager dbManager;

    private Spinner spinnerCountry;
    /**
     * Maps each country's display name in the device language to its ISO two-letter code. Lookups
     * use the spinner's selected text, so the keys must match the spinner items. The map is only
     * filled on API 21 and later and stays null otherwise.
     */
    private ArrayMap<String, String> countriesList;

    /**
     * cCode holds the selected display name and countryCode its ISO code. Both stay null on
     * devices below API 21, so addUser sends a null country_code there.
     */
    private String cCode = null;
    private String countryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Force fully Portrait Mode ::
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_create_account);

        sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        progressBar = (ProgressBar) findViewById(R.id.progressSignup);
        txtName = (EditText) findViewById(R.id.txtName);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);
        txtPhone = (EditText) findViewById(R.id.txtPhone);
        progressBar.setVisibility(View.INVISIBLE);

        dbManager = new DBManager(this, null, null, SwaiveConfig.getDbVersion());

        spinnerCountry = (Spinner) findViewById(R.id.spinnerCountry);

        // The region-aware PhoneNumberFormattingTextWatcher(String) constructor needs API 21.
        // Older devices hide the spinner and use the default watcher, which formats for the device
        // locale.
        if(Build.VERSION.SDK_INT >= 21) {

            String COUNTRIES[] = Locale.getISOCountries();
            ArrayList<String> countryList = new ArrayList<>();
            countriesList = new ArrayMap<>();

            //ADD USA TO THE TOP OF THE LIST, NAMED IN THE DEVICE LANGUAGE AS THE MAP'S KEYS ARE :
            String unitedStates = new Locale("", "US").getDisplayCountry();
            // The loop below skips "US", so the United States appears only once in the list. The
            // sort then moves it, so the default selection is found with indexOf rather than by
            // position.
            countryList.add(unitedStates);
            for (String countryCode : COUNTRIES) {
                Locale locale = new Locale("", countryCode);

                if(!countryCode.equals("US")){
                    countryList.add(locale.getDisplayCountry());
                }
                // Every code, US included, goes into the map, so selecting the United States
                // resolves to "US". If two codes shared a display name, the later put would
                // replace the earlier one.
                countriesList.put(locale.getDisplayCountry(), countryCode);
            }

            //Sort the Array Alphabetically ::
            Collections.sort(countryList);

            ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, countryList);
            spinnerCountry.setAdapter(countryAdapter);

            //SET DEFAULT VALUE TO US ::
            spinnerCountry.setSelection(countryList.indexOf(unitedStates));

        }else{
            //HIDE THE COUNTRY SELECTION SPINNER
            spinnerCountry.setVisibility(View.GONE);
            txtPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }


        // Fires when the user picks a country and also for the initial selection. For example,
        // choosing the United States entry sets countryCode to "US", reformats the digits already
        // typed for that region and attaches a watcher for later typing.
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Repeats the check from onCreate because countriesList and the region-aware
                // watcher exist only on API 21 and later.
                if(Build.VERSION.SDK_INT > 20) {
                    cCode = spinnerCountry.getSelectedItem().toString().trim();
                    countryCode = countriesList.get(cCode);

                    try {
                        txtPhone.setText(PhoneNumberUtils.formatNumber(txtPhone.getText().toString(), countryCode));
                        txtPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher(countryCode));
                    } catch (Exception e) {
                        // If formatting for the chosen region throws, the phone field is cleared
                        // instead of keeping partly formatted text.
                        txtPhone.setText("");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        txtPhone.setImeOptions(EditorInfo.IME_ACTION_DONE);
        formatPhoneNumber();

    }

    /**
     * On API 21 and later, attaches a watcher for the currently selected country, which is the
     * United States right after onCreate. Below API 21 it does nothing, because onCreate already
     * attached the default watcher. Any exception clears the phone field.
     */
    private void formatPhoneNumber() {

        try {
            if(Build.VERSION.SDK_INT > 20) {
                if (spinnerCountry != null && spinnerCountry.getSelectedItem().toString() != null) {

                    cCode = spinnerCountry.getSelectedItem().toString().trim();
                    countryCode = countriesList.get(cCode);

                    Log.d("PhoneNumber", "CCode : " + countryCode);

                    txtPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher(countryCode));

                }else {
                    txtPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
                }
            }
        }catch (Exception e){
            txtPhone.setText("");
            e.printStackTrace();
        }
    }

    /**
     * Click handler for the signup button. It starts the chain getValues, then validateValues,
     * then addUser.
     */
    public void registerUser(View view){
        getValues();
    }

    public void getValues(){

        name = txtName.getText().toString();
        password = txtPassword.getText().toString();
        confirmPassword = txtConfirmPassword.getText().toString();
        email = txtEmail.getText().toString();
        phone = txtPhone.getText().toString();

        validateValues();
    }

    /**
     * Checks the email, then the name, then the password together with its confirmation, and shows
     * a toast only for the first failure. addUser runs only when all three checks pass, since
     * hasError is never changed from 0.
     */
    public void validateValues(){

        int hasError = 0;
        Validator validator = new Validator();
        if(!validator.isEmailValid(email)){
            Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_LONG).show();
        }else if(!validator.isNameValid(name)){
            Toast.makeText(this, R.string.invalid_name, Toast.LENGTH_LONG).show();
        }else if(!validator.isPasswordValid(password, confirmPassword)){
            Toast.makeText(this, R.string.invalid_password, Toast.LENGTH_LONG).show();
        }else if(hasError == 0){
            addUser();
        }
    }

    /**
     * Builds the POST to the signup endpoint. If hashing throws, the stack trace is printed and
     * the empty hash strings are sent. The request starts on the background task before the local
     * User is written, so the local row is saved whatever the server answers.
     */
    public void addUser(){
        String uname_hash = "";
        String pwd_hash = "";
        RequestManager req = new RequestManager();
        req.setMethod("POST");
        req.setUri(url + "/signup");

        try {
            uname_hash = HashConverter.hashMac(email);
            pwd_hash = HashConverter.hashMac(password);
        }catch(Exception e){
            e.printStackTrace();
        }

        req.setParam("name", name);
        req.setParam("email", email);
        req.setParam("password", pwd_hash);
        req.setParam("udid", "Android Device");
        req.setParam("signature", uname_hash);
        req.setParam("country_code", countryCode);
        // Keeps only digits and dots. For example, "(555) 123-4567" becomes "5551234567". The
        // local User at the end still stores the formatted text.
        String phoneNumber = phone.replaceAll("[^\\d.]", "");
        req.setParam("phoneno", phoneNumber);
        Log.d(TAG, "TRIMMED PHONE NUMBER : " + phoneNumber);

        CreateAccountManager caManager = new CreateAccountManager();
        caManager.execute(req);

        User user = new User();
        user.set_email(email);
        user.set_name(name);
        user.set_password(pwd_hash);
        user.set_phone_no(phone);

        CURRENT_USER_NAME = name;
        CURRENT_USER_EMAIL = email;

        // Runs right after execute returns, usually before the server has replied.
        dbManager.addUser(user);
    }

    public void goBackToMain(View view){
        Intent mainActivity = new Intent(getApplicationContext(), SwaiveMainActivity.class);
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainActivity);
        finish();
    }

    /**
     * Runs on the UI thread from onPostExecute. The status is compared to SUCCESS without regard
     * to case. An id of 0 and the placeholder strings "No Name", "No Email" and "No Number" are
     * not written to preferences.
     */
    private void onSignupResult(String result) {

        String status = JsonParser.getJsonStatus(result);
        String message = JsonParser.getJsonMessage(result);

        if (status.toUpperCase().equals("SUCCESS")) {

            User user = JsonParser.parseUser(result);

            SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (user.get_id() != 0) {
                editor.putInt("LOGGED_IN_USERID", user.get_id());
            }

            if (!user.get_name().equals("No Name")) {
                editor.putString("LOGGED_IN_USERNAME", user.get_name());
            }

            if (!user.get_email().equals("No Email")) {
                editor.putString("LOGGED_IN_USEREMAIL", user.get_email());
            }

            if (!user.get_phone_no().equals("No Number")) {
                editor.putString("LOGGED_IN_USER_PHONE", user.get_phone_no());
            }

            String countryCC = countriesList.get(cCode);
            editor.putString("LOGGED_IN_USER_COUNTRY_CODE", countryCC);

            // commit writes synchronously, so the login values are stored before the next activity
            // starts.
            editor.commit();

            Intent homeIntent;

            //IF TABLET DEVICE REDIRECT TO TAB BASED ACTIVITY :
            if(SwaiveUtility.isTablet(CreateAccountActivity.this)){
                // Tablets go to TabHomeActivity with no extras. Phones go to AddMemberActivity
                // with the name and email captured in addUser.
                homeIntent = new Intent(CreateAccountActivity.this, TabHomeActivity.class);

            } else {

                homeIntent = new Intent(CreateAccountActivity.this, AddMemberActivity.class);
                homeIntent.putExtra("LOGGED_USER_NAME", CURRENT_USER_NAME);
                homeIntent.putExtra("LOGGED_USER_EMAIL", CURRENT_USER_EMAIL);
            }

            // CLEAR_TOP together with finish keeps the signup screen off the back stack.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            finish();


        } else {
            Toast.makeText(CreateAccountActivity.this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * onPreExecute shows the progress bar, doInBackground makes two network calls in order, and
     * onPostExecute hides the bar. The illness fetch runs first; if it fails, it only logs or
     * toasts and signup still goes ahead.
     */
    private class CreateAccountManager extends AsyncTask<RequestManager, String, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(RequestManager... params) {

            // Stays null when the signup call throws. onPostExecute then shows its own network
            // message in addition to the network_error toast posted here.
            String content = null;
            RequestManager req = new RequestManager();
            req.setMethod("GET");
            req.setUri("https://mobilesvc.sickweather.com/ws/v1.1/getIllnesses.php");
            req.setParam("api_key", "YOUR_SICKWEATHER_API_KEY");

            try {
                String sickweather_res = HttpManager.getWebData(req);

                if (sickweather_res != null) {
                    List<Illness> illList = IllnessParser.parseIllnessAsArray(sickweather_res);
                    dbManager.insertIllnesses(illList);
                }else{
                    // doInBackground runs off the UI thread, so its toasts are posted through
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CreateAccountActivity.this, R.string.problem_sickweather, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }catch (Exception e){
                Log.d(TAG, "Unable to Fetch Illness History :: "+e.toString());
            }

            try {
                // params[0] is the signup request that addUser built and passed to execute.
                content = HttpManager.getWebData(params[0]);
            }catch(Exception e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CreateAccountActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                    }
                });
            }

            return content;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(s != null){
                Log.d(TAG, s);
                onSignupResult(s);
            }else{
                showMessage("Network Problem! Please check your internet connectivity.");
            }

            progressBar.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        return true;
    }

    /**
     * Posts through runOnUiThread so it can be called from any thread. When called on the UI
     * thread, as from onPostExecute, the toast is shown immediately.
     */
    private void showMessage(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CreateAccountActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
