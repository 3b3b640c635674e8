/*
 * End-to-end tests of the phone screens. home() signs up a fresh account on the local cloud with
 * the member Sam and one reading of 98.6, logs in with remember set, and returns the home screen.
 * Each test then works the home tabs, the actions dialog and the member and temperature screens.
 * It checks the results in the local database through its own DBManager and in the cloud's
 * /cloudProfile reply. Background uploads are awaited by polling with waitFor.
 */
package lorvetec.com.lorvetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import lorvetec.com.lorvetec.Adapter.MembersPagerAdapter;
import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.ProfileTemperature;
import lorvetec.com.lorvetec.Model.Temperature;
import lorvetec.com.lorvetec.Model.UserProfile;

/** The phone's member and temperature jobs, from the home screen's tabs and actions dialog. */
public class PhoneJobsTest extends AppCase {

    private final DBManager db = new DBManager(RuntimeEnvironment.getApplication(), null, null, 1);
    /**
     * Set by home() and read by member(), so tests that query members must call home() first.
     */
    private int userId;
    private String email;

    /** An account with the member Sam (one reading) on the stand-in, logged in on this phone. */
    private SwaiveHomeActivity home() throws Exception {
        email = newEmail();
        // logIn must be given the same "secret1"; signUp sends it hashed.
        userId = signUp(email, "secret1");
        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // The member photo is a blank 20 by 20 bitmap.
        addCloudMember(userId, "Sam", SwaiveUtility.getBitmapAsByteArray(photo), "98.6");
        Activity login = logIn(email, "secret1", true);
        // Login finishes in the background, so the test waits until the next screen is queued
        // before building it.
        waitForScreen(login);
        return (SwaiveHomeActivity) follow(login);
    }

    private static Activity action(Activity home, int button) {
        // Opens the actions dialog, taps one of its buttons by view id and returns the screen that
        // button opened.
        click(home, R.id.btnActions);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return follow(home);
    }

    /** Picks a photo from the gallery; the crop app answers with the given result. */
    private static void pickAndCropPhoto(Activity screen, int photoView, Intent cropped) {
        click(screen, photoView);
        // Picks the entry at position 1 of the photo-source list. The gallery reply carries
        // picturePath, the app then asks for a crop, and the crop is answered with the given
        // intent.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("picturePath", "/sdcard/p.jpg"));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, cropped);
    }

    /** Ticks a row of a multi-choice list and taps an item of its action mode. */
    private static void chooseAndAct(ListView list, int position, int menuItem) {
        list.setItemChecked(position, true);
        // The action mode and its callback are private ListView fields, read by name because the
        // test calls the callback directly.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        AbsListView.MultiChoiceModeListener callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        callback.onActionItemClicked(mode, mode.getMenu().findItem(menuItem));
    }

    /**
     * A linear scan of the current account's members that returns null when no name matches, which
     * lets waitFor poll it safely.
     */
    private UserProfile member(String name) {
        for (UserProfile profile : db.getUserProfiles(userId, null)) {
            if (profile.get_profileName().equals(name)) {
                return profile;
            }
        }
        return null;
    }

