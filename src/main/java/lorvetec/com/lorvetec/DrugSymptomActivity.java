/*
 * Collects one medicine or symptom entry with the moment it happened, and hands it to
 * AssignTemperatureActivity as a ProfileTemperature held in SwaiveConfig. The DRUG_SYMPTOM extra
 * picks the starting mode, and the two radio buttons switch isDrug and the field hint after that.
 * The date is chosen in two steps: tapping the date field opens a date picker, and its result
 * opens a time picker. The time result then calls updateDate, which writes both the display text
 * and curTime. Add checks both fields and forwards the record; Back and Cancel return to the home
 * screen at tab index 1.
 */
package lorvetec.com.lorvetec;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import lorvetec.com.lorvetec.Config.Flags;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.HttpManager;
import lorvetec.com.lorvetec.DBManager.RequestManager;
import lorvetec.com.lorvetec.Helpers.JsonParser;
import lorvetec.com.lorvetec.Model.ProfileTemperature;

public class DrugSymptomActivity extends ActionBarActivity {

    private static final String PREF_NAME   = SwaiveConfig.getPrefName();
    private Button btnGoBack, btnAdd , btnCancel;
    private RadioButton btnDrug, btnSymptom;

    private CheckBox radioIsToday;
    private TextView txtDrugSymptom, txtDrugSymptomDate;
    /**
     * curTime is the chosen moment in yyyy-MM-dd HH:mm:ss form, set only by updateDate; it is what
     * gets saved as the time taken, while the date field shows the 12-hour display form.
     */
    private String curTime,curUserEmail;
    /**
     * isDrug is 1 in medicine mode and 0 in symptom mode; Add turns it into temp_type 1 or 2.
     */
    private int isDrug = 1, curUserId;

    private SharedPreferences           sharedPreferences;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateFormat2;

