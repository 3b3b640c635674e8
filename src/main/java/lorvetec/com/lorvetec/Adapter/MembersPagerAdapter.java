/*
 * Builds one ViewPager page per user profile, showing the name, either a photo decoded from stored
 * bytes or a two-character prefix, and a period label. The label measures from the profile's
 * date-of-birth string to now. The string is parsed as yyyy-MM-dd, then Joda-Time splits the span
 * into years, months and days, and calculatePeriod formats them.
 */
package lorvetec.com.lorvetec.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public class MembersPagerAdapter extends PagerAdapter {

    private String TAG = SwaiveConfig.getTag();
    private String PREF_NAME = SwaiveConfig.getPrefName();

    private LruCache<Integer, Bitmap> imageCache;
    private UserProfile[] userProfilesList;
    private Context context;


    public MembersPagerAdapter(UserProfile[] userProfilesList, Context context){
        this.userProfilesList = userProfilesList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return userProfilesList.length;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View memberView = inflater.inflate(R.layout.fragment_members, container, false);

        // Display profile info
        if (userProfilesList != null) {
            // Reads the array by position, so it must hold at least getCount() entries.
            UserProfile userProfile = userProfilesList[position];

            TextView lblMemberName = (TextView) memberView.findViewById(R.id.lblMemberName);
            TextView lblMembershipDays = (TextView) memberView.findViewById(R.id.lblMembershipDays);

            lblMemberName.setText(userProfile.get_profileName());

            // Computed before the image branch and shown only when there are no image bytes; a
            // name shorter than two characters is used whole.
            String prefix = userProfile.get_profileName().substring(0, Math.min(userProfile.get_profileName().length(), 2));

            // Load image from byte array
            if (userProfile.get_imgBytes() == null) {
                ImageView imgMemberPhoto = (ImageView) memberView.findViewById(R.id.imgMemberPhoto);
                imgMemberPhoto.setImageResource(R.drawable.noimage);

                TextView lblPrefixText = (TextView) memberView.findViewById(R.id.lblPrefixText);
                lblPrefixText.setText(prefix);
            } else {
                // remove prefix
                TextView lblPrefixText = (TextView) memberView.findViewById(R.id.lblPrefixText);
                lblPrefixText.setText("");

                ImageView img = (ImageView) memberView.findViewById(R.id.imgMemberPhoto);
                // Requests a 100x100 decode, larger than the list thumbnails because the page
                // shows a bigger photo.
                img.setImageBitmap(SwaiveUtility.decodeSampledBitmapFromResource(userProfile.get_imgBytes(), 100, 100));
            }


            // calculate membership days

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            // Defaults to the current time, so a dob that fails to parse gives an almost zero
            // span, shown as "0 months, 0 days".
            Date dobDate = c.getTime();

            try {
                dobDate = formatter.parse(userProfile.get_dob());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            lblMembershipDays.setText(calculatePeriod(dobDate, new Date()));

            // The page is added to the container only when the array is non-null, but the view is
            // returned either way as the page key.
            container.addView(memberView, 0);

        }

        return memberView;
    }

    /**
     * With yearMonthDay there is no weeks field, so days holds every leftover day. A span of 3
     * years, 2 months and 5 days shows "3 years, 2 months". A span of 4 months and 10 days shows
     * "4 months, 10 days". A future dob gives non-positive fields and takes the months and days
     * branch.
     */
    private String calculatePeriod(Date dob, Date now) {
        DateTime today = new DateTime(now);
        DateTime birthdate = new DateTime(dob);
        Period period = new Period(birthdate, today, PeriodType.yearMonthDay());

        int days = period.getDays(); // get leftover days
        int months = period.getMonths(); // get leftover months
        int year = period.getYears(); // get leftover years

        String formatBuilder;
        if (year > 0) {
            formatBuilder = year + " years, " + months + " months";
        } else {
            formatBuilder = months + " months, " + days + " days";
        }

        return formatBuilder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

}