    @Test
    public void addMemberIsStoredAndUploadedWithItsPhoto() throws Exception {
        Activity add = action(home(), R.id.btnAddMember);
        click(add, R.id.btnAddMember);
        // Saving the empty form shows the fill_all_fields toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fill_all_fields), lastToast());

        type(add, R.id.txtMemberName, "Max");
        click(add, R.id.txtMemberDOB);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so 4 is May, matching "2018-05-01" below.
        picker.updateDate(2018, 4, 1);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The first crop returns no "data" extra; the second returns a 16 by 16 bitmap, which the
        // saved member keeps.
        pickAndCropPhoto(add, R.id.imgUserProfile, new Intent());
        pickAndCropPhoto(add, R.id.imgUserProfile, new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        click(add, R.id.btnAddMember);
        waitForScreen(add);
        follow(add);

        // The member is saved locally first and marked "Cloud" once uploaded, so the wait covers
        // the upload.
        waitFor(() -> member("Max") != null && "Cloud".equals(member("Max").get_syncStatus()));
        String profiles = cloud("/cloudProfile", "userid", "" + userId);
        // The cloud names the photo after the member's cloud id; for example, id 12 gives
        // "12.jpg".
        assertTrue(profiles.contains("\"name\":\"Max\",\"dob\":\"2018-05-01\",\"profile_image\":\"" + member("Max").get_cloudId() + ".jpg\""));
    }

    @Test
    public void membersTabEditsAndDeletesMembers() throws Exception {
        home();
        // Tab 3 holds the member list.
        ListView list = showTab(3).findViewById(R.id.listMembers);
        assertEquals("Sam", ((TextView) list.getChildAt(0).findViewById(R.id.txtMemberFullName)).getText().toString());

        chooseAndAct(list, 0, R.id.edit);
        Activity edit = follow(MembersActivity.membersActivity);
        type(edit, R.id.txtMemberName, "Samuel");
        // The date picker is opened and confirmed twice without changing the date, so the date of
        // birth stays 2015-03-20.
        for (int twice = 0; twice < 2; twice++) {
            click(edit, R.id.txtMemberDOB);
            press(AlertDialog.BUTTON_POSITIVE);
        }
        click(edit, R.id.btnUpdate);
        waitFor(() -> cloud("/cloudProfile", "userid", "" + userId).contains("\"name\":\"Samuel\""));
        assertEquals("2015-03-20", member("Samuel").get_dob());
        waitForScreen(edit);

        // Ida exists only locally, with cloud id 0 and the text "null" as her date of birth.
        UserProfile local = new UserProfile(0, 0, userId, "Ida", "null", "sample.jpg", "2019-01-01 10:00:00", null);
        db.addUserProfile(local, userId);
        // Leaving the tab and coming back rebuilds the list, so it now shows Ida as well.
        showTab(0);
        list = showTab(3).findViewById(R.id.listMembers);
        assertEquals(2, list.getCount());
        forgetOpenedScreens();
        chooseAndAct(list, 0, R.id.edit);
        click(follow(MembersActivity.membersActivity), R.id.btnUpdate);
        // Saving a member whose date of birth is "null" stores today's date.
        assertEquals(SwaiveUtility.getCurrentIsoDateString().substring(0, 10), member("Ida").get_dob());
        showTab(0);
        list = showTab(3).findViewById(R.id.listMembers);
        // Row 1 is ticked as well, so the delete from row 0's action mode removes both members,
        // locally and on the cloud.
        list.setItemChecked(1, true);
        chooseAndAct(list, 0, R.id.delete);
        assertEquals(0, db.getUserProfilesCount(userId));
        waitFor(() -> !cloud("/cloudProfile", "userid", "" + userId).contains("Samuel"));
    }

    @Test
    public void aMemberUnderAYearIsShownInMonthsAndDays() {
        // The expected label uses the same Period arithmetic. For example, a birth 2 months and 10
        // days ago gives "2 months, 10 days".
        java.time.LocalDate born = java.time.LocalDate.now().minusMonths(2).minusDays(10);
        java.time.Period age = java.time.Period.between(born, java.time.LocalDate.now());
        UserProfile baby = new UserProfile(1, 0, 1, "Bo", born.toString(), "sample.jpg", "", null);
        View card = (View) new MembersPagerAdapter(new UserProfile[]{baby}, RuntimeEnvironment.getApplication())
                .instantiateItem(new android.widget.FrameLayout(RuntimeEnvironment.getApplication()), 0);
        assertEquals(age.getMonths() + " months, " + age.getDays() + " days",
                ((TextView) card.findViewById(R.id.lblMembershipDays)).getText().toString());
    }

    @Test
    public void aHighReadingAddedByHandIsAssignedSentAndOffersAReport() throws Exception {
        Activity add = action(home(), R.id.btnAddTemp);
        ((SeekBar) add.findViewById(R.id.seekBar)).setProgress(82);
        assertEquals("High", ((TextView) add.findViewById(R.id.lblTempStatus)).getText().toString());
        click(add, R.id.btnSave);
        waitForScreen(add);
        Activity assign = follow(add);
        ListView members = assign.findViewById(R.id.listUnassignedMembers);
        // Taps the first member to assign the new reading to Sam.
        members.performItemClick(members.getChildAt(0), 0, 0);

        UserProfile sam = member("Sam");
        waitFor(() -> db.getUnSyncedProfileTemperaturesCount(userId, sam.get_id()) == 0);
        assertTrue(cloud("/cloudProfile", "userid", "" + userId).contains("\"temperature\":\"101.2"));
        // Once assigned, the reading leaves the unassigned store.
        assertEquals(0, db.getUnassignedTemperatureCount());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("Sam appears to have a fever"));
        // Accepting the fever offer opens the illness report screen.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(SubmitIllnessActivity.class, follow(assign).getClass());
    }

