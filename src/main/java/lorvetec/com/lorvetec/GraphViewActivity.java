/*
 * Charts one family member's temperature readings over the last seven days, with a pager to switch
 * between the logged-in user's members. onCreate reads the user id and styles the chart once.
 * onStart loads the member profiles into the pager and charts the selected one, and each page
 * change charts the newly selected member. loadTemperatures fetches that member's readings, and
 * the static getChartData sorts them by day label into three coloured band sets. CUR_USERID and
 * mChart are the state these steps share, and turning the device to portrait hands control back to
 * the home screen.
 */
package lorvetec.com.lorvetec;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.widget.LinearLayout;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.achartengine.GraphicalView;

import lorvetec.com.lorvetec.Adapter.GraphPagerAdapter;
import lorvetec.com.lorvetec.Chart.MyMarkerView;
import lorvetec.com.lorvetec.Config.Flags;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Helpers.MyHelper;
import lorvetec.com.lorvetec.Model.ProfileTemperature;
import lorvetec.com.lorvetec.Model.UserProfile;
import lorvetec.com.lorvetec.View.GraphView;

public class GraphViewActivity extends ActionBarActivity {

    private static final String PREF_NAME = SwaiveConfig.getPrefName();
    private LinearLayout layout;
    private GraphicalView graphicalView;
    private GraphView graphView;
    private SharedPreferences sharedPreferences;
    private DBManager dbManager;
    private ViewPager memberPager;
    /**
     * Id of the logged-in user. onCreate reads it only when both login keys are stored; otherwise
     * it keeps the int default 0. Every database query in this class passes it.
     */
    private int CUR_USERID;

