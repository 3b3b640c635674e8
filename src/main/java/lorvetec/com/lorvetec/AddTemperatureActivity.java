/*
 * Lets a logged-in user pick a body temperature on a seek bar, shows it in the chosen unit with a
 * colour-coded status, and stores it as an unassigned reading. The slider position maps to a
 * Fahrenheit value kept in curSeek, and Celsius is applied only to the label. Saving stamps the
 * reading with the current time and hands it to a background task. That task inserts the reading
 * and records its new row id and value in Flags, and only then is the assignment screen opened,
 * which reads those Flags to attach the reading to a family member.
 */
package lorvetec.com.lorvetec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import lorvetec.com.lorvetec.Config.Flags;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.Temperature;
import lorvetec.com.lorvetec.View.CanvasView;

public class AddTemperatureActivity extends ActionBarActivity {

    private CanvasView view2;
    private TextView lblTempValue;
    private TextView lblTempDegree;
    private TextView lblTempStatus;

    private Paint mPaint;
    /**
     * Selected temperature, always in Fahrenheit, from 93.0 to 105.0 because slider progress
     * 0..120 is scaled by 0.1 and offset by minSeek.
     */
    private float curSeek;
    /**
     * Slider range in Fahrenheit: minSeek is the value for progress 0, and maxSeek matches
     * progress 120 (93.0 + 120 × 0.1).
     */
    private float minSeek = 93.0f;
    private float maxSeek = 105.0f;
    private DateFormat formatter;
    private DBManager dbManager;
    private int curUserId;
    private ProgressBar tempProgress;
    private SharedPreferences sharedPreferences;
    private String TAG = SwaiveConfig.getTag();
    private String PREF_NAME = SwaiveConfig.getPrefName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.canvas_add_temperature);

        // Get Shared Preference
        sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Without a stored user id there is nobody to attach the reading to, so the user is sent
        // back to the main screen with a prompt to log in or sign up.
        if (!sharedPreferences.contains("LOGGED_IN_USERID")) {
            Toast.makeText(this, R.string.login_signup_to_add, Toast.LENGTH_SHORT).show();
            goToMain();
        }

        CanvasView canvasView = new CanvasView(this);
        view2 = (CanvasView) findViewById(R.id.canvasView);



        final SeekBar seekbar = (SeekBar) findViewById(R.id.seekBar);

        //hide progress bar
        tempProgress = (ProgressBar) findViewById(R.id.progressAddTemp);
        tempProgress.setVisibility(View.INVISIBLE);

        //initialize requirements
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        lblTempStatus = (TextView) findViewById(R.id.lblTempStatus);
        lblTempValue = (TextView) findViewById(R.id.lblTempValue);
        lblTempDegree = (TextView) findViewById(R.id.lblTempDegree);

        // Display unit preference, "F" by default; only "C" changes what is shown.
        String degree = sharedPreferences.getString("TEMP_FORMAT", "F");
        lblTempDegree.setText("°"+degree);


        // Default reading 98.6 °F equals progress 56 (93.0 + 56 × 0.1). It is set by hand because
        // the listener is attached after setProgress, so it does not fire for that call.
        curSeek = 98.6f;
        view2.setDistance(curSeek);
        lblTempValue.setText(String.valueOf(curSeek));

        // Green matches the normal band that 98.6 falls into.
        lblTempValue.setTextColor(Color.argb(255, 0, 175, 8));
        lblTempStatus.setTextColor(Color.argb(255, 0, 175, 8));
        lblTempDegree.setTextColor(Color.argb(255, 0, 175, 8));

        // Shows the Celsius equivalent of the default, while curSeek itself stays in Fahrenheit.
        if (degree.equals("C")) {
            lblTempValue.setText(String.valueOf("37.0"));
        }

        // 0 if the key is missing.
        curUserId = sharedPreferences.getInt("LOGGED_IN_USERID", 0);
        dbManager = new DBManager(this,null,null,SwaiveConfig.getDbVersion());



        // 120 steps of 0.1 °F span minSeek to maxSeek.
        seekbar.setMax(120);
        seekbar.setProgress(56);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress to Fahrenheit; for example, progress 74 gives 93.0 + 7.4 = 100.4, the
                // top of the normal band.
                curSeek = minSeek + progress*0.1f;
                view2.setDistance(curSeek);


                Float temp = curSeek;
                // The unit is re-read on every change so the label follows the preference, while
                // the bands below always test the Fahrenheit value.
                if(sharedPreferences.getString("TEMP_FORMAT","F").equals("C"))
                {
                    temp = SwaiveUtility.getCelsius(curSeek);
                }
                lblTempValue.setText(String.valueOf(temp));

                // Bands in °F are 93.0–94.9 very low (red), 95.0–97.4 low (orange), 97.5–100.4
                // normal (green), 100.5–102.9 high (orange) and 103.0–105.0 very high (red). Each
                // status text and its three label colours change together.
                if (curSeek <= maxSeek) {
                    if(curSeek <= 94.9f && curSeek >= 93.0f) {
                        lblTempStatus.setText(R.string.very_low);
                        lblTempValue.setTextColor(Color.argb(255, 179, 12, 46));
                        lblTempStatus.setTextColor(Color.argb(255, 179, 12, 46));
                        lblTempDegree.setTextColor(Color.argb(255, 179, 12, 46));

                    }

                    if(curSeek <= 97.4f && curSeek >= 95.0f) {
                        lblTempStatus.setText(R.string.low);
                        lblTempValue.setTextColor(Color.argb(255, 235, 112, 9));
                        lblTempStatus.setTextColor(Color.argb(255, 235, 112, 9));
                        lblTempDegree.setTextColor(Color.argb(255, 235, 112, 9));

                    }

                    if(curSeek <= 100.4f && curSeek >= 97.5f) {
                        lblTempStatus.setText(R.string.normal);
                        lblTempValue.setTextColor(Color.argb(255, 0, 175, 8));
                        lblTempStatus.setTextColor(Color.argb(255, 0, 175, 8));
                        lblTempDegree.setTextColor(Color.argb(255, 0, 175, 8));

                    }

                    if(curSeek <= 102.9f && curSeek >= 100.5f) {
                        lblTempStatus.setText(R.string.high);
                        lblTempValue.setTextColor(Color.argb(255, 235, 112, 9));
                        lblTempStatus.setTextColor(Color.argb(255, 235, 112, 9));
                        lblTempDegree.setTextColor(Color.argb(255, 235, 112, 9));

                    }

                    if(curSeek <= 105.0f && curSeek >= 103.0f) {
                        lblTempStatus.setText(R.string.very_high);
                        lblTempValue.setTextColor(Color.argb(255, 179, 12, 46));
                        lblTempStatus.setTextColor(Color.argb(255, 179, 12, 46));
                        lblTempDegree.setTextColor(Color.argb(255, 179, 12, 46));

                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void goBack(View view) {
        goToHome();
    }

    /**
     * CLEAR_TOP with REORDER_TO_FRONT brings an existing home activity forward instead of stacking
     * a new one, and this screen is finished.
     */
    private void goToHome() {
        Intent homeIntent = new Intent(this, SwaiveHomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(homeIntent);
        finish();
    }

    private void goToMain() {
        Intent homeIntent = new Intent(this, SwaiveMainActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(homeIntent);
        finish();
    }

    /**
     * Only CLEAR_TOP is set here, and this screen finishes so it leaves the back stack.
     */
    private void goToAssignActivity() {
        Intent homeIntent = new Intent(this, AssignTemperatureActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
    }

    /**
     * Stores the Fahrenheit value as text, whatever unit is displayed, with a local yyyy-MM-dd
     * HH:mm:ss timestamp. The database insert runs off the UI thread.
     */
    public void saveTemperature(View view) {

        Calendar cal = Calendar.getInstance();
        String date = formatter.format(cal.getTime());

        Temperature temperature = new Temperature();
        temperature.set_temp_taken(date);
        temperature.set_temperature(""+curSeek);

        AddTemperatureManager manager = new AddTemperatureManager();
        manager.execute(temperature);
    }

    /**
     * onPostExecute runs on the UI thread after doInBackground returns, so the Flags are already
     * set when AssignTemperatureActivity starts.
     */
    private class AddTemperatureManager extends AsyncTask<Temperature, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Temperature... params) {
            long inserted_id = dbManager.addUnassignedTemperature(params[0]);
            // The row id and value are shared through Flags so the assignment screen can delete
            // this unassigned row and copy its temperature; the long id is narrowed to int.
            Flags.setCURRENT_UNASSIGNED_TEMP_ID((int) (inserted_id));
            Flags.setCURRENT_UNASSIGNED_TEMPERATURE(params[0].get_temperature());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            goToAssignActivity();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "AddTemperatureActivity Destroyed");
        super.onDestroy();
    }
}
