/*
 * Lets the user pick a body temperature on a seek bar, shows it in the chosen unit with a
 * colour-coded status, and saves it as an unassigned reading. onCreate reads the unit letter from
 * the arguments, and onCreateView wires the Cancel and Save buttons and calls initCanvas. The
 * seek-bar listener in initCanvas keeps the curSeek field current, and saveTemp later reads that
 * same field. When a listener is set, both buttons end by asking the host activity, captured in
 * onAttach, to show a TemperatureFragment.
 */
package lorvetec.com.lorvetec.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.Temperature;
import lorvetec.com.lorvetec.R;
import lorvetec.com.lorvetec.View.CanvasView;

public class AddTemperatureFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_TEMP_FORMAT = "TEMP_FORMAT";
    private static final String ARG_CUR_USER_ID = "CUR_USER_ID";

    private String tempFormat;
    private int CUR_USER_ID;
    /**
     * minSeek is the value at progress 0, and maxSeek is the upper bound checked before the status
     * bands. curSeek holds the latest slider value on that same 93–105 scale, and it is what
     * saveTemp stores.
     */
    private float minSeek=93f,maxSeek=105f,curSeek;

    private OnAddTemperatureListener mListener;

    public AddTemperatureFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AddTemperatureFragment.
     */
    public static AddTemperatureFragment newInstance(String temperature_format) {
        // Only the unit letter goes into the arguments. tempFormat must end up non-null, because
        // initCanvas and the seek-bar listener call equals on it.
        AddTemperatureFragment fragment = new AddTemperatureFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEMP_FORMAT, temperature_format);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // "C" switches the display to Celsius. Any other value shows the raw slider value.
            tempFormat=getArguments().getString(ARG_TEMP_FORMAT);
            CUR_USER_ID=getArguments().getInt(ARG_CUR_USER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_add_temperature, container, false);

        Button btnCancel=(Button)v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        Button btnSave=(Button)v.findViewById(R.id.btnSaveTemp);
        btnSave.setOnClickListener(this);

        initCanvas(v);

        return v;
    }

    private void initCanvas(View v) {
        final CanvasView canvasView=(CanvasView)v.findViewById(R.id.canvasView);

        final TextView lblTempStatus,lblTempValue,lblTempDegree;

        lblTempStatus=(TextView)v.findViewById(R.id.lblTempStatus);
        lblTempValue=(TextView)v.findViewById(R.id.lblTempValue);
        lblTempDegree=(TextView)v.findViewById(R.id.lblTempDegree);

        // The unit label is a degree sign followed by the same letter held in tempFormat.
        lblTempDegree.setText("°"+tempFormat);

        // curSeek is set here, so pressing Save without moving the slider stores 98.6. The
        // starting colours match the normal band below.
        curSeek=98.6f;
        lblTempValue.setText(String.valueOf(curSeek));
        lblTempValue.setTextColor(Color.rgb(0,175,8));
        lblTempStatus.setTextColor(Color.rgb(0,175,8));
        lblTempDegree.setTextColor(Color.rgb(0, 175, 8));

        // In Celsius mode the starting label is the fixed text "37.0" rather than a conversion of
        // curSeek.
        if(tempFormat.equals("C")){
            lblTempValue.setText(String.valueOf("37.0"));
        }

        // The canvas receives the starting value once. The listener below changes only the labels.
        canvasView.setDistance(curSeek);

        SeekBar seekbar=(SeekBar)v.findViewById(R.id.seekBar);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress step adds 0.1 degree to minSeek. Progress 56 gives 93 + 5.6, about
                // 98.6, and progress 120 gives 105.
                curSeek=minSeek+(progress*0.1f);

                Float temp=curSeek;
                // Only the displayed text is converted with getCelsius. curSeek stays on the
                // slider scale, so the saved value is the same in either format.
                if(tempFormat.equals("C")) {
                    temp = SwaiveUtility.getCelsius(curSeek);
                }
                lblTempValue.setText(String.valueOf(temp));

                // The bands are 93–94.9 very low (red), 95–97.4 low (orange), 97.5–100.4 normal
                // (green), 100.5–102.9 high (orange) and 103–105 very high (red). Each band sets
                // the status text and all three label colours together. A value that matches no
                // band leaves the previous status and colours in place.
                if(curSeek<=maxSeek){
                    if(curSeek<=94.9f && curSeek>=93f) {
                        lblTempStatus.setText(R.string.very_low);
                        lblTempValue.setTextColor(Color.rgb(179, 12, 46));
                        lblTempStatus.setTextColor(Color.rgb(179, 12, 46));
                        lblTempDegree.setTextColor(Color.rgb(179,12,46));
                    }
                    if(curSeek<=97.4f && curSeek>=95f) {
                        lblTempStatus.setText(R.string.low);
                        lblTempValue.setTextColor(Color.rgb(235, 112, 9));
                        lblTempStatus.setTextColor(Color.rgb(235, 112, 9));
                        lblTempDegree.setTextColor(Color.rgb(235,112,9));
                    }
                    if(curSeek<=100.4f && curSeek>=97.5f) {
                        lblTempStatus.setText(R.string.normal);
                        lblTempValue.setTextColor(Color.rgb(0,175,8));
                        lblTempStatus.setTextColor(Color.rgb(0,175,8));
                        lblTempDegree.setTextColor(Color.rgb(0, 175, 8));
                    }
                    if(curSeek<=102.9f && curSeek>=100.5f) {
                        lblTempStatus.setText(R.string.high);
                        lblTempValue.setTextColor(Color.rgb(235,112,9));
                        lblTempStatus.setTextColor(Color.rgb(235, 112, 9));
                        lblTempDegree.setTextColor(Color.rgb(235,112,9));
                    }
                    if(curSeek<=105f && curSeek>=103f) {
                        lblTempStatus.setText(R.string.very_high);
                        lblTempValue.setTextColor(Color.rgb(179, 12, 46));
                        lblTempStatus.setTextColor(Color.rgb(179, 12, 46));
                        lblTempDegree.setTextColor(Color.rgb(179,12,46));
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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Cancel discards the slider value and returns to the temperature screen without
            // writing anything.
            case R.id.btnCancel:if (mListener != null) {
                mListener.onFragmentInteraction(new TemperatureFragment(), "tag_temperature");
            }
                break;
            case R.id.btnSaveTemp:saveTemp();
                break;
        }
    }

    private void saveTemp() {
        Temperature temperature=new Temperature();
        // The reading is timestamped when Save is pressed. The value is turned into a string by
        // concatenation, so 98.6 is stored as its float text.
        temperature.set_temp_taken(SwaiveUtility.getCurrentIsoDateString());
        temperature.set_temperature(""+curSeek);

        // A new DBManager is built for each save. getActivity supplies the context and is non-null
        // while the fragment is attached.
        DBManager dbManager=new DBManager(getActivity(),null,null, SwaiveConfig.getDbVersion());
        dbManager.addUnassignedTemperature(temperature);

        // Navigation happens only after addUnassignedTemperature returns, so the next screen can
        // already see the new row.
        if (mListener != null) {
            mListener.onFragmentInteraction(new TemperatureFragment(), "tag_temperature");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnAddTemperatureListener. Otherwise attaching fails at
        // once with a RuntimeException instead of failing later on a click.
        if (context instanceof OnAddTemperatureListener) {
            mListener = (OnAddTemperatureListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " Must Implment OnAddTemperatureListener");
        }
    }

    public interface OnAddTemperatureListener {
        void onFragmentInteraction(Fragment to_fragment,String tag);
    }
}
