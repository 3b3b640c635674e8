/*
 * Backs a list of temperature-history rows. Each row shows a reading's date and time plus either
 * its value with a unit suffix or a drug/symptom note, depending on the entry's type. Values are
 * coloured by their stored Fahrenheit figure and shown in Celsius when the TEMP_FORMAT preference
 * is "C". Callers drive a position-keyed selection set through toggleSelection, selectView and
 * clearSelection, and getView highlights the selected rows. remove also deletes the entry through
 * DBManager.
 */
package lorvetec.com.lorvetec.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.ProfileTemperature;
import lorvetec.com.lorvetec.R;

public class TemperatureHistoryAdapter extends ArrayAdapter<ProfileTemperature>{
  private static final String TAG = SwaiveConfig.getTag();
  private static final String url = SwaiveConfig.getWebserviceUrl();
  private static final String PREF_NAME = SwaiveConfig.getPrefName();
  private DBManager dbManager;
  private SharedPreferences sharedPreferences;
  private ArrayList<ProfileTemperature> profileTemperatures;
  private Context context;
  /**
   * Holds only true entries keyed by list position, since selectView deletes on false; a missing
   * key reads as unselected.
   */
  private SparseBooleanArray selectedTemperatureId;
  private LayoutInflater inflater;

  public TemperatureHistoryAdapter(Context context, ArrayList<ProfileTemperature> profileTemperatures) {
    super(context, R.layout.list_history_temperature, profileTemperatures);
    this.profileTemperatures = profileTemperatures;
    this.context = context;

    sharedPreferences = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
    SharedPreferences.Editor edit = sharedPreferences.edit();
    // Built once per adapter; within this adapter only remove uses it.
    dbManager = new DBManager(context, null, null, SwaiveConfig.getDbVersion());
    selectedTemperatureId = new SparseBooleanArray();
    inflater = LayoutInflater.from(getContext());
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Rows are recycled, so any label not set on this call keeps the previous row's text, colour
    // or visibility.
    View view = convertView;
    if (view == null) {
      view = inflater.inflate(R.layout.list_history_temperature, parent, false);
    }

    TextView lblTempTime = (TextView) view.findViewById(R.id.lblTempTime);
    TextView lblTempDate = (TextView) view.findViewById(R.id.lblTempDate);
    TextView lblTempValue = (TextView) view.findViewById(R.id.lblTempValue);
    TextView lblDegree = (TextView) view.findViewById(R.id.lblDegree);
    TextView lblDrugSymptom = (TextView) view.findViewById(R.id.lblDrugSymptom);

    // Defaults to "F" when the preference has never been written; the same key is read again below
    // to decide on conversion.
    String degree = sharedPreferences.getString("TEMP_FORMAT", "F");
    lblDegree.setText("°"+degree);

    ProfileTemperature profileTemperature = profileTemperatures.get(position);

    // Assumes the stored string is numeric; otherwise Float.parseFloat throws
    // NumberFormatException.
    Float curSeek = Float.parseFloat(profileTemperature.get_temperature());

    // Colour bands by Fahrenheit value: 93.0 up to 95.0 and from 103.0 red, 95.0 up to 97.5 and
    // 100.5 up to 103.0 orange, 97.5 up to 100.5 green. Values below 93 keep whatever colour the
    // recycled view last had.
    if (curSeek < 95.0F && curSeek >= 93.0F) {
      lblTempValue.setTextColor(Color.argb(255, 179, 12, 46));
      lblDegree.setTextColor(Color.argb(255,179, 12, 46));
    }
    if (curSeek < 97.5F && curSeek >= 95.0F) {
      lblTempValue.setTextColor(Color.argb(255, 235, 112, 9));
      lblDegree.setTextColor(Color.argb(255,235, 112, 9));
    }
    if (curSeek < 100.5F && curSeek >= 97.5F) {
      lblTempValue.setTextColor(Color.argb(255, 0, 175,8));
      lblDegree.setTextColor(Color.argb(255,0, 175,8));
    }
    if (curSeek < 103.0F && curSeek >= 100.5F) {
      lblTempValue.setTextColor(Color.argb(255, 235,112,9));
      lblDegree.setTextColor(Color.argb(255,235,112,9));
    }
    if (curSeek >= 103.0F) {
      lblTempValue.setTextColor(Color.argb(255,179,12,46));
      lblDegree.setTextColor(Color.argb(255,179,12,46));
    }

    // The colour bands above use the raw Fahrenheit value; only the displayed number is converted.
    Float temp = Float.parseFloat(profileTemperature.get_temperature());
    if(sharedPreferences.getString("TEMP_FORMAT", "F").equals("C")) {
      temp = SwaiveUtility.getCelsius(temp);
    }

    // Type 0 is a plain reading; types 1 and 2 are notes that differ only in text colour. Any
    // other type leaves visibility and text as the recycled row had them.
    switch (profileTemperature.get_temp_type()) {
      case 0:
        lblDrugSymptom.setVisibility(View.INVISIBLE);
        lblTempValue.setVisibility(View.VISIBLE);
        lblDegree.setVisibility(View.VISIBLE);
        lblTempValue.setText(temp.toString());
        break;
      case 1:
        lblDrugSymptom.setVisibility(View.VISIBLE);
        lblTempValue.setVisibility(View.INVISIBLE);
        lblDegree.setVisibility(View.INVISIBLE);
        lblDrugSymptom.setTextColor(Color.argb(255, 253, 57, 48));
        lblDrugSymptom.setText(profileTemperature.get_drug_symptom());
        break;
      case 2:
        lblDrugSymptom.setVisibility(View.VISIBLE);
        lblTempValue.setVisibility(View.INVISIBLE);
        lblDegree.setVisibility(View.INVISIBLE);
        lblDrugSymptom.setTextColor(Color.argb(255, 24, 179,204));
        lblDrugSymptom.setText(profileTemperature.get_drug_symptom());
        break;
    }

    // Both labels come from the same time_taken string in "yyyy-MM-dd HH:mm:ss" form.
    lblTempDate.setText(getDay(profileTemperature.get_time_taken()));
    lblTempTime.setText(getTime(profileTemperature.get_time_taken()));

    // A translucent grey overlay marks selected rows; the fully transparent branch clears a
    // highlight left on a recycled view.
    if (selectedTemperatureId.get(position)) {
      view.setBackgroundColor(Color.parseColor("#4B363636"));
    } else {
      view.setBackgroundColor(Color.parseColor("#00FF0000"));
    }

    return view;
  }

