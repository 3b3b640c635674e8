/*
 * Feeds a swipeable pager with one page per unassigned temperature reading, using the same page
 * layout as the profile pager. Each page shows the gauge, the value in the unit chosen by the
 * TEMP_FORMAT preference, its status colours, and a reading time formatted by getFormatedDate.
 */
package lorvetec.com.lorvetec.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.Temperature;
import lorvetec.com.lorvetec.R;
import lorvetec.com.lorvetec.View.CanvasView;

public class UnassignedTempPagerAdapter extends PagerAdapter {
  private String TAG = SwaiveConfig.getTag();
  private Context context;
  private Temperature[] temperatures;
  private String PREF_NAME = SwaiveConfig.getPrefName();
  private SharedPreferences sharedPreferences;


  public UnassignedTempPagerAdapter(Context context, Temperature[] temperatures){
    this.temperatures = temperatures;
    this.context = context;
    sharedPreferences = context.getSharedPreferences(SwaiveConfig.getPrefName(), context.MODE_PRIVATE);
  }

  @Override
  public int getCount() {
    return temperatures.length;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {

    LayoutInflater inflater = LayoutInflater.from(container.getContext());
    View view = inflater.inflate(R.layout.fragment_temperature, container, false);

    Temperature temperature = temperatures[position];

    CanvasView canvasView = (CanvasView) view.findViewById(R.id.canvasView);
    TextView tempAdded = (TextView) view.findViewById(R.id.txtTempAdded);
    TextView lblTempStatus = (TextView) view.findViewById(R.id.lblTempStatus);
    TextView lblTempValue = (TextView) view.findViewById(R.id.lblTempValue);
    TextView lblTempDegree = (TextView) view.findViewById(R.id.lblTempDegree);

    // Stored in Fahrenheit and passed unconverted to the gauge and assignTempColors; a non-numeric
    // string makes Float.parseFloat throw.
    Float curSeek = Float.parseFloat(temperature.get_temperature());

    canvasView.setDistance(curSeek);
    // Baseline for the lowest band; the value text is always replaced below by the converted or
    // raw reading.
    lblTempValue.setText("93.0");
    lblTempStatus.setText("Very Low");
    lblTempValue.setTextColor(Color.argb(255, 179, 12, 46));
    lblTempStatus.setTextColor(Color.argb(255,179, 12, 46));

    String degree = sharedPreferences.getString("TEMP_FORMAT", "F");
    lblTempDegree.setText("°"+degree);

    // Bands by Fahrenheit value, shared with the assigned readings' pager. Values below 93.0 match
    // no band and keep the baseline styling.
    SwaiveUtility.assignTempColors(lblTempStatus, lblTempValue, curSeek, lblTempDegree);

    if(sharedPreferences.getString("TEMP_FORMAT", "F").equals("C")) {
      lblTempValue.setText(SwaiveUtility.getCelsius(curSeek).toString());
    }else{
      lblTempValue.setText(curSeek.toString());
    }

    tempAdded.setText(getFormatedDate(temperature.get_temp_taken()));

    // Appended at the end of the container; the view is also the key object returned to the pager.
    container.addView(view);
    return view;
  }

  /**
   * Parses "yyyy-MM-dd HH:mm:ss". When SwaiveUtility.getDayDiff to now is under 7 it uses "EEE,
   * MMM dd, hh:mm a", else "MMM dd, yyyy, hh:mm a" with the year. On ParseException it returns the
   * placeholder "0000-00-00".
   */
  public String getFormatedDate(String dateStr) {
    SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date validityDate, curDate = Calendar.getInstance().getTime();
    String formattedDate = "0000-00-00";
    try {
      validityDate = formatter.parse(dateStr);
      if (SwaiveUtility.getDayDiff(validityDate, curDate)<7){
        SimpleDateFormat new_formatter = new SimpleDateFormat("EEE, MMM dd, hh:mm a");
        formattedDate = new_formatter.format(validityDate);
      }else{
        SimpleDateFormat new_formatter = new SimpleDateFormat("MMM dd, yyyy, hh:mm a");
        formattedDate = new_formatter.format(validityDate);
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return formattedDate;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // An identity match is valid because instantiateItem returns the page view as its key.
    return view==(View) object;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object){
    container.removeView((View)object);
  }

}
