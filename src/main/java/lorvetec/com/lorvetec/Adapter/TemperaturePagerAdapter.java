/*
 * Feeds a swipeable pager with one page per profile temperature reading. Each page shows a gauge,
 * the value in the preferred unit, a status label and when the reading was taken. Pages are built
 * fresh in instantiateItem and removed in destroyItem, and the page view itself is the key object
 * the pager tracks.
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

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.ProfileTemperature;
import lorvetec.com.lorvetec.R;
import lorvetec.com.lorvetec.View.CanvasView;

public class TemperaturePagerAdapter extends PagerAdapter {
  private String TAG = SwaiveConfig.getTag();
  ProfileTemperature[] profileTemperatures;
  private String PREF_NAME = SwaiveConfig.getPrefName();
  private SharedPreferences sharedPreferences;

  public TemperaturePagerAdapter(Context context, ProfileTemperature[] profileTemperatures){
    this.profileTemperatures = profileTemperatures;
    // Only read from here; its TEMP_FORMAT key chooses the display unit.
    sharedPreferences = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
    SharedPreferences.Editor edit = sharedPreferences.edit();
  }

  @Override
  public int getCount() {
    return profileTemperatures.length;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.fragment_temperature, container, false);

    if (profileTemperatures != null) {
      ProfileTemperature profileTemperature = profileTemperatures[position];
      CanvasView canvasView = (CanvasView) view.findViewById(R.id.canvasView);
      TextView tempAdded = (TextView) view.findViewById(R.id.txtTempAdded);
      TextView lblTempStatus = (TextView) view.findViewById(R.id.lblTempStatus);
      TextView lblTempValue = (TextView) view.findViewById(R.id.lblTempValue);
      TextView lblTempDegree = (TextView) view.findViewById(R.id.lblTempDegree);

      String degree = sharedPreferences.getString("TEMP_FORMAT", "F");
      lblTempDegree.setText("°"+degree);

      Float curSeek = Float.parseFloat(profileTemperature.get_temperature());

      // The gauge and assignTempColors both receive the stored Fahrenheit value; only the
      // displayed text is converted.
      canvasView.setDistance(curSeek);
      // Baseline text and colours for the low end. The value text is always overwritten just
      // below, and assignTempColors may replace the status and colours.
      lblTempValue.setText("93.0");
      lblTempStatus.setText("Very Low");
      lblTempValue.setTextColor(Color.argb(255, 179, 12, 46));
      lblTempStatus.setTextColor(Color.argb(255,179, 12, 46));
      lblTempDegree.setTextColor(Color.argb(255,179, 12, 46));

      if(sharedPreferences.getString("TEMP_FORMAT", "F").equals("C")) {
        lblTempValue.setText(SwaiveUtility.getCelsius(curSeek).toString());
      }else{
        lblTempValue.setText(curSeek.toString());
      }

      SwaiveUtility.assignTempColors(lblTempStatus, lblTempValue, curSeek, lblTempDegree);

      tempAdded.setText(SwaiveUtility.getFormatedDate(profileTemperature.get_time_taken()));
      // Inserted at index 0 of the container; the same view is returned so that isViewFromObject
      // can match it.
      container.addView(view, 0);
    }
    return view;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // An identity check is enough because instantiateItem returns the page view itself as the key.
    return view==(View) object;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object){
    container.removeView((View)object);
  }
}