  /**
   * Reformats a "yyyy-MM-dd HH:mm:ss" timestamp to 12-hour clock text, e.g. a time part of
   * "14:05:00" yields "02:05 PM" with the locale's AM/PM marker. On ParseException it returns
   * "00:00 am".
   */
  private String getTime(String dateStr) {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date date;
    String dateString = "00:00 am";
    try {
      date = formatter.parse(dateStr);
      SimpleDateFormat new_formatter = new SimpleDateFormat("hh:mm a");
      dateString = new_formatter.format(date);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return dateString;
  }

  /**
   * Uses the weekday style "EEE, d MMM" when SwaiveUtility.getDayDiff between the reading and now
   * is under 7, else "d MMM, yyyy" with the year. Unparseable input falls back to the text "00:00
   * am".
   */
  private String getDay(String dateStr) {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date validityDate, curDate = Calendar.getInstance().getTime();
    String dateString = "00:00 am";
    try {
      validityDate = formatter.parse(dateStr);
      if(SwaiveUtility.getDayDiff(validityDate, curDate)<7){
        SimpleDateFormat new_formatter = new SimpleDateFormat("EEE, d MMM");
        dateString = new_formatter.format(validityDate);
      }else{
        SimpleDateFormat new_formatter = new SimpleDateFormat("d MMM, yyyy");
        dateString = new_formatter.format(validityDate);
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return dateString;
  }

  @Override
  public void remove(ProfileTemperature object) {
    super.remove(object);
    dbManager.deleteProfileTemperature(object, context);
    notifyDataSetChanged();
  }

  public void toggleSelection(int position) {
    // An absent key counts as false, so the first toggle on a row selects it.
    selectView(position, !selectedTemperatureId.get(position));
  }

  /**
   * Deletes false entries instead of storing them, so size() equals the number of selected rows.
   */
  public void selectView(int position, boolean value) {
    if (value)
      selectedTemperatureId.put(position, value);
    else
      selectedTemperatureId.delete(position);
  }

  public void clearSelection() {
    // Swaps in a new empty array instead of clearing in place, so a reference obtained earlier
    // from getSelectedTemperatureId keeps the old entries; no redraw is requested here.
    selectedTemperatureId = new SparseBooleanArray();
  }

  /**
   * Returns the live array, not a copy, so changes made through it alter what getView highlights.
   */
  public SparseBooleanArray getSelectedTemperatureId() {
    return selectedTemperatureId;

  }
}