    private LineChart mChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph_view);

        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the preferences file.
        sharedPreferences = getSharedPreferences(PREF_NAME,0);
        dbManager = new DBManager(this,null,null,SwaiveConfig.getDbVersion());
        if(sharedPreferences.contains("LOGGED_IN_USERID") && sharedPreferences.contains("LOGGED_IN_USERNAME")){
            CUR_USERID = sharedPreferences.getInt("LOGGED_IN_USERID",0);
        }

        mChart = (LineChart) findViewById(R.id.lineChart);
        // Axis, marker and limit-line setup runs once here, before onStart first sets data, so
        // each later setData reuses the same styling.
        initialiseChart();

        // Tab index 1 is recorded when this screen opens, the same value onConfigurationChanged
        // sets before it returns home.
        Flags.setTAB_INDEX(1);
    }

    /**
     * Fixes the left axis to 92 to 106 so the four limit lines at 95, 97.4, 100.5 and 103 stay in
     * view whatever the data holds. The right axis is turned off so only the left scale is drawn.
     */
    private void initialiseChart(){
        mChart.setDrawGridBackground(false);
        mChart.setHighlightEnabled(true);
        // enable touch gestures
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(true);
        mChart.setDescription("");

        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        mChart.setMarkerView(mv);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setSpaceBetweenLabels(1);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = mChart.getAxisLeft();

        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines

        leftAxis.setAxisMaxValue(106f);
        leftAxis.setAxisMinValue(92f);
        leftAxis.setStartAtZero(false);
        leftAxis.enableGridDashedLine(1f, 1f, 0f);

        // With limit lines drawn behind the data, plotted circles and value labels stay readable
        // where they cross a line.
        leftAxis.setDrawLimitLinesBehindData(true);

        // The outer pair of lines is red and the inner pair orange. The upper two put their labels
        // above and right of the line and the lower two below and right, so labels point away from
        // the middle band.
        LimitLine very_high = new LimitLine(103f, "Very High");
        very_high.setLineWidth(2f);
        very_high.enableDashedLine(10f, 10f, 0f);
        very_high.setLineColor(Color.argb(255, 179, 12, 46));
        very_high.setTextColor(Color.argb(255, 179, 12, 46));
        very_high.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        very_high.setTextSize(10f);

        LimitLine high = new LimitLine(100.5f, "High");
        high.setLineWidth(2f);
        high.enableDashedLine(10f, 10f, 0f);
        high.setLineColor(Color.argb(255, 235, 112, 9));
        high.setTextColor(Color.argb(255, 235, 112, 9));
        high.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        high.setTextSize(10f);

        LimitLine low = new LimitLine(97.4f, "Low");
        low.setLineWidth(2f);
        low.enableDashedLine(10f, 10f, 0f);
        low.setLineColor(Color.argb(255, 235, 112, 9));
        low.setTextColor(Color.argb(255, 235, 112, 9));
        low.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        low.setTextSize(10f);

        LimitLine very_low = new LimitLine(95f, "Very Low");
        very_low.setLineWidth(2f);
        very_low.enableDashedLine(10f, 10f, 0f);
        very_low.setLineColor(Color.argb(255, 179, 12, 46));
        very_low.setTextColor(Color.argb(255, 179, 12, 46));
        very_low.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        very_low.setTextSize(10f);

        leftAxis.addLimitLine(very_high);
        leftAxis.addLimitLine(high);
        leftAxis.addLimitLine(low);
        leftAxis.addLimitLine(very_low);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible, so the profiles are re-read and the
        // adapter and listener rebuilt each time. A null result leaves the pager unset and the
        // chart as it was.
        final UserProfile[] userProfiles = dbManager.getUserProfiles(CUR_USERID,this);
        if(userProfiles != null){
            memberPager = (ViewPager)findViewById(R.id.pagerGraphMembers);
            GraphPagerAdapter graphPagerAdapter = new GraphPagerAdapter(userProfiles,this);
            memberPager.setAdapter(graphPagerAdapter);
            // The chart is filled for the member in SwaiveConfig.currentSelectedMember before the
            // listener is attached, so the setCurrentItem call below does not load it a second
            // time through onPageSelected.
            loadTemperatures(userProfiles[SwaiveConfig.currentSelectedMember]);
            memberPager.setCurrentItem(SwaiveConfig.currentSelectedMember);
            memberPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Each selected page replaces the chart data with that member's readings.
                    // position indexes the same array the adapter was built from.
                    loadTemperatures(userProfiles[position]);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * When the query returns null, the chart keeps whatever data it last showed, possibly another
     * member's.
     */
    private void loadTemperatures(UserProfile userProfile){
        ProfileTemperature[] profileTemperatures = dbManager.getProfileTemperaturesWithoutDrugs(CUR_USERID, userProfile.get_id());
        if(profileTemperatures != null){
            mChart.setData(getChartData(profileTemperatures));

                // The two-second linear animation sweeps the lines in from left to right on every
                // load, including each page change.
                mChart.animateX(2000, Easing.EasingOption.Linear);

            Legend l = mChart.getLegend();
            l.setForm(Legend.LegendForm.CIRCLE); // set what type of stuff to display with legend
            // invalidate forces a redraw so the new data and legend form appear.
            mChart.invalidate();
        }
    }
    /**
     * Builds three line sets on a shared x-axis of the seven day labels from
     * MyHelper.getLast7Days. Each reading's timestamp is reformatted to a day label and placed at
     * that label's index, so readings from days outside the labels are dropped. It reads no fields
     * and depends only on its argument.
     */
    public static LineData getChartData(ProfileTemperature[] profileTemperatures){
        ArrayList<String> xVals = new ArrayList();
        xVals.addAll(Arrays.asList(MyHelper.getLast7Days()));
        ArrayList<Entry> normalVals = new ArrayList<Entry>();
        ArrayList<Entry> highVals = new ArrayList<Entry>();
        ArrayList<Entry> vHighVals = new ArrayList<Entry>();

        for(ProfileTemperature profileTemperature : profileTemperatures){

            // Parsing expects the yyyy-MM-dd HH:mm:ss form and uses the device's default time zone
            // and locale.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = fmt.parse(profileTemperature.get_time_taken());
            } catch (ParseException e) {
                // A time that does not parse places the reading on no day.
                e.printStackTrace();
                continue;
            }
            // Matching is by string equality, so this pattern must yield exactly the strings in
            // xVals. A label with no match skips the reading.
            SimpleDateFormat fmtOut = new SimpleDateFormat("d MMM");
            String day = fmtOut.format(date);
            if(xVals.contains(day)){
                // Entry takes the value first and the x index second, and the index ties the point
                // to its day column.
                int index = xVals.indexOf(day);
                // A non-numeric temperature string makes Float.parseFloat throw
                // NumberFormatException, which is not caught here. As an example of the bands,
                // 101.2 fails the red test, falls in 100.5 up to 103 and goes to the orange set.
                // 96.0 also goes orange, and 99.0 goes green.
                float temperature = Float.parseFloat(profileTemperature.get_temperature());
                // The bands meet without gaps; only readings below 93 fit no band and are never
                // plotted.
                if((temperature < 95f && temperature >= 93f) || temperature >= 103f){
                    //Red
                    vHighVals.add(new Entry(temperature, index));
                }else if((temperature < 97.5f && temperature >= 95f) || (temperature < 103f && temperature >=100.5f )){
                    //Orange
                    highVals.add(new Entry(temperature, index));
                }else if(temperature < 100.5f && temperature >= 97.5f){
                    //Green
                    normalVals.add(new Entry(temperature, index));
                }
            }
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(normalVals, "Normal");
        // All three sets share dashed lines, white circles with a coloured hole, width 1, circle
        // size 3 and the same green fill at alpha 65. They differ only in the colours of line,
        // hole and value text, and this one uses green.
        set1.enableDashedLine(10f,5f,0f);
        set1.enableDashedHighlightLine(10f,5f,0f);
        set1.setCircleColor(Color.WHITE);
        set1.setValueTextColor(Color.argb(255,0,175,8));
        set1.setCircleColorHole(Color.argb(255, 0, 175, 8));

        set1.setColor(Color.argb(255, 0, 175, 8));
        set1.setLineWidth(1f);
        set1.setCircleSize(3f);
        set1.setFillAlpha(65);
        set1.setFillColor(Color.GREEN);
        set1.setDrawFilled(true);
        set1.setValueTextSize(10f);

        // create a dataset and give it a type
        LineDataSet set2 = new LineDataSet(highVals, "Low/High");
        // Its orange is the same as the High and Low limit lines set in initialiseChart.
        set2.enableDashedLine(10f,5f,0f);
        set2.enableDashedHighlightLine(10f,5f,0f);
        set2.setCircleColor(Color.WHITE);
        set2.setValueTextColor(Color.argb(255,235,112,9));
        set2.setCircleColorHole(Color.argb(255,235,112,9));

        set2.setColor(Color.argb(255, 235, 112, 9));
        set2.setLineWidth(1f);
        set2.setCircleSize(3f);
        set2.setValueTextSize(10f);
        set2.setFillAlpha(65);
        set2.setFillColor(Color.GREEN);
        set2.setDrawFilled(true);

        // create a dataset and give it a type
        LineDataSet set3 = new LineDataSet(vHighVals, "Very Low/Very High");
        // Its red is the same as the Very High and Very Low limit lines.
        set3.enableDashedLine(10f,5f,0f);
        set3.enableDashedHighlightLine(10f,5f,0f);
        set3.setCircleColor(Color.WHITE);
        set3.setValueTextColor(Color.argb(255,179,12,46));
        set3.setCircleColorHole(Color.argb(255,179,12,46));
        set3.setColor(Color.argb(255, 179, 12, 46));
        set3.setLineWidth(1f);
        set3.setCircleSize(3f);
        set3.setValueTextSize(10f);
        set3.setFillAlpha(65);
        set3.setFillColor(Color.GREEN);
        set3.setDrawFilled(true);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1);
        dataSets.add(set2);
        dataSets.add(set3);
        // The order of the list fixes each set's dataSetIndex: 0 normal, 1 low/high, 2 very
        // low/very high. Empty sets are still included.
        LineData data = new LineData(xVals, dataSets);
        return data;
    }


    //region Extra not required
    private class MyValueFormatter implements ValueFormatter {
        /**
         * The pattern groups digits by three and keeps exactly one decimal digit, so 98.64f gives
         * 98.6 and 1234.5f gives 1,234.5.
         */
        private DecimalFormat mFormat;

        public MyValueFormatter () {
            mFormat = new DecimalFormat("###,###,###,##0.0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Appends the degree sign and F, so 98.64f becomes 98.6°F.
            return mFormat.format(value) + "\u00B0F";
        }
    }


    // endregion

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change to portrait acts here. The tab index is set to 1, and the home screen
        // starts with CLEAR_TOP, which removes activities above an existing home instance. This
        // screen then finishes, while landscape changes leave it in place.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            Intent graphTabIntent = new Intent(GraphViewActivity.this, SwaiveHomeActivity.class);
            Flags.setTAB_INDEX(1);
            graphTabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(graphTabIntent);
            finish();
        }
    }
}
