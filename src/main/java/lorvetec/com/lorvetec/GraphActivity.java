/*
 * Shows the logged-in user's profiles in a swipeable pager, with the selected profile's
 * temperature history in a list and a sick score indicator. onCreate binds the views and shows the
 * score, then wires the share button. It reads the logged-in user from shared preferences and
 * calls getMembersList, which loads the profiles from the database and shows the first profile's
 * readings. Each page change stores the chosen profile in SwaiveConfig and rebuilds the list,
 * whose rows can be multi-selected for deletion. Sharing takes a screenshot of the window and also
 * writes the shown profile's readings to a CSV file.
 */
package lorvetec.com.lorvetec;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import lorvetec.com.lorvetec.Adapter.GraphPagerAdapter;
import lorvetec.com.lorvetec.Adapter.TemperatureHistoryAdapter;
import lorvetec.com.lorvetec.Config.Flags;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Helpers.IllnessParser;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.ProfileTemperature;
import lorvetec.com.lorvetec.Model.UserProfile;

public class GraphActivity extends ActionBarActivity {

    private final static String TAG = SwaiveConfig.getTag();
    private static final String url = SwaiveConfig.getWebserviceUrl();
    private static final String PREF_NAME = SwaiveConfig.getPrefName();
    /**
     * Set in onCreate to the most recently created instance; being public and static, it lets
     * other classes reach this screen without holding a reference.
     */
    public static GraphActivity graphActivity;

    /**
     * Request code sent with the storage permission request that is made when no screenshot Uri
     * came back.
     */
    public static final int EXTRENAL_STORAGE_REQUEST = 124;
    /**
     * Id of the profile whose readings are loaded; loadTemperatures updates it.
     */
    private int CUR_PROFILE_ID = 0;

    /*------ Database Instance --------------*/
    private DBManager dbManager;

    private TemperatureHistoryAdapter historyAdapter;
    private ListView historyList;
    private RelativeLayout layoutGraphHint;
    private ImageView imgLeftArrow, imgRightArrow;
    private ViewPager memberPager;
    private ImageView imgSickWarning;
    private TextView txtSickScore;
    private ProgressBar progressSickScore;
    private ImageButton btnShareAction;

    /*----- Array of user profiles --------------------*/
    private UserProfile[] userProfiles;
    /**
     * Readings for the shown profile exactly as the database returned them; the share button's CSV
     * export reads this array, while the adapter gets the list copy below.
     */
    private ProfileTemperature[] profileTemperatures;
    private ArrayList<ProfileTemperature> listProfileTemperatures;

    /*------SharePreferences--------------*/
    private SharedPreferences sharedPreferences;

    /**
     * Stays 0, and CUR_USERNAME stays null, unless both login keys are present in preferences;
     * getMembersList then queries profiles with that 0.
     */
    private int CUR_USERID;
    private String CUR_USERNAME;

    /**
     * Set by the first back press and cleared 2000 ms later, so only a second press inside that
     * window leaves the screen.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Score kept as text from IllnessParser or preferences, and parsed as a float each time it is
     * shown.
     */
    private String sickScoreTM = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        setContentView(R.layout.activity_graph);
        graphActivity = this;
        Flags.setTAB_INDEX(1);

        sharedPreferences = getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();

        // Created before getMembersList runs, since all profile and reading queries go through
        // this instance.
        dbManager = new DBManager(GraphActivity.this, null, null, SwaiveConfig.getDbVersion());

        progressSickScore = (ProgressBar) findViewById(R.id.progressSickScore);
        txtSickScore = (TextView) findViewById(R.id.txtSickScore);
        imgSickWarning = (ImageView) findViewById(R.id.imgSickWarning);

        // Has to follow the preferences lookup and the three score view lookups above, because
        // setSickScore reads all of them.
        setSickScore();

