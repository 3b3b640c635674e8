/*
 * Shows the signed-in user's member profiles from the local database beside a sick score, and lets
 * the user edit or delete profiles through a multi-select action mode. onCreate reads the user id
 * saved in shared preferences at login, loads that user's profiles and builds the list only when
 * at least one exists. The score comes from IllnessParser's static values, else from a saved
 * preference string, else a warning icon is shown. A static field exposes the live instance, and
 * some actions reach into SwaiveHomeActivity as parent or through its static instance.
 */
package lorvetec.com.lorvetec;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import lorvetec.com.lorvetec.Adapter.MembersAdapter;
import lorvetec.com.lorvetec.Config.Flags;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Helpers.IllnessParser;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.UserProfile;

public class MembersActivity extends Activity {

    private DBManager dbManager;
    private static final String TAG = SwaiveConfig.getTag();
    private static final String url = SwaiveConfig.getWebserviceUrl();
    private static final String PREF_NAME = SwaiveConfig.getPrefName();

    private ProgressBar progressBar;
    private TextView progressText;
    private ListView membersList;
    private UserProfile[] profiles;

    private ProgressBar progressSickScore;
    private TextView txtSickScore;
    private ImageView imgSickWarning;
    /**
     * Set in onCreate, so other code can reach the live instance without holding a reference to
     * it.
     */
    public static MembersActivity membersActivity;
    private boolean doubleBackToExitPressedOnce = false;


    private ArrayList<UserProfile> listProfiles;
    private MembersAdapter membersAdapter;
    private SharedPreferences sharedPreferences;

    private int CUR_USERID =0;
    /**
     * The score kept as text, for example "37.8", because both sources supply it as a string.
     */
    private String sickScoreTM="0";

