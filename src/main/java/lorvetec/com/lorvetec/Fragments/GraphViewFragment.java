/*
 * Builds a line chart with a fixed temperature axis and the touch marker, and forwards its
 * full-screen button to the host activity through GraphViewCommunicator. The host later pushes
 * readings in with setDataForChart, which reuses GraphViewActivity's chart-data builder.
 */
package lorvetec.com.lorvetec.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import lorvetec.com.lorvetec.Chart.MyMarkerView;
import lorvetec.com.lorvetec.GraphViewActivity;
import lorvetec.com.lorvetec.Model.ProfileTemperature;
import lorvetec.com.lorvetec.R;

/**
 * The tablet's chart of a member's last seven days, built as on the phone's graph screen; it can
 * ask the host to show it full screen.
 */
public class GraphViewFragment extends Fragment {

    private GraphViewCommunicator mListener;
    private LineChart mChart;

    public GraphViewFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement GraphViewCommunicator; attaching to any other activity throws at
        // once.
        if (context instanceof GraphViewCommunicator) {
            mListener = (GraphViewCommunicator) context;
        } else {
            throw new RuntimeException(context.toString() + " Must Implement GraphViewCommunicator");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment never calls back into its old host; the button's
        // click handler checks for null.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_graph_view, container, false);
        mChart = (LineChart) view.findViewById(R.id.lineChart);
        mChart.setDescription("");
        mChart.setMarkerView(new MyMarkerView(getActivity(), R.layout.custom_marker_view));
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getXAxis().setSpaceBetweenLabels(1);
        YAxis leftAxis = mChart.getAxisLeft();
        // The left axis is pinned to 92–106, so readings outside that band fall off the chart;
        // setStartAtZero(false) stops the library from stretching the axis down to 0.
        leftAxis.setAxisMaxValue(106f);
        leftAxis.setAxisMinValue(92f);
        leftAxis.setStartAtZero(false);
        // Hides the right axis so the scale appears only once, on the left.
        mChart.getAxisRight().setEnabled(false);
        view.findViewById(R.id.btnFullScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.makeFullScreen();
                }
            }
        });
        return view;
    }

    /** Draws the readings of the last seven days as the phone's graph screen does; null clears it. */
    public void setDataForChart(ProfileTemperature[] temperatures) {
        // Valid only after onCreateView, which sets mChart; a call before then throws a
        // NullPointerException.
        mChart.setData(temperatures == null ? null : GraphViewActivity.getChartData(temperatures));
    }

    public interface GraphViewCommunicator {
        void makeFullScreen();
    }
}
