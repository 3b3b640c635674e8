/*
 * Shows the signed-in user's member profiles in one swipeable pager and the chosen profile's
 * temperature readings in a second pager below it, all loaded through DBManager. onCreateView
 * builds the DBManager and then calls initMemberPager, which loads the profiles for CUR_USER_ID.
 * If there are none, only the add-member button is shown, and clicking it asks the host activity,
 * through OnTemperatureListener, to show AddMemberFragment. Selecting a member page reloads the
 * temperature pager for that profile's id. Each pager shows or hides its own pair of arrow images
 * to signal whether more pages lie to the left or right.
 */
package lorvetec.com.lorvetec.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lorvetec.com.lorvetec.Adapter.MembersPagerAdapter;
import lorvetec.com.lorvetec.Adapter.TemperaturePagerAdapter;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Model.ProfileTemperature;
import lorvetec.com.lorvetec.Model.UserProfile;
import lorvetec.com.lorvetec.R;

public class TemperatureFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same strings, or the
     * values read back as defaults.
     */
    private static final String ARG_CUR_USER_ID = "CUR_USER_ID";
    private static final String ARG_CUR_USER_NAME = "CUR_USER_NAME";

    /**
     * Id of the signed-in user, passed to both DBManager queries; it stays 0 if the fragment was
     * created without arguments, because onCreate reads them only when a Bundle is set.
     */
    private int CUR_USER_ID;
    private String CUR_USER_NAME;
    private OnTemperatureListener mListener;
    private DBManager dbManager;
    /**
     * Loaded member profiles, in the same order as the member pager's pages; null when
     * getUserProfiles finds none.
     */
    private UserProfile[] profiles;

    public TemperatureFragment() {
        // Required empty public constructor
    }

    /**
     * Values travel in the arguments Bundle rather than constructor parameters, so a fragment
     * recreated through the empty constructor gets them back in onCreate.
     */
    public static TemperatureFragment newInstance(int cur_user_id, String cur_user_name) {
        TemperatureFragment fragment = new TemperatureFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CUR_USER_NAME, cur_user_name);
        args.putInt(ARG_CUR_USER_ID, cur_user_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            CUR_USER_NAME = getArguments().getString(ARG_CUR_USER_NAME);
            CUR_USER_ID = getArguments().getInt(ARG_CUR_USER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_temperature2,container,false);
        // Created before initMemberPager runs because both pager setups query it; a new instance
        // is made each time the view is recreated.
        dbManager = new DBManager(getActivity(),null,null, SwaiveConfig.getDbVersion());
        Button btnAddMember = (Button)view.findViewById(R.id.btnAddMember);
        btnAddMember.setOnClickListener(this);
        initMemberPager(view);
        return view;
    }

    private void initMemberPager(View view){
        Button btnAddMember = (Button)view.findViewById(R.id.btnAddMember);
        // A null result means the user has no members: the add button stays visible and neither
        // pager is filled.
        profiles = dbManager.getUserProfiles(CUR_USER_ID,getActivity());
        if(profiles != null){
            btnAddMember.setVisibility(View.GONE);
            populateMembersPager(profiles,view);
        }else {
            btnAddMember.setVisibility(View.VISIBLE);
        }
    }

    private void populateMembersPager(final UserProfile[] profiles, final View view) {
        final ViewPager membersPager = (ViewPager)view.findViewById(R.id.pagerMembers);
        membersPager.setAdapter(new MembersPagerAdapter(profiles,getActivity()));
        final int profilesCount = profiles.length;
        final ImageView imgLeftArrow = (ImageView)view.findViewById(R.id.imgLeftArrow);
        final ImageView imgRightArrow = (ImageView)view.findViewById(R.id.imgRightArrow);

        // With a single profile there is nothing to scroll to, so both arrows are hidden at once;
        // with more, they keep their layout visibility until the first scroll callback.
        if(profilesCount == 1){
            imgLeftArrow.setVisibility(View.INVISIBLE);
            imgRightArrow.setVisibility(View.INVISIBLE);
        }

        membersPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (profilesCount > 1) {
                if(position == 0){
                    imgLeftArrow.setVisibility(View.INVISIBLE);
                    imgRightArrow.setVisibility(View.VISIBLE);
                }else if(position == (profilesCount -1)){
                    imgLeftArrow.setVisibility(View.VISIBLE);
                    imgRightArrow.setVisibility(View.INVISIBLE);
                }else{
                    imgLeftArrow.setVisibility(View.VISIBLE);
                    imgRightArrow.setVisibility(View.VISIBLE);
                }
            }else{
                imgLeftArrow.setVisibility(View.INVISIBLE);
                imgRightArrow.setVisibility(View.INVISIBLE);
            }
            }

            @Override
            public void onPageSelected(int position) {
                // The page index maps straight into profiles because the adapter was built from
                // the same array.
                initTempPager(view,profiles[position].get_id());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

           // Fills the temperature pager for the first profile, since no page-selected callback
           // arrives for the page shown at start.
           initTempPager(view,profiles[0].get_id());

    }

    /**
     * Null temperatures hides the temperature pager and shows the "no record" text, leaving any
     * earlier listener in place.
     */
    private void initTempPager(View view,int cur_prof_id){
        // Readings are filtered by both the user id and the profile id.
        ProfileTemperature[] temperatures = dbManager.getProfileTemperatures(CUR_USER_ID,cur_prof_id);
        TextView txtNoRecord = (TextView)view.findViewById(R.id.txtNoRecord);
        if(temperatures != null){
            txtNoRecord.setVisibility(View.GONE);
            view.findViewById(R.id.pagerTemp).setVisibility(View.VISIBLE);
            populateTempPager(view,temperatures);
        }else{
            txtNoRecord.setVisibility(View.VISIBLE);
            view.findViewById(R.id.pagerTemp).setVisibility(View.INVISIBLE);
        }

    }

    private void populateTempPager(View view, ProfileTemperature[] temperatures)
    {
      // Sets a fresh adapter on every call. The second arrow pair (imgLeftArrow2/imgRightArrow2)
      // is used so the member pager's arrows are left alone.
      final ViewPager tempPager = (ViewPager)view.findViewById(R.id.pagerTemp);
        tempPager.setAdapter(new TemperaturePagerAdapter(getActivity(),temperatures));

        final int tempCount = temperatures.length;
        final ImageView imgLeftArrow = (ImageView)view.findViewById(R.id.imgLeftArrow2);
        final ImageView imgRightArrow = (ImageView)view.findViewById(R.id.imgRightArrow2);

        if(tempCount == 1){
            imgLeftArrow.setVisibility(View.INVISIBLE);
            imgRightArrow.setVisibility(View.INVISIBLE);
        }


        tempPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Same arrow rule as the member pager: with 4 readings, position 0 shows only the
                // right arrow, 3 only the left, and 1 or 2 both.
                if(tempCount > 1) {
                    if (position == 0) {
                        imgLeftArrow.setVisibility(View.INVISIBLE);
                        imgRightArrow.setVisibility(View.VISIBLE);
                    } else if (position == (tempCount - 1)) {
                        imgLeftArrow.setVisibility(View.VISIBLE);
                        imgRightArrow.setVisibility(View.INVISIBLE);
                    } else {
                        imgLeftArrow.setVisibility(View.VISIBLE);
                        imgRightArrow.setVisibility(View.VISIBLE);
                    }
                }else{
                    imgLeftArrow.setVisibility(View.INVISIBLE);
                    imgRightArrow.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Equal to tempCount; it is captured as a final local so the Runnable can use it.
        final int unassignedCount = temperatures.length;
        // Jump to the most recent reading once the pager has laid out
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // For example, 4 readings scroll smoothly to item 3, the last page of the adapter.
                tempPager.setCurrentItem(unassignedCount-1,true);
            }
        },100);

    }

    @Override
    public void onClick(View v) {
        // A click does nothing unless a host listener was stored in onAttach.
        if(mListener != null){
            mListener.onFragmentInteraction(new AddMemberFragment(),"tag_add_member");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnTemperatureListener, or attaching fails with a
        // RuntimeException.
        if(context instanceof OnTemperatureListener){
            mListener = (OnTemperatureListener)context;
        }else {
            throw new RuntimeException(context.toString()
                    + "Must Implement OnGraphListener"
            );
        }
    }

    /**
     * The host receives a fragment to show and the tag to show it under.
     */
    public interface OnTemperatureListener {
        void onFragmentInteraction(Fragment fragment,String tag);
    }
}