        historyList = (ListView) findViewById(R.id.listHistoryTemperature);
        layoutGraphHint = (RelativeLayout) findViewById(R.id.layoutGraphHint);
        imgLeftArrow = (ImageView) findViewById(R.id.imgLeftArrow);
        imgRightArrow = (ImageView) findViewById(R.id.imgRightArrow);
        btnShareAction = (ImageButton) findViewById(R.id.btnShareAction);
        btnShareAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View presentView = getWindow().getDecorView().getRootView();
                // A null Uri is treated as no stored image: the storage permissions are requested
                // instead of sending the share chooser.
                Uri storedFile = SwaiveUtility.takeScreenshot(presentView, GraphActivity.this);
                if (storedFile != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, storedFile);
                    shareIntent.setType("image/jpeg");
                    startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
                } else {
                    String[] gpsPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(GraphActivity.this, gpsPermission, EXTRENAL_STORAGE_REQUEST);
                }

                //Write the temperature history to a CSV file
                CSVWriter writer ;

                // The CSV goes to a hidden ".data" folder under "Swaive" on external storage;
                // mkdirs also creates any missing parent folders.
                String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Swaive/.data/";
                File baseDirStr = new File(baseDir);
                if(!baseDirStr.isDirectory()){
                    baseDirStr.mkdirs();
                }
                String fileName = "temp.csv";
                String filePath = baseDir + File.separator + fileName;
                File f = new File( filePath );

                // The export runs whether or not the screenshot succeeded, but only when the shown
                // profile has at least one reading.
                if(profileTemperatures != null && profileTemperatures.length > 0) {
                    try {
                        // Both branches open the file for overwriting (append false is also the
                        // default), so any earlier temp.csv is replaced by the current profile's
                        // history.
                        if (f.exists()) {
                            FileWriter mFileWriter = new FileWriter(filePath,false);
                            writer = new CSVWriter(mFileWriter);
                        } else {
                            writer = new CSVWriter(new FileWriter(filePath));
                        }

                        ExportTemperatureActivity.writeHistory(writer, profileTemperatures);
                        writer.close();
                    } catch (IOException e) {
                        // A failure is only logged; the share chooser, if already started, is
                        // unaffected.
                        Log.d(TAG, "Unable To Create/Write to CSV File!, Reason : " + e.getMessage());
                    }


                }
            }
        });

        // Both keys must exist; a user id without a name, or the reverse, leaves the defaults in
        // place.
        if (sharedPreferences.contains("LOGGED_IN_USERID") && sharedPreferences.contains("LOGGED_IN_USERNAME")) {
            CUR_USERID = sharedPreferences.getInt("LOGGED_IN_USERID", 0);
            CUR_USERNAME = sharedPreferences.getString("LOGGED_IN_USERNAME", null);
        }

        // Must come after CUR_USERID is read, since the profile query is keyed on it.
        getMembersList();
    }

    /**
     * Shows the spinner in place of the score text and warning icon; setSickScore is what hides
     * the spinner again.
     */
    public void initialiseSickScore(){
        Log.d(TAG,"SickDialog Initialised");
        progressSickScore.setVisibility(View.VISIBLE);
        txtSickScore.setVisibility(View.INVISIBLE);
        imgSickWarning.setVisibility(View.INVISIBLE);
    }

    /**
     * Prefers the in-memory score once IllnessParser has illness names, then the cached string in
     * preferences, and with neither shows only the warning icon. The text is truncated to an int
     * while the colour uses the full value, so a score of "7.9" is shown as 7 but coloured for
     * 7.9.
     */
    public void setSickScore(){
        if (IllnessParser.illnessNames!=null) {
            sickScoreTM = IllnessParser.sickScore;
            progressSickScore.setVisibility(View.INVISIBLE);
            imgSickWarning.setVisibility(View.INVISIBLE);
            txtSickScore.setVisibility(View.VISIBLE);
            int sickScore = (int) Float.parseFloat(sickScoreTM);
            txtSickScore.setText(String.valueOf(sickScore));
            txtSickScore.setTextColor(SwaiveUtility.getTextColor(Float.parseFloat(sickScoreTM)));
        }
        else if(sharedPreferences.contains("SWAIVE_SICK_SCORE_STRING")){
            sickScoreTM = sharedPreferences.getString("SWAIVE_SICK_SCORE_STRING","0");
            progressSickScore.setVisibility(View.INVISIBLE);
            imgSickWarning.setVisibility(View.INVISIBLE);
            txtSickScore.setVisibility(View.VISIBLE);
            int sickScore = (int) Float.parseFloat(sickScoreTM);
            txtSickScore.setText(String.valueOf(sickScore));
            txtSickScore.setTextColor(SwaiveUtility.getTextColor(Float.parseFloat(sickScoreTM)));
        }
        else{
            imgSickWarning.setVisibility(View.VISIBLE);
            progressSickScore.setVisibility(View.INVISIBLE);
            txtSickScore.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes a View so it can be used as a click handler; it does nothing while the home activity's
     * static instance is null.
     */
    public void addTemperature(View view){
        if(SwaiveHomeActivity.swaiveHomeActivity!=null)
            SwaiveHomeActivity.swaiveHomeActivity.showSickScoreDialog();
    }

    /**
     * Loads the profiles, gives them to the pager and makes the first one current. A non-null
     * array must hold at least one profile, because index 0 is read; with a null array the pager
     * gets no adapter and no readings load.
     */
    public void getMembersList() {
        userProfiles = dbManager.getUserProfiles(CUR_USERID, this);
        if (userProfiles != null) {
            // Captured as a final local so the page listener below can read it.
            final int profileCount = userProfiles.length;
            memberPager = (ViewPager) findViewById(R.id.pagerGraph);
            GraphPagerAdapter graphPagerAdapter = new GraphPagerAdapter(userProfiles, this);
            memberPager.setAdapter(graphPagerAdapter);
            // The pager opens on page 0, and onPageSelected is not called for the starting page,
            // so the first profile is made current here by hand.
            SwaiveConfig.setCUR_PROFILE_ID(userProfiles[0].get_id());
            SwaiveConfig.setCurProfileName(userProfiles[0].get_profileName());
            SwaiveConfig.setCurProfileCloudId(userProfiles[0].get_cloudId());
            loadTemperatures(userProfiles[0]);

            memberPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Arrow rule: at page 0 only the right arrow shows, at the last page only the
                    // left one, and in between both. For example, with 3 profiles position 1 shows
                    // both arrows, while a single profile hides both.
                    if (profileCount > 1) {
                        if (position == 0) {
                            imgLeftArrow.setVisibility(View.INVISIBLE);
                            imgRightArrow.setVisibility(View.VISIBLE);
                        } else if (position == profileCount - 1) {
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
                    // Positions index userProfiles directly, since the pager adapter was built
                    // from this same array in the same order.
                    UserProfile userProfile = userProfiles[position];
                    SwaiveConfig.currentSelectedMember = position;
                    loadTemperatures(userProfile);
                    SwaiveConfig.setCUR_PROFILE_ID(userProfile.get_id());
                    SwaiveConfig.setCurProfileName(userProfile.get_profileName());
                    SwaiveConfig.setCurProfileCloudId(userProfile.get_cloudId());
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Queries the readings for the current user and the given profile, then builds a new adapter
     * and a new multi-choice listener on every call. A null result swaps the list for the hint
     * layout; an empty array still shows the list, with no rows.
     */
    private void loadTemperatures(UserProfile userProfile) {
        CUR_PROFILE_ID = userProfile.get_id();
        profileTemperatures = dbManager.getProfileTemperaturesUnsorted(CUR_USERID, userProfile.get_id());
        // A fresh list per call, so the new adapter never shares its backing list with the adapter
        // of the previously shown profile.
        listProfileTemperatures = new ArrayList<>();

        if (profileTemperatures != null) {
            listProfileTemperatures.clear();
            listProfileTemperatures.addAll(Arrays.asList(profileTemperatures));
            historyList.setVisibility(View.VISIBLE);
            layoutGraphHint.setVisibility(View.INVISIBLE);
            historyAdapter = new TemperatureHistoryAdapter(this, listProfileTemperatures);
            historyList.setAdapter(historyAdapter);
            // In this mode a long press starts an action mode whose menu is menu_graph, and each
            // check change reaches onItemCheckedStateChanged.
            historyList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

            historyList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                      long id, boolean checked) {
                    // Calls toggleSelection method from ListViewAdapter Class
                    historyAdapter.toggleSelection(position);
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Inflate the menu for the CAB
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.menu_graph, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // False tells the framework the menu needs no refresh after creation.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Calls getSelectedIds method from ListViewAdapter Class
                    switch (item.getItemId()) {
                        case R.id.delete:
                            // Captures all selected ids with a loop
                            // Remove selected items following the ids
                            SparseBooleanArray selected = historyAdapter
                                    .getSelectedTemperatureId();
                            // From the last position, so a removal never moves a row still to be
                            // removed.
                            for (int i = selected.size() - 1; i >= 0; i--) {
                                // Only entries still checked are acted on. A reading whose sync
                                // status is "Cloud" is removed only while the device is online;
                                // otherwise the action mode ends and a connectivity toast is shown
                                // instead.
                                if (selected.valueAt(i)) {
                                    ProfileTemperature selectedItem = (ProfileTemperature) historyAdapter
                                            .getItem(selected.keyAt(i));
                                    // Remove selected items from the list
                                    if(selectedItem.get_syncStatus().equals("Cloud")){
                                        if(SwaiveUtility.isOnline(GraphActivity.this)) {
                                            historyAdapter.remove(selectedItem);

                                            historyAdapter.notifyDataSetChanged();
                                            mode.finish();
                                        }
                                        else{
                                            mode.finish();
                                            Toast.makeText(GraphActivity.this, "Check Internet Connectivity", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    else {
                                        historyAdapter.remove(selectedItem);

                                        historyAdapter.notifyDataSetChanged();
                                        mode.finish();
                                    }
                                }
                            }

                            break;
                        default:
                            break;
                    }
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Clears the adapter's marks so the next action mode starts with no rows
                    // selected.
                    historyAdapter.clearSelection();
                }
            });

        } else {
            // Reached only when the query returned null; the hint layout takes the list's place.
            historyList.setVisibility(View.INVISIBLE);
            layoutGraphHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // The Handler is created on the main thread here, so the reset runs there too and
            // needs no synchronisation with onBackPressed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000); // 2000 milliseconds
        }
    }

    public void switchTabInActivity(int indexTabToSwitchTo) {
        // Requires this activity to be hosted inside a SwaiveHomeActivity, since the parent is
        // cast to it and then used without a check.
        SwaiveHomeActivity parentActivity = (SwaiveHomeActivity) getParent();
        parentActivity.switchTab(indexTabToSwitchTo);
    }

    private void goToExportActivity() {
        // Opens the export screen with no extras; any profile selection it needs is already held
        // in SwaiveConfig.
        Intent exportIntent = new Intent(GraphActivity.this, ExportTemperatureActivity.class);
        startActivity(exportIntent);
    }

    /*---- An Async Task To Load User Profiles Asynchronously perform DB operations --------*/
    private class ImageLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Reads the profiles off the main thread; onPostExecute then calls getMembersList on
            // the main thread, which queries the profiles again and replaces the array read here.
            userProfiles = dbManager.getUserProfiles(CUR_USERID, GraphActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            getMembersList();
        }
    }
}
