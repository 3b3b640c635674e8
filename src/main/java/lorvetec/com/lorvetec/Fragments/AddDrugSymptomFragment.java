/*
 * Collects one medicine or symptom entry and the time it happened, then hands it to a
 * member-assignment screen through the host activity. The two radio buttons set the shared isMed
 * flag and the hint on the name field. Tapping or focusing the date field opens a date dialog and
 * then a time dialog, both of which edit the shared calendar. updateDate then turns that calendar
 * into the visible text and the ISO string in chosenTime. The Add button checks the two text
 * fields and packs the values into arguments for an AssignMemberFragment, which the host receives
 * through OnAddDrugSymptomListener.
 */
package lorvetec.com.lorvetec.Fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.R;

public class AddDrugSymptomFragment extends Fragment implements View.OnFocusChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String ARG_CUR_USER_ID = "CUR_USER_ID";
    private static final String ARG_CUR_USER_NAME = "CUR_USER_NAME";
    private static final String ARG_IS_DRUG = "IS_MED";

    private static final String ARG_IS_DRUG_SYMPTOM = "IS_DRUG_SYMPTOM";

    private TextView txtDrugSymptom;
    private TextView txtDrugSymptomDate;

    /**
     * Shared by both picker dialogs and the today checkbox; each of these paths replaces it with
     * the current moment before changing any fields.
     */
    private Calendar calendar = Calendar.getInstance();

    private int CUR_USER_ID;
    private String CUR_USER_NAME;
    private boolean IS_DRUG_SYMPTOM;
    private boolean isMed;

    /**
     * ISO form of the last time written by updateDate; it stays null until a date is picked or the
     * today box is checked, and it keeps its value when the box is unchecked.
     */
    private String chosenTime;

    private OnAddDrugSymptomListener mListener;

    public AddDrugSymptomFragment() {
    }

    public static AddDrugSymptomFragment newInstance(int user_id, String user_name) {
        AddDrugSymptomFragment fragment = new AddDrugSymptomFragment();
        Bundle args = new Bundle();

        args.putString(ARG_CUR_USER_NAME, user_name);
        args.putInt(ARG_CUR_USER_ID, user_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            CUR_USER_ID = getArguments().getInt(ARG_CUR_USER_ID);
            CUR_USER_NAME = getArguments().getString(ARG_CUR_USER_NAME);
            IS_DRUG_SYMPTOM = getArguments().getBoolean(ARG_IS_DRUG_SYMPTOM);
            // newInstance never puts this key or ARG_IS_DRUG_SYMPTOM, so on that path getBoolean
            // returns false for both and the form opens in symptom mode.
            isMed = getArguments().getBoolean(ARG_IS_DRUG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_add_drug_symptom, container, false);

        RadioButton btnDrug = (RadioButton) v.findViewById(R.id.btnDrug);

        // Both radio listeners act only on the button that becomes checked, so the unchecking
        // event from the other button changes nothing.
        btnDrug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isMed = true;
                    txtDrugSymptom.setHint("Medicine *");
                }
            }
        });

        RadioButton btnSymptom = (RadioButton) v.findViewById(R.id.btnSymptom);
        btnSymptom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isMed = false;
                    txtDrugSymptom.setHint("Symptom *");
                }

            }
        });

        CheckBox radioIsToday = (CheckBox) v.findViewById(R.id.radioIsToday);
        radioIsToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking stamps the current moment. Unchecking clears only the visible text, and
                // that is enough to block Add because addDrugSymptom tests the text, not
                // chosenTime.
                if (isChecked) {
                    calendar = Calendar.getInstance();
                    updateDate();
                } else {
                    txtDrugSymptomDate.setText("");
                }
            }
        });

        Button btnAdd = (Button) v.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(this);


        Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        txtDrugSymptom = (TextView) v.findViewById(R.id.txtDrugSymptom);


        txtDrugSymptomDate = (TextView) v.findViewById(R.id.txtDrugSymptomDate);
        // Both a click and gaining focus start the date-then-time sequence.
        txtDrugSymptomDate.setOnClickListener(this);
        txtDrugSymptomDate.setOnFocusChangeListener(this);

        // Runs after txtDrugSymptom is looked up because setChecked can fire the radio listeners,
        // which call setHint on that field; the explicit setHint covers the case where the button
        // is already checked and no change event fires.
        if(isMed) {
            btnDrug.setChecked(true);
            txtDrugSymptom.setHint("Medicine *");

        }else {
            btnSymptom.setChecked(true);
            txtDrugSymptom.setHint("Symptom *");

        }

        // Asks the input method to hide the soft keyboard for this window so the form opens
        // without it.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtDrugSymptomDate.getWindowToken(), 0);

        return v;
    }


    /**
     * Seeded from the calendar's current hour and minute in 24-hour mode; its listener finishes
     * the sequence that the date dialog starts.
     */
    private void getTime() {
        new TimePickerDialog(getActivity(), timePickerListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();

    }

    /**
     * Formats the same calendar twice: once for display as month/day/year with 12-hour time, so
     * 14:30 shows as 2:30 PM, and once as an ISO string for the next screen.
     */
    private void updateDate() {
        txtDrugSymptomDate.setText(new SimpleDateFormat("MM/dd/yyyy h:mm a").format(calendar.getTime()));

// Stores the chosen time in ISO format
        chosenTime = SwaiveUtility.getIsoDateString(calendar.getTime());
    }

    /**
     * Checks the name first and the date second, so only the first failing field gets an error. On
     * success it builds the arguments the assignment screen receives, with IS_DRUG_SYMPTOM always
     * true, and does nothing further if no listener is attached.
     */
    private void addDrugSymptom() {

        if (txtDrugSymptom.getText().toString() == null || txtDrugSymptom.getText().toString().length() < 1) {
            txtDrugSymptom.setError("Invalid Drug/Symptom");
        } else if (txtDrugSymptomDate.getText().toString() == null || txtDrugSymptomDate.getText().toString().length() < 1) {
            txtDrugSymptomDate.setError("Invalid Date");
        } else {
            Bundle args = new Bundle();
            args.putBoolean("IS_MED", isMed);
            args.putInt("CUR_USER_ID", CUR_USER_ID);
            args.putString("DRUG_SYMPTOM", txtDrugSymptom.getText().toString());
            args.putString("TIME_TAKEN", chosenTime);
            args.putBoolean("IS_DRUG_SYMPTOM", true);

            AssignMemberFragment memberFragment = new AssignMemberFragment();
            memberFragment.setArguments(args);

            if (mListener != null) {
                mListener.onDrugSymptomInteraction(memberFragment, "tag_assign_member");
            }
        }
    }

    /**
     * The calendar is reset to the current time, and the dialog starts on today's date.
     */
    private void triggerDatePicker() {
        calendar = Calendar.getInstance();
        new DatePickerDialog(getActivity(), datePickerListener, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();

    }

    /**
     * Copies the picked day into the calendar and goes straight on to the time dialog, so the
     * field is filled only after both are picked.
     */
    DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            getTime();

        }
    };

    TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker timePicker, int selectedHour,
                              int selectedMinute) {

            // HOUR_OF_DAY takes the 0–23 value that the 24-hour dialog returns; seconds and
            // milliseconds keep the values from the reset in triggerDatePicker.
            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
            calendar.set(Calendar.MINUTE, selectedMinute);

            /* Set the selected time to date field */
            updateDate();

        }
    };

    @Override
    public void onClick(View v) {
        // Routes by view id: Cancel shows a new TemperatureFragment, the date field opens the
        // picker, and Add validates and submits.
        switch (v.getId()) {
            case R.id.btnCancel:
                if (mListener != null) {
                    mListener.onFragmentInteraction(new TemperatureFragment(), "tag_temperature");
                }
                break;
            case R.id.txtDrugSymptomDate:
                triggerDatePicker();
                break;
            case R.id.btnAdd:
                addDrugSymptom();
                break;
        }
    }

    /**
     * Required by the implemented interface; the radio buttons and checkbox use their own
     * anonymous listeners instead.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) triggerDatePicker();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is the only source of the listener; attaching to any other context
        // throws at once, so mListener is non-null while attached.
        if (context instanceof OnAddDrugSymptomListener) {
            mListener = (OnAddDrugSymptomListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " Must Implment OnAddDrugSymptomListener");
        }
    }

    /**
     * Host callbacks: onFragmentInteraction for plain navigation such as Cancel, and
     * onDrugSymptomInteraction for receiving the filled-in assignment screen.
     */
    public interface OnAddDrugSymptomListener {
        void onFragmentInteraction(Fragment fragmentView, String fragmentTag);

        void onDrugSymptomInteraction(Fragment fragmentView, String fragmentTag);
    }
}
