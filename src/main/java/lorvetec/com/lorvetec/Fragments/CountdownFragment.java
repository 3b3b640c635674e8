/*
 * Shows a countdown screen whose label and arc are set from a short code string. The code comes in
 * as the first factory argument, is read in onCreate, and is applied once in onCreateView after
 * the label and CountdownView are found. dataReceiver can be called again later to update the same
 * views, but only after onCreateView has run.
 */
package lorvetec.com.lorvetec.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lorvetec.com.lorvetec.R;
import lorvetec.com.lorvetec.View.CountdownView;

public class CountdownFragment extends Fragment{

    /**
     * Code string from the arguments; stays null if the fragment was created without arguments.
     */
    private String btData;

    private static final String ARG_THERMOMETER_DATA = "THERMOMETER_DATA";
    private static final String ARG_PARAM2 = "param2";


    TextView lblCountdown;

    private CountdownView countdownView, mCountdownView;

    private static final String TAG = "CountdownFragent";

    private String mParam2;

    public static CountdownFragment newInstance(String param1, String param2) {
        CountdownFragment fragment = new CountdownFragment();
        Bundle args = new Bundle();
        args.putString(ARG_THERMOMETER_DATA, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CountdownFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            btData = getArguments().getString(ARG_THERMOMETER_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("CountdownFrag", "OnCreateView");

        View v = inflater.inflate(R.layout.fragment_countdown, container, false);
        countdownView = (CountdownView)v.findViewById(R.id.viewCountDown);

        lblCountdown = (TextView) v.findViewById(R.id.lblCountdown);

        dataReceiver(btData);

        return v;
    }
    /**
     * Maps each known code to a label and arc angle. Matches are exact and case-sensitive, and the
     * codes differ, so at most one branch runs and an unknown code changes nothing. For example
     * "03" shows 3 with the arc at 270, "02" and "01" change only the label and leave the arc
     * where it was, and "00" or "41" show 0 with the arc at 0. data must be non-null, since equals
     * is called on it.
     */
    public void dataReceiver(String data){

        if (data.equals("FF")) {
            Log.d(TAG,"INSIDE FF");
            mCountdownView = new CountdownView(getActivity());
            countdownView.setToAngle(270f);
        }
        if (data.equals("03")) {
            Log.d(TAG,"INSIDE 03");
            lblCountdown.setText("3");
            countdownView.setToAngle(270f);
        }
        if (data.equals("02")) {
            Log.d(TAG,"INSIDE 02");
            lblCountdown.setText("2");

        }
        if (data.equals("01")) {
            Log.d(TAG,"INSIDE 01");

            lblCountdown.setText("1");
        }
        if (data.equals("00")) {
            Log.d(TAG,"INSIDE 00");

            lblCountdown.setText("0");
            countdownView.setToAngle(0f);
        }
        if (data.equals("41")) {
            Log.d(TAG,"INSIDE 41");

            lblCountdown.setText("0");


            countdownView.setToAngle(0f);
        }

    }

}
