/*
 * Lets the user attach a pending record to one of the current user's profiles, or discard pending
 * temperature readings. The arguments choose one of two modes. Temperature mode carries an
 * unassigned reading's id, value, time and a default profile id, while drug/symptom mode carries a
 * name, a time and a medication flag. onCreateView builds the shared dbManager and the profile
 * list. A tap on a profile builds a ProfileTemperature, saves it through dbManager and returns,
 * through the host listener, to TemperatureFragment. In temperature mode the unassigned reading is
 * deleted first, and a reading for the default profile is also passed to the host's
 * insertTempToSHealth.
 */
package lorvetec.com.lorvetec.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Calendar;

import lorvetec.com.lorvetec.Adapter.UnassignedMembersAdapter;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.DBManager.RequestManager;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.ProfileTemperature;
import lorvetec.com.lorvetec.Model.UserProfile;
import lorvetec.com.lorvetec.R;

/**
 * Assign Member Fragment
 *
 */
public class AssignMemberFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String ARG_CUR_USER_NAME = "CUR_USER_NAME";
    private static final String ARG_CUR_USER_ID = "CUR_USER_ID";
    private static final String ARG_IS_DRUG_SYMPTOM="IS_DRUG_SYMPTOM";
    private static final String ARG_CUR_TEMP_ID = "TEMP_ID";
    private static final String ARG_CUR_TEMP = "TEMP";
    private static final String ARG_CUR_TEMP_TAKEN = "TEMP_TAKEN";
    private static final String ARG_DEF_PROFILE_ID="DEF_PROFILE_ID";
    private static final String ARG_DRUG_NAME="DRUG_SYMPTOM";
    private static final String ARG_DRUG_SYMPTOM_TAKEN="TIME_TAKEN";
    private static final String ARG_IS_MED="IS_MED";

    private String CUR_TEMP,CUR_TEMP_TAKEN;
    private String DRUG_SYMPTOM,DRUG_SYMPTOM_TAKEN;
    private int CUR_USER_ID,DEF_PROFILE_ID;
    private int CUR_TEMP_ID;
    private UserProfile[] profiles;
    private DBManager dbManager;
    private boolean IS_DRUG_SYMPTOM,IS_DRUG;
    private UserProfile selectedProfile;
    private OnFragmentInteractionListener mListener;

    public AssignMemberFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AssignMemberFragment.
     */
    public static AssignMemberFragment newInstance(int cur_user_id,String cur_user_name) {
        AssignMemberFragment fragment = new AssignMemberFragment();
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
            CUR_USER_ID=getArguments().getInt(ARG_CUR_USER_ID);
            // Bundle.getBoolean returns false for a missing key. A bundle built only by
            // newInstance therefore selects temperature mode, and its unset ints read 0 and its
            // strings read null.
            IS_DRUG_SYMPTOM=getArguments().getBoolean(ARG_IS_DRUG_SYMPTOM);
            if(!IS_DRUG_SYMPTOM) {
                CUR_TEMP_ID = getArguments().getInt(ARG_CUR_TEMP_ID);
                CUR_TEMP = getArguments().getString(ARG_CUR_TEMP);
                CUR_TEMP_TAKEN = getArguments().getString(ARG_CUR_TEMP_TAKEN);
                DEF_PROFILE_ID=getArguments().getInt(ARG_DEF_PROFILE_ID);
            }else{
                DRUG_SYMPTOM=getArguments().getString(ARG_DRUG_NAME);
                DRUG_SYMPTOM_TAKEN=getArguments().getString(ARG_DRUG_SYMPTOM_TAKEN);
                IS_DRUG=getArguments().getBoolean(ARG_IS_MED);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_assign_member, container, false);

        // dbManager must exist before initMemberList runs. The click handlers reuse it, so it
        // lives in a field.
        dbManager=new DBManager(getActivity(),null,null, SwaiveConfig.getDbVersion());

        initMemberList(view);

        LinearLayout ltAddTemp=(LinearLayout)view.findViewById(R.id.ltAddTemp);
        ltAddTemp.setOnClickListener(this);

        LinearLayout ltDeltemp=(LinearLayout)view.findViewById(R.id.ltDeltemp);
        ltDeltemp.setOnClickListener(this);

        LinearLayout ltDelAlltemp=(LinearLayout)view.findViewById(R.id.ltDelAlltemp);
        ltDelAlltemp.setOnClickListener(this);

        return view;
    }

    private void initMemberList(View view) {
        // profiles is kept in a field so onItemClick can map a row position back to a profile.
        // When the result is null or empty, no adapter or item listener is installed and nothing
        // can be tapped.
        profiles=dbManager.getUserProfiles(CUR_USER_ID,getActivity());
        if(profiles!=null && profiles.length>0){
            populateMembersList(view,profiles);
        }
    }

    private void populateMembersList(View view, UserProfile[] profiles) {
        ListView membersList=(ListView)view.findViewById(R.id.listUnassignedMembers);
        UnassignedMembersAdapter adapter=new UnassignedMembersAdapter(getActivity(),profiles);
        // The adapter is built from the same array as the profiles field, so a row position
        // indexes that array directly.
        membersList.setAdapter(adapter);
        membersList.setOnItemClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, a later goHome, goToMembers or addToSHealth call does nothing
        // after the fragment leaves its activity.
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedProfile=profiles[position];
        validateTemp(profiles[position]);
    }

    private void validateTemp(UserProfile userProfile) {
        ProfileTemperature temperature=new ProfileTemperature();
        temperature.set_user_id(CUR_USER_ID);
        temperature.set_profile_id(userProfile.get_id());
        // "0" is a placeholder. Drug and symptom records keep it, and temperature mode overwrites
        // it with CUR_TEMP.
        temperature.set_temperature("0");

        if(IS_DRUG_SYMPTOM){
            temperature.set_drug_symptom(DRUG_SYMPTOM);
            // temp_type 1 marks a medication and 2 marks a symptom. The sync status "Cloud" here,
            // against "Local" for temperatures, also tells the two kinds of record apart.
            if(IS_DRUG){
                temperature.set_temp_type(1);
            }else{
                temperature.set_temp_type(2);
            }
            temperature.set_syncStatus("Cloud");
            temperature.set_time_taken(DRUG_SYMPTOM_TAKEN);
            addDrugSymptom(temperature);
        }else{
            temperature.set_syncStatus("Local");
            temperature.set_temperature(CUR_TEMP);
            // The time taken is the time stored with the unassigned reading.
            temperature.set_time_taken(CUR_TEMP_TAKEN);
            addTemperature(temperature);
        }
    }

    private void addDrugSymptom(ProfileTemperature temperature){
        dbManager.addProfileTemperature(temperature);
        goHome();
    }

    private void addTemperature(ProfileTemperature temperature){
        // Deleting CUR_TEMP_ID before inserting moves the reading from the unassigned table to the
        // profile, so it is not offered for assignment again.
        dbManager.deleteUnassignedTemperature(CUR_TEMP_ID);
        dbManager.addProfileTemperature(temperature);

        // Forwarding happens after the local insert and before navigation, while mListener is
        // still set.
        addToSHealth(temperature);

        goHome();
    }

    private void goHome() {
        if (mListener != null) {
            mListener.onFragmentInteraction(new TemperatureFragment(), "tag_temperature");
        }
    }

    private void addToSHealth(ProfileTemperature temperature) {

        // A DEF_PROFILE_ID of 0 means no default profile, so nothing is forwarded. Otherwise only
        // readings for that one profile are forwarded.
        if(DEF_PROFILE_ID!=0) {
            if (DEF_PROFILE_ID == temperature.get_profile_id()) {
                if (mListener != null) {
                    // The value is parsed back from its stored string and converted with
                    // getCelsius. The timestamp is the current time, not the time the reading was
                    // taken. parseFloat throws if the string is null or not numeric.
                    mListener.insertTempToSHealth(Calendar.getInstance().getTimeInMillis(), SwaiveUtility.getCelsius(Float.parseFloat(temperature.get_temperature())));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // These three layout clicks work on unassigned readings and need no selected profile.
        switch (v.getId()){
            case R.id.ltAddTemp:
                goToMembers();
                break;
            case R.id.ltDeltemp:
                // Removes only the reading whose id came in the arguments, then leaves the screen.
                dbManager.deleteUnassignedTemperature(CUR_TEMP_ID);
                goHome();
                break;
            case R.id.ltDelAlltemp:
                // Removes every unassigned reading, not just the one passed in.
                dbManager.deleteAllUnassignedTemperature();
                goHome();
                break;
        }
    }

    private void goToMembers() {
        if (mListener != null) {
            mListener.onFragmentInteraction(new AddMemberFragment(), "tag_add_member");
        }
    }


    /**
     * The host activity must implement both navigation and forwarding, as onAttach enforces.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Fragment to_fragment,String tag);
        void insertTempToSHealth(long date,float temp);
    }

    private class Loader extends AsyncTask<RequestManager, Void, Void> {

        @Override
        protected Void doInBackground(RequestManager... params) {
            return null;
        }
    }
}
