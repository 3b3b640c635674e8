/*
 * End-to-end tests of the tablet layout. There, login leads to TabHomeActivity, which swaps
 * fragments in mainContainer instead of opening new screens. The xlarge-land qualifier selects
 * those tablet layouts. tabletHome logs in and sets email and userId for the later checks. The
 * helpers shown, tap and action click through the UI and run the main looper and pending fragment
 * transactions, so each assertion sees the fragment and views the click produced. Results are
 * checked on screen, in the local database and in S Health's record of inserts.
 */
package lorvetec.com.lorvetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.samsung.android.sdk.healthdata.HealthDataStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Fragments.*;
import lorvetec.com.lorvetec.Helpers.IllnessParser;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.ProfileTemperature;
import lorvetec.com.lorvetec.Model.UserProfile;

/** The tablet's jobs, from the launcher through TabHomeActivity and its fragments. */
@Config(qualifiers = "xlarge-land")
public class TabletJobsTest extends AppCase {

    /**
     * Reads the same local database the app writes, so tests can check stored members and readings
     * directly.
     */
    private final DBManager db = new DBManager(RuntimeEnvironment.getApplication(), null, null, 1);
    /**
     * Both are set by tabletHome or the Bluetooth test; the password test needs email to log in
     * again with the new password.
     */
    private int userId;
    private String email;

    private TabHomeActivity tabletHome() throws Exception {
        return tabletHome(false);
    }

    /** Logs in on the tablet; Sam, the account's member, may be its default member. */
    private TabHomeActivity tabletHome(boolean samIsDefault) throws Exception {
        email = newEmail();
        userId = signUp(email, "secret1");
        addCloudMember(userId, "Sam", new byte[0], "98.6");
        Activity login = logIn(email, "secret1", true);
        waitForScreen(login);
        // Stored before follow() opens the home screen, so the home screen starts with Sam already
        // as its default member.
        if (samIsDefault) {
            prefs().edit().putInt("SWAIVE_DEFAULT_PROF_ID", db.getUserProfiles(userId, null)[0].get_id()).commit();
        }
        return (TabHomeActivity) follow(login);
    }

    private static Fragment shown(TabHomeActivity home) {
        // Fragment commits run later on the main looper; idling and then executing pending
        // transactions makes findFragmentById return the fragment the last tap selected.
        shadowOf(Looper.getMainLooper()).idle();
        home.getFragmentManager().executePendingTransactions();
        return home.getFragmentManager().findFragmentById(R.id.mainContainer);
    }

    private static View tap(TabHomeActivity home, int id) {
        View view = home.findViewById(id);
        view.performClick();
        // Idles after the click so work the click posted has run before the caller looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static String title(TabHomeActivity home) {
        return ((TextView) home.findViewById(R.id.txtPageTitle)).getText().toString();
    }

