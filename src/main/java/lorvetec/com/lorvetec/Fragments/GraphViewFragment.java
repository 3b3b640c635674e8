package lorvetec.com.lorvetec.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import lorvetec.com.lorvetec.Chart.MyMarkerView;
import lorvetec.com.lorvetec.Helpers.MyHelper;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.ProfileTemperature;
import lorvetec.com.lorvetec.R;

/**
 * The tablet's chart of a member's last seven days, coloured by band as on the phone's graph
 * screen; it can ask the host to show it full screen.
 */
public class GraphViewFragment extends Fragment {

    private GraphViewCommunicator mListener;
    private LineChart mChart;

    public GraphViewFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GraphViewCommunicator) {
            mListener = (GraphViewCommunicator) context;
        } else {
            throw new RuntimeException(context.toString() + " Must Implement GraphViewCommunicator");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
        leftAxis.setAxisMaxValue(106f);
        leftAxis.setAxisMinValue(92f);
        leftAxis.setStartAtZero(false);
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

    /** Draws the readings of the last seven days; null clears the chart. */
    public void setDataForChart(ProfileTemperature[] temperatures) {
        if (temperatures == null) {
            mChart.setData(null);
            return;
        }
        ArrayList<String> xVals = new ArrayList<>(Arrays.asList(MyHelper.getLast7Days()));
        ArrayList<Entry> normalVals = new ArrayList<>(), highVals = new ArrayList<>(), vHighVals = new ArrayList<>();
        SimpleDateFormat fmtOut = new SimpleDateFormat("d MMM");
        for (ProfileTemperature temperature : temperatures) {
            Date date = SwaiveUtility.stringToDate(temperature.get_time_taken(), "yyyy-MM-dd HH:mm:ss");
            int index = date == null ? -1 : xVals.indexOf(fmtOut.format(date));
            if (index < 0) {
                continue;
            }
            float value = Float.parseFloat(temperature.get_temperature());
            if ((value >= 93f && value <= 94.9f) || (value >= 103f && value <= 105f)) {
                vHighVals.add(new Entry(value, index));
            } else if ((value >= 95f && value <= 97.4f) || (value >= 100.5f && value <= 102.9f)) {
                highVals.add(new Entry(value, index));
            } else if (value >= 97.5f && value <= 100.4f) {
                normalVals.add(new Entry(value, index));
            }
        }
        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet(normalVals, "Normal", Color.argb(255, 0, 175, 8)));
        dataSets.add(dataSet(highVals, "Low/High", Color.argb(255, 235, 112, 9)));
        dataSets.add(dataSet(vHighVals, "Very Low/Very High", Color.argb(255, 179, 12, 46)));
        mChart.setData(new LineData(xVals, dataSets));
    }

    private LineDataSet dataSet(ArrayList<Entry> values, String label, int color) {
        LineDataSet set = new LineDataSet(values, label);
        set.setColor(color);
        set.setCircleColor(Color.WHITE);
        set.setCircleColorHole(color);
        set.setValueTextColor(color);
        return set;
    }

    public interface GraphViewCommunicator {
        void makeFullScreen();
    }
}
