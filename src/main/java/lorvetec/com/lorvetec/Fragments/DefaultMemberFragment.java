/*
 * Lists the current user's local profiles so one can be picked as the default, and reports that
 * choice to a web service. The arguments give the user id, name and email; the id selects the
 * profiles from the local database. Tapping a row checks only that row, saves the profile's local
 * id to shared preferences and keeps its cloud id in fields. A Done tap, or the view being torn
 * down, then sends the cloud id, user id, email and a hash signature in a background request.
 */
package lorvetec.com.lorvetec.Fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import java.security.SignatureException;
import java.util.ArrayList;

import lorvetec.com.lorvetec.Adapter.DefaultMemberAdapter;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.DBManager.HttpManager;
import lorvetec.com.lorvetec.DBManager.RequestManager;
import lorvetec.com.lorvetec.Helpers.HashConverter;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.UserProfile;
import lorvetec.com.lorvetec.R;

public class DefaultMemberFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String ARG_CUR_USER_NAME = "CUR_USER_NAME";
    private static final String ARG_CUR_USER_EMAIL = "CUR_USER_EMAIL";
    private static final String ARG_CUR_USER_ID = "CUR_USER_ID";
    private static final String TAG = "DefaultMemberFragment";
    private String CUR_USER_NAME, CUR_USER_EMAIL;
    private int CUR_USER_ID;
    private DBManager dbManager;
    /**
     * Zero means no profile has been picked yet in this fragment, which keeps updateToCloud from
     * sending anything.
     */
    private int SEL_DEF_PROF_ID, SEL_DEF_PROF_CLOUD_ID;
    /**
     * Kept so onItemClick can map a clicked list position back to its profile.
     */
    ArrayList<UserProfile> profiles;

    public static DefaultMemberFragment newInstance(int cur_user_id, String cur_user_name, String cur_user_email) {
        DefaultMemberFragment fragment = new DefaultMemberFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CUR_USER_NAME, cur_user_name);
        args.putString(ARG_CUR_USER_EMAIL, cur_user_email);
        args.putInt(ARG_CUR_USER_ID, cur_user_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            CUR_USER_NAME = getArguments().getString(ARG_CUR_USER_NAME);
            CUR_USER_EMAIL = getArguments().getString(ARG_CUR_USER_EMAIL);
            CUR_USER_ID = getArguments().getInt(ARG_CUR_USER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_default_member, container, false);
        Button btnDone = (Button) view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);
        // Created here rather than in onCreate, so a new database helper is made each time the
        // view is rebuilt.
        dbManager = new DBManager(getActivity(), null, null, SwaiveConfig.getDbVersion());
        initMembersList(view);
        return view;
    }

    private void initMembersList(View view) {
        profiles = dbManager.getUserProfilesList(CUR_USER_ID);

        // With no profiles the list gets no adapter or click listener, so nothing can be selected
        // and no update is sent.
        if (profiles != null && profiles.size() > 0) {
            populateMembersList(view, profiles);
        }
    }

    private void populateMembersList(View view, ArrayList<UserProfile> profiles) {
        ListView membersList = (ListView) view.findViewById(R.id.listMembers);
        membersList.setAdapter(new DefaultMemberAdapter(getActivity(), profiles));
        membersList.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only one checkbox stays checked. getChildAt counts visible rows only, from the first
        // visible position.
        for (int i = 0; i < parent.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) parent.getChildAt(i).findViewById(R.id.checkbox);
            // Child i sits at adapter position first visible + i; for example with row 4 at the
            // top, child 2 is position 6 and is checked only if 6 was tapped.
            if (parent.getFirstVisiblePosition() + i == position) {
                checkBox.setChecked(true);
                // position indexes the adapter's list, which is this same profiles list, so the
                // profile matches the tapped row.
                UserProfile userProfile = profiles.get(position);
                storeDefaultProfile(userProfile);

            } else {
                checkBox.setChecked(false);
            }
        }
    }


    /**
     * The local id is always saved to preferences. The cloud id is taken only from profiles whose
     * sync status is "CLOUD"; any other profile has none, so 0 is sent.
     */
    private void storeDefaultProfile(UserProfile profile) {
        SharedPreferences preferences = getActivity().getSharedPreferences(SwaiveConfig.getPrefName(), 0);
        // toUpperCase makes the status check ignore case, so "cloud" also counts; a null status
        // would throw here.
        if (profile.get_syncStatus().toUpperCase().equals("CLOUD")) {
            SEL_DEF_PROF_ID = profile.get_id();
            SEL_DEF_PROF_CLOUD_ID = profile.get_cloudId();
            preferences.edit().putInt("SWAIVE_DEFAULT_PROF_ID", SEL_DEF_PROF_ID).apply();
        } else {
            SEL_DEF_PROF_ID = profile.get_id();
            SEL_DEF_PROF_CLOUD_ID = 0;
            preferences.edit().putInt("SWAIVE_DEFAULT_PROF_ID", SEL_DEF_PROF_ID).apply();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sends the current selection when the view goes away, so leaving without Done still
        // reports it; a Done tap before leaving sends it a second time.
        updateToCloud();
    }

    private void updateToCloud() {
        // Runs only after a row was tapped; each call after that sends a new request, since the
        // selection is not cleared.
        if (SEL_DEF_PROF_ID != 0) {

            String signature = null;
            try {
                // If hashing fails, signature stays null and the request is still built and sent
                // with it.
                signature = HashConverter.hashMac(CUR_USER_EMAIL);
            } catch (SignatureException e) {
                e.printStackTrace();
            }

            RequestManager request = new RequestManager();
            request.setUri(SwaiveConfig.getWebserviceUrl() + "/updateDefaultProfileID");
            request.setParam("id", "" + CUR_USER_ID);
            request.setParam("email", CUR_USER_EMAIL);
            // The cloud id, not the local one, is sent; it is 0 for a profile that is not synced.
            request.setParam("default_profile_id", "" + SEL_DEF_PROF_CLOUD_ID);
            request.setParam("signature", signature);

            Loader loader = new Loader();
            // Network access must not run on the main thread, so the request goes to an AsyncTask.
            loader.execute(new RequestManager[]{request});
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone:
                updateToCloud();
                break;
        }
    }

    private class Loader extends AsyncTask<RequestManager, Void, Void> {

        @Override
        protected Void doInBackground(RequestManager... params) {
            // When offline nothing is sent and no message appears.
            if (SwaiveUtility.isOnline(getActivity())) {
                String content = null;
                try {
                    content = HttpManager.getWebData(params[0]);
                } catch (Exception e) {
                    // Toasts have to be shown on the UI thread
                    final Activity activity = getActivity();
                    // getActivity returns null once the fragment is detached, which can happen
                    // before the background call finishes.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                // content is still null here when the call threw.
                Log.d(TAG, "RESPONSE : " + content);

            }
            return null;
        }
    }

}