    /**
     * Opens the actions dialog and clicks one of its buttons; the caller calls shown() to see the
     * fragment it opened.
     */
    private static void action(TabHomeActivity home, int button) {
        tap(home, R.id.btnActions);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void theNavigatorOpensEveryScreenAndTheTitleFollows() throws Exception {
        TabHomeActivity home = tabletHome();
        // After login the tablet opens on the temperature fragment, titled Swaive Thermometer.
        assertTrue(shown(home) instanceof TemperatureFragment);
        assertEquals("Swaive Thermometer", title(home));

        tap(home, R.id.btnNavHistory);
        assertTrue(shown(home) instanceof GraphFragment);
        assertEquals("History", title(home));
        View graph = home.findViewById(R.id.layoutGraphView);
        assertEquals(View.VISIBLE, graph.getVisibility());
        LineChart chart = graph.findViewById(R.id.lineChart);
        // The history chart is expected to carry seven x values even though the new account has no
        // readings.
        assertEquals(7, chart.getData().getXVals().size());
        tap(home, R.id.btnFullScreen);
        // Full screen widens the graph to MATCH_PARENT; closing it gives back a fixed positive
        // width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, graph.getLayoutParams().width);
        tap(home, R.id.btnCloseGraph);
        assertTrue(graph.getLayoutParams().width > 0);

        tap(home, R.id.btnNavMembers);
        assertTrue(shown(home) instanceof DefaultMemberFragment);
        assertEquals("Members", title(home));
        // Leaving History hides the graph with INVISIBLE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, graph.getVisibility());

        tap(home, R.id.btnNavSupport);
        assertTrue(shown(home) instanceof HealthSupportFragment);
        // The support page hides the toolbar with GONE; the profile and password fragments are
        // reached from it.
        assertEquals(View.GONE, home.findViewById(R.id.conToolbar).getVisibility());
        tap(home, R.id.btnProfile);
        assertTrue(shown(home) instanceof UserProfileFragment);
        tap(home, R.id.btnChangePassword);
        assertTrue(shown(home) instanceof ChangePasswordFragment);
        tap(home, R.id.btnNavSupport);
        tap(home, R.id.btnDefaultMember);
        assertTrue(shown(home) instanceof DefaultMemberFragment);

        // An unassigned reading of 105.3 makes the temperature button open the unassigned
        // fragment, which rates it Very High.
        db.addUnassignedTemperature(new lorvetec.com.lorvetec.Model.Temperature(0, "105.3", "2016-01-06 09:00:00"));
        tap(home, R.id.btnNavTemperature);
        assertTrue(shown(home) instanceof UnAssignedTempFragment);
        assertEquals("Very High", ((TextView) home.findViewById(R.id.lblTempStatus)).getText().toString());
        tap(home, R.id.imgUnassigned);
        ListView members = home.findViewById(R.id.listUnassignedMembers);
        members.performItemClick(members.getChildAt(0), 0, 0);
        // Readings are expected to be ordered by time, so the newly assigned one, taken at
        // 09:00:00, is last.
        ProfileTemperature[] readings = db.getProfileTemperatures(userId, db.getUserProfiles(userId, null)[0].get_id());
        assertEquals("2016-01-06 09:00:00", readings[readings.length - 1].get_time_taken());
    }

    @Test
    public void aReadingAddedByHandIsAssignedFromTheUnassignedPagerAndTheDefaultMembersReachesSHealth() throws Exception {
        // Sam is made default, which the final S Health check relies on.
        TabHomeActivity home = tabletHome(true);
        action(home, R.id.btnAddTemp);
        assertTrue(shown(home) instanceof AddTemperatureFragment);
        ((SeekBar) home.findViewById(R.id.seekBar)).setProgress(82);
        tap(home, R.id.btnSaveTemp);
        // Saving by hand leaves the reading unassigned, so the unassigned fragment appears instead
        // of the temperature one.
        assertTrue(shown(home) instanceof UnAssignedTempFragment);

        tap(home, R.id.imgUnassigned);
        assertTrue(shown(home) instanceof AssignMemberFragment);
        ListView members = home.findViewById(R.id.listUnassignedMembers);
        members.performItemClick(members.getChildAt(0), 0, 0);
        assertTrue(shown(home) instanceof TemperatureFragment);
        UserProfile sam = db.getUserProfiles(userId, null)[0];
        ProfileTemperature[] readings = db.getProfileTemperatures(userId, sam.get_id());
        // Progress 82 is stored as a value starting with 101.2; only the prefix is checked because
        // the stored form may carry more digits.
        assertTrue(readings[readings.length - 1].get_temperature().startsWith("101.2"));
        assertEquals(0, db.getUnassignedTemperatureCount());
        // The S Health insert happens asynchronously; 101.2 converted gives (101.2 − 32) × 5/9 ≈
        // 38.44, sent as 38.4.
        waitFor(() -> !HealthDataStore.INSERTED.isEmpty());
        assertEquals("38.4", HealthDataStore.INSERTED.get(0).getString("temperature"));
    }

    @Test
    public void membersMedicineAndIllnessReportsFromTheActionsDialog() throws Exception {
        TabHomeActivity home = tabletHome();
        action(home, R.id.btnAddMember);
        AddMemberFragment add = (AddMemberFragment) shown(home);
        ((TextView) home.findViewById(R.id.txtMemberName)).setText("Max");
        tap(home, R.id.txtMemberDOB);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 4 selects May.
        picker.updateDate(2018, 4, 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tap(home, R.id.imgUserProfile);
        // Item 1 of the image chooser is the gallery choice; it opens GalleryUtil for a result.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(lorvetec.com.lorvetec.Helpers.GalleryUtil.class.getName(), gallery.getComponent().getClassName());
        // From here on Robolectric throws ActivityNotFoundException for any started intent no
        // activity resolves, the case in which the expected toast is crop_not_supported.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("picturePath", "/sdcard/p.jpg"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.crop_not_supported), lastToast());
        tap(home, R.id.btnAddMember);
        // Two members: Sam from sign-up and the Max just added, even though no picture was
        // cropped.
        assertEquals(2, db.getUserProfilesCount(userId));

        action(home, R.id.btnAddDrug);
        assertTrue(shown(home) instanceof AddDrugSymptomFragment);
        ((TextView) home.findViewById(R.id.txtDrugSymptom)).setText("Paracetamol");
        tap(home, R.id.txtDrugSymptomDate);
        // The date field shows two dialogs in turn, and each is confirmed with its positive
        // button.
        press(AlertDialog.BUTTON_POSITIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        tap(home, R.id.btnAdd);
        assertTrue(shown(home) instanceof AssignMemberFragment);
        ListView members = home.findViewById(R.id.listUnassignedMembers);
        members.performItemClick(members.getChildAt(0), 0, 0);
        UserProfile first = db.getUserProfiles(userId, null)[0];
        ProfileTemperature[] history = db.getProfileTemperaturesUnsorted(userId, first.get_id());
        boolean noted = false;
        for (ProfileTemperature entry : history) {
            // Looks for the drug entry: temp_type 1, the name, and a time whose first ten
            // characters, the yyyy-MM-dd part, are today's.
            noted |= "Paracetamol".equals(entry.get_drug_symptom()) && entry.get_temp_type() == 1
                    && entry.get_time_taken().startsWith(SwaiveUtility.getCurrentIsoDateString().substring(0, 10));
        }
        assertTrue(noted);
        assertTrue(shown(home) instanceof TemperatureFragment);
        // Page 0 of the member pager hides the temperature pager and page 1 shows it.
        android.support.v4.view.ViewPager memberPager = home.findViewById(R.id.pagerMembers);
        memberPager.setCurrentItem(1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.pagerTemp).getVisibility());
        memberPager.setCurrentItem(0);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.pagerTemp).getVisibility());

        action(home, R.id.btnSubmitIllness);
        assertTrue(shown(home) instanceof SubmitIllnessFragment);
        tap(home, R.id.btnSubmit);
        // As on the phone, submitting with no illness ticked only shows the select_illness toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.select_illness), lastToast());
    }