    @Test
    public void medicineIsStoredAsANoteInTheHistory() throws Exception {
        Activity note = action(home(), R.id.btnAddDrug);
        assertEquals("Medicine *", ((TextView) note.findViewById(R.id.txtDrugSymptom)).getHint().toString());
        type(note, R.id.txtDrugSymptom, "Paracetamol");
        // This radio button sets the note's time to today.
        click(note, R.id.radioIsToday);
        click(note, R.id.btnAdd);
        Activity assign = follow(note);
        ListView members = assign.findViewById(R.id.listUnassignedMembers);
        members.performItemClick(members.getChildAt(0), 0, 0);

        ProfileTemperature[] history = db.getProfileTemperaturesUnsorted(userId, member("Sam").get_id());
        assertEquals(2, history.length);
        // The history holds the cloud reading and the note; the note is whichever entry has
        // temp_type 1.
        ProfileTemperature medicine = history[0].get_temp_type() == 1 ? history[0] : history[1];
        assertEquals("Paracetamol", medicine.get_drug_symptom());
    }

    @Test
    public void temperatureTabShowsReadingsAndAssignsWaitingOnesAndSyncsTheRest() throws Exception {
        home();
        TemperatureActivity tab = TemperatureActivity.temperatureActivity;
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutAssignedPage).getVisibility());
        // The assigned page shows the reading that came from the cloud.
        assertEquals("98.6", ((TextView) tab.findViewById(R.id.pagerTemp).findViewById(R.id.lblTempValue)).getText().toString());

        UserProfile sam = member("Sam");
        // A local reading with cloud id 0, so it counts as unsynced.
        ProfileTemperature unsynced = new ProfileTemperature(0, 0, userId, sam.get_id(), "2016-01-06 08:00:00", "99.5", "noimg");
        db.addProfileTemperature(unsynced);
        // A waiting unassigned reading makes refreshPage show the unassigned page.
        db.addUnassignedTemperature(new Temperature(0, "100.1", "2016-01-06 09:00:00"));
        tab.refreshPage();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutUnassignedPage).getVisibility());
        click(tab, R.id.btnAssign);
        assertEquals(AssignTemperatureActivity.class, follow(tab).getClass());

        // With nothing left to assign, the refresh uploads the unsynced reading, which the wait
        // below proves.
        db.deleteAllUnassignedTemperature();
        tab.refreshPage();
        waitFor(() -> db.getUnSyncedProfileTemperaturesCount(userId, sam.get_id()) == 0);
        assertTrue(cloud("/cloudProfile", "userid", "" + userId).contains("\"temperature\":\"99.5\""));
    }

    @Test
    public void aClosedTemperatureScreenStopsClearingTheUnreadCount() {
        // The screen is created and destroyed. Then two seconds of main-looper time pass with a
        // count of 1, and the count stays 1, so nothing the screen scheduled clears it after
        // destroy.
        Robolectric.buildActivity(TemperatureActivity.class).setup().destroy();
        SwaiveConfig.UNREAD_TEMP_COUNT = 1;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(1, SwaiveConfig.UNREAD_TEMP_COUNT);
    }

    @Test
    public void historyTabDeletesSelectedReadingsAndSharesTheScreen() throws Exception {
        home();
        db.addProfileTemperature(new ProfileTemperature(0, 0, userId, member("Sam").get_id(), "2016-01-06 08:00:00", "99.5", "noimg"));
        showTab(1);
        GraphActivity history = GraphActivity.graphActivity;
        // Waits for Sam's photo to reach the image cache before the list is read.
        waitFor(() -> SwaiveUtility.loadCacheImage(member("Sam").get_profileImage()) != null);
        ListView list = history.findViewById(R.id.listHistoryTemperature);
        // The two rows are the cloud reading 98.6 and the added 99.5.
        assertEquals(2, list.getCount());

        // Sharing writes the history to a CSV under external storage and starts a chooser.
        click(history, R.id.btnShareAction);
        Intent chooser = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "Swaive/.data/temp.csv").exists());

        // Row 1 is ticked as well, so deleting from row 0's action mode empties the list and
        // removes 98.6 from the cloud.
        list.setItemChecked(1, true);
        chooseAndAct(list, 0, R.id.delete);
        assertEquals(0, list.getCount());
        waitFor(() -> !cloud("/cloudProfile", "userid", "" + userId).contains("98.6"));
    }

    @Test
    public void turningThePhoneOnTheHistoryTabShowsTheWeekChart() throws Exception {
        SwaiveHomeActivity home = home();
        UserProfile sam = member("Sam");
        ProfileTemperature today = new ProfileTemperature(0, 0, userId, sam.get_id(), SwaiveUtility.getCurrentIsoDateString(), "103.5", "noimg");
        db.addProfileTemperature(today);
        // A reading from 2016 lies outside the week the chart covers.
        db.addProfileTemperature(new ProfileTemperature(0, 0, userId, sam.get_id(), "2016-01-06", "99.5", "noimg"));
        showTab(1);
        Configuration landscape = new Configuration(home.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Rotation is simulated by calling onConfigurationChanged directly; on the history tab
        // this makes the home screen open the chart screen.
        home.onConfigurationChanged(landscape);
        Activity graph = follow(home);

        LineChart chart = graph.findViewById(R.id.lineChart);
        // Seven x labels give one label per day of the week.
        assertEquals(7, chart.getData().getXVals().size());
        assertEquals(103.5f, chart.getData().getDataSets().get(2).getEntries().get(0).getVal(), 0.01f);
        // Today's 103.5 is the only entry of the third data set, at x index 6, the last day.
        assertEquals(6, chart.getData().getDataSets().get(2).getEntries().get(0).getXIndex());
    }

    @Test
    public void settingsTabChangesTheUnitOfEveryTemperatureView() throws Exception {
        SwaiveHomeActivity home = home();
        // Tab 4 holds the settings; choosing Celsius stores "C" under TEMP_FORMAT.
        showTab(4).findViewById(R.id.radioCelsius).performClick();
        assertEquals("C", prefs().getString("TEMP_FORMAT", null));
        TextView value = showTab(0).findViewById(R.id.pagerTemp).findViewById(R.id.lblTempValue);
        // The stored 98.6 °F is shown converted: (98.6 - 32) × 5 / 9 = 37.0.
        assertEquals("37.0", value.getText().toString());

        showTab(4).findViewById(R.id.btnHelpSupport).performClick();
        Activity support = follow(home);
        click(support, R.id.btnRate);
        // Rating opens a link carrying the app's package id.
        assertTrue(shadowOf(support).getNextStartedActivity().getDataString().contains("details?id=lorvetec.com.lorvetec"));
        click(support, R.id.btnHelp);
        Activity help = follow(support);
        click(help, R.id.btnContact);
        assertEquals(Intent.ACTION_VIEW, shadowOf(help).getNextStartedActivity().getAction());
        click(help, R.id.btnBack);
        // Backing out of both screens returns to the home screen with the settings tab still
        // selected, index 4.
        click(follow(help), R.id.btnBack);
        assertEquals(4, lorvetec.com.lorvetec.Config.Flags.getTAB_INDEX());
    }
}
