/*
 * Shows temperature readings that are not yet assigned to any member in a swipeable pager, and
 * lets the user hand the reading currently shown to AssignMemberFragment. onCreateView loads the
 * readings from DBManager and builds the pager only when at least one exists. The page-change
 * listener keeps the temperature field pointing at the visible reading. Tapping imgUnassigned
 * packs that reading's values, the user's id and name, and the default profile id into a Bundle,
 * then passes the new fragment to the host activity through UnAssignedTempListener, which onAttach
 * requires.
 */
package lorvetec.com.lorvetec.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lorvetec.com.lorvetec.Adapter.UnassignedTempPagerAdapter;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Model.Temperature;
import lorvetec.com.lorvetec.R;
import lorvetec.com.lorvetec.View.RoundedImageView;

public class UnAssignedTempFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_CUR_USER_ID = "CUR_USER_ID";
    private static final String ARG_CUR_USER_NAME = "CUR_USER_NAME";
    /**
     * Read in onCreate and reused as the key when the value is forwarded to AssignMemberFragment,
     * so both fragments must agree on this string.
     */
    private static final String ARG_DEF_PROFILE_ID = "DEF_PROFILE_ID";

    private String CUR_USER_NAME;
    private int CUR_USER_ID, DEF_PROFILE_ID;

    private UnAssignedTempListener mListenr;
    private DBManager dbManager;
    /**
     * Reading on the currently selected page. It stays null unless populateUnAssignedPager ran, so
     * onClick treats null as nothing to assign.
     */
    private Temperature temperature;


    public UnAssignedTempFragment() {}

    public static UnAssignedTempFragment newInstance(int cur_user_id,String cur_user_name) {
       UnAssignedTempFragment fragment = new UnAssignedTempFragment();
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
            // Bundle.getInt yields 0 for an absent key, so DEF_PROFILE_ID is 0 unless the
            // arguments carry this key.
            DEF_PROFILE_ID = getArguments().getInt(ARG_DEF_PROFILE_ID);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement UnAssignedTempListener, or attaching fails with a
        // RuntimeException.
        if(context instanceof UnAssignedTempListener){
            mListenr = (UnAssignedTempListener)context;
        }else{
            throw new RuntimeException(context.toString()+" Must Implement UnAssignedTempListener");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_un_assigned_temp, container, false);
        // Must exist before initUnAssignedTempPager queries it; a new instance is built on each
        // view creation.
        dbManager = new DBManager(getActivity(),null,null, SwaiveConfig.getDbVersion());
        RoundedImageView imgUnassigned = (RoundedImageView)view.findViewById(R.id.imgUnassigned);
        imgUnassigned.setOnClickListener(this);
        initUnAssignedTempPager(view);
        return view;
    }

    private void initUnAssignedTempPager(View view){
        Temperature[] temperatures = dbManager.getUnassignedTemperatures();
        // A null or empty result leaves the pager without an adapter and temperature null.
        if(temperatures != null && temperatures.length > 0){
            populateUnAssignedPager(view,temperatures);
        }
    }

    private void populateUnAssignedPager(View view, final Temperature[] temperatures){
        final ViewPager unassignedViewPager = (ViewPager)view.findViewById(R.id.pagerUnassignedTemp);
        unassignedViewPager.setAdapter(new UnassignedTempPagerAdapter(getActivity(),temperatures));
        // Preselects the first reading because page 0 is shown at start without an onPageSelected
        // call.
        temperature = temperatures[0];

        final int tempCount = temperatures.length;

        final ImageView imgRightArrow = (ImageView)view.findViewById(R.id.imgRightArrow);

        final ImageView imgLeftArrow = (ImageView)view.findViewById(R.id.imgLeftArrow);

        // With one reading there is nowhere to swipe, so both arrows are hidden immediately.
        if(tempCount == 1){
            imgLeftArrow.setVisibility(View.INVISIBLE);
            imgRightArrow.setVisibility(View.INVISIBLE);
        }

        unassignedViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // With 2 readings, position 0 shows only the right arrow and position 1 only the
                // left. The check runs on every scroll frame.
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
                // The page index matches the array index because the adapter was built from the
                // same temperatures array.
                temperature = temperatures[position];
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgUnassigned:
                // Nothing to assign when there are no unassigned readings
                if(temperature == null){
                    break;
                }
                // The Bundle keys below must match the ones AssignMemberFragment reads.
                // IS_DRUG_SYMPTOM is sent as false from this screen.
                AssignMemberFragment memberFragment = new AssignMemberFragment();
                Bundle bundle = new Bundle();
                bundle.putString("TEMP",temperature.get_temperature());
                bundle.putString("TEMP_TAKEN",temperature.get_temp_taken());
                bundle.putString("CUR_USER_NAME",CUR_USER_NAME);
                bundle.putInt("CUR_USER_ID",CUR_USER_ID);
                bundle.putInt("TEMP_ID",temperature.get_id());
                bundle.putInt(ARG_DEF_PROFILE_ID,DEF_PROFILE_ID);
                bundle.putBoolean("IS_DRUG_SYMPTOM",false);
                memberFragment.setArguments(bundle);
                // The fragment is built even without a listener, but it is only shown when the
                // host was stored in onAttach.
                if(mListenr != null){
                    mListenr.doAction(memberFragment,"tag_assign_member");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The host receives the fragment to show and its tag.
     */
    public interface UnAssignedTempListener {
        void doAction(Fragment fragment,String tag);
    }
}