    @Test
    public void profileChangesThePasswordAndSignsOut() throws Exception {
        TabHomeActivity home = tabletHome();
        tap(home, R.id.btnNavSupport);
        tap(home, R.id.btnProfile);
        tap(home, R.id.btnChangePassword);
        ((TextView) home.findViewById(R.id.txtOldPassword)).setText("secret1");
        ((TextView) home.findViewById(R.id.txtNewPassword)).setText("secret2");
        ((TextView) home.findViewById(R.id.txtNewPasswordRetype)).setText("secret2");
        tap(home, R.id.btnSave);
        // The change is sent to the cloud off the main thread, so the test polls until logging in
        // with the new password's hash succeeds.
        waitFor(() -> cloud("/login", "email", email, "password", hash("secret2")).contains("SUCCESS"));

        tap(home, R.id.btnNavSupport);
        tap(home, R.id.btnProfile);
        tap(home, R.id.btnSignout);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(SwaiveMainActivity.class, follow(home).getClass());
        // Starting the app again after signing out goes from the splash screen to the main screen,
        // so the sign-out outlasts the activity.
        assertEquals(SwaiveMainActivity.class, follow(start(SwaiveSplashActivity.class)).getClass());
    }

    @Test
    public void withBluetoothButNotLeAndLocationFirstRefusedTheTabletOpensAndClosesCleanly() throws Exception {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(packages).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        email = newEmail();
        loggedIn(signUp(email, "secret1"), email);
        // Bluetooth and GPS are declared and the GPS provider is on, but before located() no
        // location listener is expected.
        ActivityController<TabHomeActivity> tablet = Robolectric.buildActivity(TabHomeActivity.class).setup();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // After located() and a pause and resume, exactly one listener is expected, so resuming
        // must not add a duplicate.
        located(-30, 20);
        tablet.pause().resume();
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        tablet.destroy();
        // Destroying the activity must remove the listener it registered.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theSickScoreDialogShowsTheHeadersScoreAndTheIllnessesNearTheUser() throws Exception {
        // Three reports at or within 0.1° of the user, one illness reported twice; the screens are
        // expected to show a score of 30 with Flu first and Cough second.
        report(-30, 20, 2);
        report(-30.1, 20, 2);
        report(-30, 20, 4);
        located(-30, 20);
        TabHomeActivity home = tabletHome();
        waitFor(() -> IllnessParser.illnessNames != null);
        assertEquals("30", ((TextView) home.findViewById(R.id.txtSickScore)).getText().toString());
        tap(home, R.id.btnSickWeather);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.conSickWeather);
        assertEquals("30", ((TextView) dialog.findViewById(R.id.txtSickScore)).getText().toString());
        assertEquals("Flu", ((TextView) dialog.findViewById(R.id.txtSymptom)).getText().toString());
        assertEquals("Cough", ((TextView) dialog.findViewById(R.id.txtSymptom2)).getText().toString());
        // The info button opens a second dialog that holds txtSickWeatherInfo, so the latest
        // dialog is no longer the score dialog.
        dialog.findViewById(R.id.btnSickWeatherInfo).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtSickWeatherInfo));
    }
}