    /**
     * Shared by both pickers and the "today" checkbox; checking "today" replaces it with a fresh
     * instance set to now.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Stores the picked date and then opens the time picker, so a picked date reaches the text
     * field only after a time is also chosen.
     */
    DatePickerDialog.OnDateSetListener datePickerDialog = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            getTime();
        }
    };
    /**
     * Sets only hour and minute, so the date from the previous step and the calendar's seconds are
     * kept. For example, hour 14 and minute 5 show as "2:05 PM" in the field and as "14:05:ss" in
     * curTime, where ss is the seconds left in the calendar.
     */
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            updateDate();
        }
    };

    private String currentAction = "MEDICINE";

    private class SyncManager extends AsyncTask<RequestManager, String, String> {

        @Override
        protected String doInBackground(RequestManager... params) {
            String message = "";
            try {
                String webDataString = HttpManager.getWebData(params[0]);

                String status = JsonParser.getJsonStatus(webDataString);
                message = JsonParser.getJsonMessage(webDataString);
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(DrugSymptomActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_drug_symptom);

        Intent intent                = getIntent();
        // Any value other than "MEDICINE" selects symptom mode below; the caller is expected to
        // supply this extra.
        String actionName            = intent.getStringExtra("DRUG_SYMPTOM"); // Extracting chosen action
        currentAction                = actionName;

        // Initializing SharedPreferences
        sharedPreferences = getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();


        // Defaults are 0 and the text "null" when nothing is stored for the logged-in user.
        curUserId       = sharedPreferences.getInt("LOGGED_IN_USERID", 0);
        curUserEmail    = sharedPreferences.getString("LOGGED_IN_USEREMAIL", "null");

        btnGoBack = (Button) findViewById(R.id.btnGoBack);
        txtDrugSymptom = (TextView) findViewById(R.id.txtDrugSymptom);
        txtDrugSymptomDate = (TextView) findViewById(R.id.txtDrugSymptomDate);
        btnDrug = (RadioButton) findViewById(R.id.btnDrug);
        btnSymptom = (RadioButton) findViewById(R.id.btnSymptom);
        radioIsToday = (CheckBox) findViewById(R.id.radioIsToday);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        // dateFormat is the 12-hour form shown to the user; dateFormat2 is the 24-hour form kept
        // in curTime.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm a");
        dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // OnFocus, DatePicker
        txtDrugSymptomDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    new DatePickerDialog(DrugSymptomActivity.this,
                            datePickerDialog , calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });
        // OnClick, DatePicker
        txtDrugSymptomDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(DrugSymptomActivity.this,
                        datePickerDialog , calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Hiding keyboard from the start
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtDrugSymptomDate.getWindowToken(), 0);


        // Sets the starting mode, radio selection and hint from the extra before any listener is
        // attached.
        if(currentAction.equals("MEDICINE")){
            isDrug = 1;
            btnDrug.setChecked(true);
            txtDrugSymptom.setHint("Medicine *");
        } else {
            isDrug = 0;
            btnSymptom.setChecked(true);
            txtDrugSymptom.setHint("Symptom *");
        }


        btnDrug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnDrug.isChecked()) {
                    isDrug = 1;
                    txtDrugSymptom.setHint("Medicine *");
                }
            }
        });

        // Checked-change fires on both checking and unchecking, so the isChecked guard lets only
        // the newly selected state switch to symptom mode.
        btnSymptom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (btnSymptom.isChecked()) {
                    isDrug = 0;
                    txtDrugSymptom.setHint("Symptom *");
                }
            }
        });



        // Checking resets the calendar to now and fills both the display and curTime at once, with
        // no pickers. Unchecking clears only the display text; curTime keeps its last value.
        radioIsToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    calendar = Calendar.getInstance();
                    updateDate();
                } else {
                    txtDrugSymptomDate.setText("");
                }
            }
        });


        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackToMain();
            }
        });





        btnAdd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Each field needs at least two characters; a one-character entry or an empty
                // field shows the toast instead.
                if(txtDrugSymptom.getText().toString() != null && txtDrugSymptom.getText().toString().length() > 1 && txtDrugSymptomDate.getText().toString() != null && txtDrugSymptomDate.getText().toString().length() > 1 )
                {
                    // The record has no reading, so its temperature is "0"; temp_type is 1 for
                    // medicine and 2 for symptom.
                    ProfileTemperature profTemp	= new ProfileTemperature();
                    profTemp.set_temperature("0");
                    if(isDrug == 1)
                        profTemp.set_temp_type(1);
                    else
                        profTemp.set_temp_type(2);

                    profTemp.set_syncStatus("Cloud");
                    profTemp.set_user_id(curUserId);
                    profTemp.set_profile_id(SwaiveConfig.getCUR_PROFILE_ID());

                    profTemp.set_drug_symptom(txtDrugSymptom.getText().toString());
                    profTemp.set_time_taken(curTime);

                    Intent intentAssign = new Intent(DrugSymptomActivity.this,AssignTemperatureActivity.class);
                    intentAssign.putExtra("IS_DRUG_SYMPTOM", true);
                    // The record travels through SwaiveConfig; the intent itself carries only
                    // IS_DRUG_SYMPTOM set to true.
                    SwaiveConfig.setStoredTemperature(profTemp);
                    // Android ignores FLAG_ACTIVITY_REORDER_TO_FRONT beside CLEAR_TOP, so
                    // CLEAR_TOP decides here.
                    intentAssign.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentAssign.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intentAssign);
                    // Finishing removes this screen, so Back from the next screen does not return
                    // to the filled-in form.
                    finish();
                }
                else{
                    Toast.makeText(DrugSymptomActivity.this, "Please fill in Required Fields!", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                goBackToMain();
            }
        });


    }



    /**
     * Sets the shared tab index to 1 before launching the home screen, then finishes this screen.
     */
    public void goBackToMain() {
        Intent backIntent = new Intent(DrugSymptomActivity.this, SwaiveHomeActivity.class);
        Flags.setTAB_INDEX(1);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // As above, CLEAR_TOP decides.
        backIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(backIntent);
        finish();
    }



    // Showing Time for Time Picker
    private void getTime() {
        // Seeds the picker from the calendar's current hour and minute and uses a 24-hour clock
        // (the true argument).
        new TimePickerDialog(this, timeSetListener,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true).show();
    }


    // Updating Date after choosing it from Time Picker Dialog
    private void updateDate() {
        // setting the date to your TextView
        txtDrugSymptomDate.setText(dateFormat.format(calendar.getTime()));
        curTime = dateFormat2.format(calendar.getTime());
    }




    /** Method to hide keyboard when touched outside the softkeyboard */
    @Override
    public boolean onTouchEvent (MotionEvent event)
    {
        // Touches not consumed by a child view reach this method; it hides the keyboard of
        // whichever view holds focus and returns true, so the touch is treated as handled.
        InputMethodManager imm  = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        if (focused != null)
            imm.hideSoftInputFromWindow(focused.getWindowToken(),0);
        return true;
    }




}
