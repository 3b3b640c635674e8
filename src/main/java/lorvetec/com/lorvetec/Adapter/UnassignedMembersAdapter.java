/*
 * Lists user profiles as rows with an avatar, a name and an age text. getView shows the decoded
 * image bytes when a profile has them, and otherwise a placeholder with the first two characters
 * of the name. The age comes from the profile's date of birth through calculatePeriod.
 * ImageLoader, with its UserProfileView holder, downloads a profile image off the main thread,
 * then caches it and puts it into the row.
 */
package lorvetec.com.lorvetec.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.UserProfile;
import lorvetec.com.lorvetec.R;

public class UnassignedMembersAdapter extends ArrayAdapter<UserProfile> {

  private UserProfile[] userProfiles;
  private Context context;

  LayoutInflater inflater;

  public UnassignedMembersAdapter(Context context, UserProfile[] userProfiles) {
    // getView inflates its own row layout and never calls super, so this layout id is not what the
    // rows show.
    super(context, R.layout.list_history_temperature, userProfiles);
    this.userProfiles = userProfiles;
    this.context = context;

    inflater = LayoutInflater.from(getContext());

  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View membersView = convertView;
    if (membersView == null) {
      membersView = inflater.inflate(R.layout.list_family_members, parent, false);
    }
    UserProfile userProfile = userProfiles[position];
    byte[] imgData = userProfile.get_imgBytes();
    String member = userProfile.get_profileName();
    TextView txtMemberFullName = (TextView) membersView.findViewById(R.id.txtMemberFullName);
    TextView txtBirthday = (TextView) membersView.findViewById(R.id.lblBirthDays);

    // Takes up to two leading characters; a one-character name yields just that character.
    String prefix = member.substring(0, Math.min(member.length(), 2));

    if (imgData == null) {
      ImageView imgListMember = (ImageView) membersView.findViewById(R.id.imgListMember);
      imgListMember.setImageResource(R.drawable.noimage);
      TextView txtMemberPrefix = (TextView) membersView.findViewById(R.id.txtMemberPrefix);
      txtMemberPrefix.setText(prefix);

    } else {
      ImageView imgListMember = (ImageView) membersView.findViewById(R.id.imgListMember);
      // Decoded through SwaiveUtility with a 50 by 50 target size.
      imgListMember.setImageBitmap(SwaiveUtility.decodeSampledBitmapFromResource(imgData, 50, 50));
      TextView txtMemberPrefix = (TextView) membersView.findViewById(R.id.txtMemberPrefix);
      // Cleared because a recycled row may still show a previous member's prefix.
      txtMemberPrefix.setText("");
    }

    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    Calendar c = Calendar.getInstance();
    // Defaults to now, so an unparseable date of birth shows as "0 months, 0 days".
    Date dobDate = c.getTime();

    try {
      dobDate = formatter.parse(userProfile.get_dob());
    } catch (ParseException e) {
      e.printStackTrace();
    }
    txtBirthday.setText(calculatePeriod(dobDate, new Date()));
    txtMemberFullName.setText(member);

    return membersView;
  }

  /**
   * Uses a Joda year-month-day period. With at least one full year it shows years and months, e.g.
   * 2 years 3 months 10 days gives "2 years, 3 months"; otherwise it shows months and days. Units
   * are always plural.
   */
  private String calculatePeriod(Date dob, Date now) {

    DateTime current = new DateTime(now);
    DateTime birth = new DateTime(dob);

    Period period = new Period(birth, current, PeriodType.yearMonthDay());

    int days = period.getDays();
    int months = period.getMonths();
    int years = period.getYears();

    String formatBuilder;
    if (years > 0) {
      formatBuilder = years + " years, " + months + " months";
    } else {
      formatBuilder = months + " months, " + days + " days";
    }
    return formatBuilder;
  }

  /**
   * doInBackground runs off the main thread and only fills the holder; caching and view updates
   * happen in onPostExecute on the main thread. An IOException leaves bitmap null, and
   * onPostExecute still runs with that null bitmap.
   */
  private class ImageLoader extends AsyncTask<UserProfileView, Void, UserProfileView> {

    @Override
    protected UserProfileView doInBackground(UserProfileView... params) {
      UserProfileView container = params[0];
      UserProfile profile = container.userProfile;
      String imagePath = SwaiveConfig.getImageUrl() + profile.get_profileImage();
      InputStream is = null;
      try {
        is = (InputStream) new URL(imagePath).getContent();
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        profile.setBitmap(bitmap);
        container.bitmap = bitmap;
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return container;
    }

    @Override
    protected void onPostExecute(UserProfileView userProfileView) {
      SwaiveUtility.cacheImage(userProfileView.bitmap, context, userProfileView.image_name);
      ImageView imgListMember = (ImageView) userProfileView.view.findViewById(R.id.imgListMember);
      imgListMember.setImageBitmap(userProfileView.bitmap);
      TextView txtMemberPrefix = (TextView) userProfileView.view.findViewById(R.id.txtMemberPrefix);
      txtMemberPrefix.setText("");
    }
  }

  /**
   * Carries the profile, the target row view and the results between the background and
   * main-thread halves of ImageLoader.
   */
  class UserProfileView {
    public UserProfile userProfile;
    public Bitmap bitmap;
    public String image_name;
    public View view;
  }
}