    private TextView lblUserNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_members);

        membersActivity=this;

        // Index 3 marks this screen as the active tab.
        Flags.setTAB_INDEX(3);

        sharedPreferences=getSharedPreferences(PREF_NAME, 0); // 0 - for private mode

        dbManager=new DBManager(this,null,null,SwaiveConfig.getDbVersion());

        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        progressText = (TextView) findViewById(R.id.progressText);

        progressBar.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);

        progressSickScore = (ProgressBar) findViewById(R.id.progressSickScore);
        txtSickScore = findViewById(R.id.txtSickScore);
        imgSickWarning =  findViewById(R.id.imgSickWarning);

        // Runs before the profiles load, so the score area is filled even when the user has no
        // members.
        setSickScore();

        String CUR_USERNAME="";
        sharedPreferences.edit();

        // Both keys must exist; otherwise CUR_USERID stays 0 and profiles are loaded for id 0.
        if(sharedPreferences.contains("LOGGED_IN_USERID") && sharedPreferences.contains("LOGGED_IN_USERNAME"))
        {
            CUR_USERID=sharedPreferences.getInt("LOGGED_IN_USERID",0);
            CUR_USERNAME=sharedPreferences.getString("LOGGED_IN_USERNAME",null);
        }

        Log.d(TAG,"Getting Profile For ID : "+CUR_USERID+" : "+CUR_USERNAME);

        listProfiles=new ArrayList<>();
        listProfiles.clear();

        listProfiles=dbManager.getUserProfilesList(CUR_USERID);

        // With a null or empty list no adapter is attached, so the list view stays empty and
        // offers no selection.
        if(listProfiles!=null && listProfiles.size()>0){
            displayProfiles();
        }

    }

    /**
     * Puts the score area into its loading state; a later call to setSickScore replaces the
     * spinner with the score or the warning.
     */
    public void initialiseSickScore(){
        Log.d(TAG,"SickDialog Initialised");

        progressSickScore.setVisibility(View.VISIBLE);
        txtSickScore.setVisibility(View.INVISIBLE);
        imgSickWarning.setVisibility(View.INVISIBLE);
    }

    /**
     * The in-memory values win when IllnessParser has loaded illness names; the saved preference
     * is used only when they have not.
     */
    public void setSickScore(){

        if(IllnessParser.illnessNames!=null){

            sickScoreTM= IllnessParser.sickScore;
            progressSickScore.setVisibility(View.INVISIBLE);
            imgSickWarning.setVisibility(View.INVISIBLE);
            txtSickScore.setVisibility(View.VISIBLE);

            // The text shows the score cut down to a whole number, so "37.8" displays 37, while
            // the colour is chosen from the full 37.8.
            int sickScore=(int)Float.parseFloat(sickScoreTM);

            txtSickScore.setText(String.valueOf(sickScore));
            txtSickScore.setTextColor(SwaiveUtility.getTextColor(Float.parseFloat(sickScoreTM)));

        }else if(sharedPreferences.contains("SWAIVE_SICK_SCORE_STRING")){

            sickScoreTM= sharedPreferences.getString("SWAIVE_SICK_SCORE_STRING","0");
            progressSickScore.setVisibility(View.INVISIBLE);
            imgSickWarning.setVisibility(View.INVISIBLE);
            txtSickScore.setVisibility(View.VISIBLE);

            int sickScore=(int)Float.parseFloat(sickScoreTM);
            txtSickScore.setText(String.valueOf(sickScore));
            txtSickScore.setTextColor(SwaiveUtility.getTextColor(Float.parseFloat(sickScoreTM)));

        }else{

            // Neither source has a score, so only the warning icon is shown.
            imgSickWarning.setVisibility(View.VISIBLE);
            progressSickScore.setVisibility(View.INVISIBLE);
            txtSickScore.setVisibility(View.INVISIBLE);
        }
    }

    public void addTemperature(View view){
        // Does nothing unless the home screen has set its static instance.
        if(SwaiveHomeActivity.swaiveHomeActivity!=null){
            SwaiveHomeActivity.swaiveHomeActivity.showSickScoreDialog();
        }
    }

    private void displayProfiles(){

        membersAdapter=new MembersAdapter(this,listProfiles);
        membersList=(ListView)findViewById(R.id.listMembers);
        membersList.setAdapter(membersAdapter);
        membersList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        membersList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int i, long l, boolean b) {

                // The adapter keeps its own selection, keyed by position, beside the list's
                // checked state; invalidate makes onPrepareActionMode run again.
                membersAdapter.toggleSelection(i);
                mode.invalidate();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater=mode.getMenuInflater();
                inflater.inflate(R.menu.menu_members,menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                // Edit applies to a single profile, so its menu item is hidden once more than one
                // row is checked.
                if(membersList.getCheckedItemCount()>1){
                    menu.findItem(R.id.edit).setVisible(false);
                }else{
                    menu.findItem(R.id.edit).setVisible(true);
                }

                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {

                membersAdapter.notifyDataSetChanged();

                switch (menuItem.getItemId()){

                    case R.id.delete:

                        SparseBooleanArray positions=membersAdapter.getSelectedMembersId();
                        // Selection keys are adapter positions, taken from the last, so a removal
                        // never moves a row still to be removed.
                        for(int i=positions.size()-1;i>=0;i--){
                            if(positions.valueAt(i)){

                                UserProfile userProfile=(UserProfile)membersAdapter.getItem(positions.keyAt(i));
                                Log.d(TAG,"POSITION OF SPARSE ARRAY : "+positions.keyAt(i)+" Name : "+userProfile.get_profileName()+" Cloud Status: "+userProfile.get_syncStatus());
                                // A profile whose sync status is "Cloud" is removed only while the
                                // device is online; offline, the mode ends and a toast explains
                                // why.
                                if(userProfile.get_syncStatus().equals("Cloud")){

                                    if(SwaiveUtility.isOnline(MembersActivity.this)){
                                        membersAdapter.remove(userProfile);
                                        membersAdapter.notifyDataSetChanged();
                                        mode.finish();
                                    }else{
                                        mode.finish();
                                        Toast.makeText(MembersActivity.this,"Unable to Delete Check Internet",Toast.LENGTH_LONG).show();

                                    }
                                }else{

                                    membersAdapter.remove(userProfile);
                                    membersAdapter.notifyDataSetChanged();
                                    mode.finish();
                                }
                            }
                        }

                        break;

                    case R.id.edit:

                        Intent editIntent = new Intent(MembersActivity.this,EditMemberActivity.class);
                        SparseBooleanArray position1=membersAdapter.getSelectedMembersId();
                        // Edit is visible only with one row checked, so one PROFILE_ID is normally
                        // put; with several, the last selected key would win.
                        for(int i=0;i<position1.size();i++){
                            if(position1.valueAt(i)){
                                editIntent.putExtra("PROFILE_ID",((UserProfile)membersAdapter.getItem(position1.keyAt(i))).get_id());
                            }
                        }
                        startActivity(editIntent);

                        break;
                }

                mode.finish();
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

                // Clears the adapter's selection whenever the action mode ends, whether by an
                // action or by the user dismissing it.
                membersAdapter.clearSelection();

            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();

        Log.d(TAG,"Activity Started");


    }

    @Override
    public void onBackPressed() {
        // A second Back within 2000 ms exits; the delayed task resets the flag, so a later press
        // only shows the toast again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    public void switchTabInActivity(int indexTabToSwitchTo){
        // Works only when this activity is hosted inside a SwaiveHomeActivity; any other parent
        // fails the cast.
        SwaiveHomeActivity parentActivity = (SwaiveHomeActivity) getParent();
        parentActivity.switchTab(indexTabToSwitchTo);
    }
}
