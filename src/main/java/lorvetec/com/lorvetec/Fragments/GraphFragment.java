/*
 * Shows a swipeable pager of the current user's profiles, and below it the temperature history of
 * whichever profile is on screen. The host activity must implement GraphDataCommunicator, enforced
 * in onAttach, which runs before onCreateView. Each time a profile is loaded, its temperatures
 * without drugs are handed to the host for the graph, while its full unsorted list fills the
 * history ListView. Left and right arrow images are shown or hidden to mark whether more profiles
 * lie on each side.
 */
package lorvetec.com.lorvetec.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;

import lorvetec.com.lorvetec.Adapter.GraphPagerAdapter;
import lorvetec.com.lorvetec.Adapter.TemperatureHistoryAdapter;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Model.ProfileTemperature;
import lorvetec.com.lorvetec.Model.UserProfile;
import lorvetec.com.lorvetec.R;

public class GraphFragment extends Fragment implements AbsListView.MultiChoiceModeListener {

    private static final String ARG_CUR_USER_NAME = "CUR_USER_NAME";
    private static final String ARG_CUR_USER_ID = "CUR_USER_ID";
    private static final String TAG = "GraphFragment";
    private String CUR_USER_NAME;
    private int CUR_USER_ID;
    private DBManager dbManager;
    /**
     * The host activity, set in onAttach; receives graph data each time a profile is loaded.
     */
    private GraphDataCommunicator graphDataLoader;

    public static GraphFragment newInstance(int cur_user_id, String cur_user_name) {
        GraphFragment fragment = new GraphFragment();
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
        View view = inflater.inflate(R.layout.fragment_graph, container, false);
        dbManager = new DBManager(getActivity(), null, null, SwaiveConfig.getDbVersion());
        initMembersPager(view);
        return view;
    }

    private void initMembersPager(View view) {
        UserProfile[] userProfiles = dbManager.getUserProfiles(CUR_USER_ID, getActivity());
        // When the database returns no array, the pager stays empty and no history is shown.
        if (userProfiles != null) {
            populateMemberPager(userProfiles, view);
        }
    }

    /**
     * Expects at least one profile, since the first one is loaded straight away without waiting
     * for a page change.
     */
    private void populateMemberPager(final UserProfile[] userProfiles, final View view) {
        ViewPager membersPager = (ViewPager) view.findViewById(R.id.pagerGraph);
        GraphPagerAdapter graphPagerAdapter = new GraphPagerAdapter(userProfiles, getActivity());
        membersPager.setAdapter(graphPagerAdapter);
        final ImageView imgLeftArrow = (ImageView) view.findViewById(R.id.imgLeftArrow);
        final ImageView imgRightArrow = (ImageView) view.findViewById(R.id.imgRightArrow);
        final int profilesCount = userProfiles.length;
        // With one profile there is nowhere to swipe, so both arrows are hidden from the start;
        // with more, both stay as the layout left them until the first scroll.
        if (profilesCount == 1) {
            imgLeftArrow.setVisibility(View.INVISIBLE);
            imgRightArrow.setVisibility(View.INVISIBLE);

        }
        loadTempList(userProfiles[0], view);   // To Load the first profile's temperatures list

        membersPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // position is the page at the left of the current scroll; for example with three
                // profiles, 0 hides the left arrow, 2 hides the right, and 1 shows both.
                if (profilesCount > 1) {
                    if (position == 0) {
                        imgLeftArrow.setVisibility(View.INVISIBLE);
                        imgRightArrow.setVisibility(View.VISIBLE);
                    } else if (position == profilesCount - 1) {
                        imgLeftArrow.setVisibility(View.VISIBLE);
                        imgRightArrow.setVisibility(View.INVISIBLE);
                    } else {
                        imgLeftArrow.setVisibility(View.VISIBLE);
                        imgRightArrow.setVisibility(View.VISIBLE);
                    }
                } else {
                    imgLeftArrow.setVisibility(View.INVISIBLE);
                    imgRightArrow.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Reloads the history and graph data for the profile at the selected index of the
                // array the adapter was given.
                loadTempList(userProfiles[position], view);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void loadTempList(UserProfile userProfile, View view) {
        // Two queries for the same profile: the unsorted one fills the history list, and the one
        // without drugs goes to the host's graph.
        ProfileTemperature[] arrProfileTemp = dbManager.getProfileTemperaturesUnsorted(CUR_USER_ID, userProfile.get_id());
        ProfileTemperature[] temperatures = dbManager.getProfileTemperaturesWithoutDrugs(CUR_USER_ID, userProfile.get_id());
        // temperatures is passed on as returned, even if null.
        if (graphDataLoader != null) {
            graphDataLoader.loadGraphData(temperatures);
        }
        ListView lisHistory = (ListView) view.findViewById(R.id.listHistoryTemperature);
        RelativeLayout layoutHint = (RelativeLayout) view.findViewById(R.id.layoutGraphHint);
        // A null array means no history: the list is hidden and the hint is shown instead.
        if (arrProfileTemp != null) {
            ArrayList<ProfileTemperature> listProfileTemp = new ArrayList<>(Arrays.asList(arrProfileTemp));
            lisHistory.setVisibility(View.VISIBLE);
            layoutHint.setVisibility(View.GONE);
            populateTempList(listProfileTemp, view);
        } else {
            lisHistory.setVisibility(View.GONE);
            layoutHint.setVisibility(View.VISIBLE);
        }
    }

    private void populateTempList(ArrayList<ProfileTemperature> listProfileTemp, View view) {
        ListView tempList = (ListView) view.findViewById(R.id.listHistoryTemperature);
        RelativeLayout layoutHint = (RelativeLayout) view.findViewById(R.id.layoutGraphHint);
        // Leaves the hint invisible, so it still takes layout space even though loadTempList had
        // set it to gone.
        layoutHint.setVisibility(View.INVISIBLE);
        tempList.setVisibility(View.VISIBLE);
        tempList.setAdapter(new TemperatureHistoryAdapter(getActivity(), listProfileTemp));
        // The listener only receives callbacks when the list's choice mode is multiple-modal.
        tempList.setMultiChoiceModeListener(this);
    }


    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
    }

    /**
     * Returning false aborts the action mode, so no multi-select mode is ever started from the
     * list.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    /**
     * Implemented by the host activity to receive the temperatures for the graph.
     */
    public interface GraphDataCommunicator {
        void loadGraphData(ProfileTemperature[] temperatures);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the interface, so graphDataLoader is
        // non-null once the fragment is attached.
        if (context instanceof GraphDataCommunicator) {
            graphDataLoader = (GraphDataCommunicator) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement GraphDataCommunicator");
        }
    }
}
