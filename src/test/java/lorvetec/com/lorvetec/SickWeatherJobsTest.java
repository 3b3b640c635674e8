/*
 * End-to-end tests of the SickWeather features: the SickScore and top illnesses near the user, the
 * request for location, reporting illnesses, and behaviour offline. Each test seeds illness
 * reports or a location through AppCase helpers, logs in through home(), and waits until
 * IllnessParser.illnessNames is filled before reading the screens. The instance's lat gives each
 * test its own place, so reports from one test are not read back by another. Results are checked
 * both on the screens and by querying the SickScore endpoint directly.
 */
package lorvetec.com.lorvetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Helpers.IllnessParser;
import lorvetec.com.lorvetec.Model.Illness;

/** The SickWeather jobs: illness list, SickScore and illness reports, against the stand-in. */
public class SickWeatherJobsTest extends AppCase {

    /**
     * Static, so it keeps counting across the fresh instance JUnit creates for each test.
     */
    private static int places;
    private final DBManager db = new DBManager(RuntimeEnvironment.getApplication(), null, null, 1);
    /**
     * Each instance takes the next latitude: the first gets 10 + 2 × 1 = 12, the next 14, then 16,
     * while the longitude stays 20.
     */
    private final double lat = 10 + 2 * (++places), lon = 20;

    /**
     * Declares GPS hardware, which the location test needs for the app to ask for GPS.
     */
    private static void hasGps() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
    }

    /**
     * Signs up, adds the cloud member Sam and logs in; it returns the home screen the login opens,
     * with whatever dialogs that screen showed.
     */
    private SwaiveHomeActivity home() throws Exception {
        String email = newEmail();
        int userId = signUp(email, "secret1");
        addCloudMember(userId, "Sam", new byte[0], "98.6");
        Activity login = logIn(email, "secret1", true);
        waitForScreen(login);
        return (SwaiveHomeActivity) follow(login);
    }

    @Test
    public void theSickScoreNearTheUserReachesTheTabsAndTheDialog() throws Exception {
        // Four reports at or within 0.1° of the user and one five degrees north; illness 2 is
        // reported twice nearby. The screens below are expected to show a score of 40 with Flu,
        // Cough and Cold.
        report(lat, lon, 2);
        report(lat + 0.1, lon, 2);
        report(lat, lon, 4);
        report(lat, lon, 1);
        report(lat + 5, lon, 6);
        located(lat, lon);
        SwaiveHomeActivity home = home();
        // The SickWeather data arrives asynchronously; the illness names being set is the sign the
        // fetch has finished.
        waitFor(() -> IllnessParser.illnessNames != null);

        assertEquals("40", ((TextView) showTab(0).findViewById(R.id.txtSickScore)).getText().toString());
        assertEquals("40", ((TextView) showTab(1).findViewById(R.id.txtSickScore)).getText().toString());
        // The members tab is the one that holds the SickWeather button, which opens the detail
        // dialog.
        View members = showTab(3);
        assertEquals("40", ((TextView) members.findViewById(R.id.txtSickScore)).getText().toString());
        members.findViewById(R.id.btnSickWeather).performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.conSickWeather);
        assertEquals("40", ((TextView) dialog.findViewById(R.id.txtSickScore)).getText().toString());
        assertEquals("Flu", ((TextView) dialog.findViewById(R.id.txtSymptom)).getText().toString());
        assertEquals("Cough", ((TextView) dialog.findViewById(R.id.txtSymptom2)).getText().toString());
        assertEquals("Cold", ((TextView) dialog.findViewById(R.id.txtSymptom3)).getText().toString());
    }

    @Test
    public void withoutLocationTheAppAsksForIt() throws Exception {
        hasGps();
        SwaiveHomeActivity home = home();
        AlertDialog turnOn = null;
        // Looks through every dialog shown rather than just the latest, because the home screen
        // can show others after the GPS prompt; if none matches, turnOn stays null and the click
        // throws.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) shown).getMessage()).contains("needs GPS to be turned on")) {
                turnOn = (AlertDialog) shown;
            }
        }
        turnOn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The positive button opens the system location settings for a result, so the app can
        // react when the user comes back.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivityForResult().intent.getAction());

        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both providers on, a fresh home screen moves on from the GPS prompt to asking for
        // the fine-location permission.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        home = start(SwaiveHomeActivity.class);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void submitIllnessReportsTheTickedIllnessesHere() throws Exception {
        located(lat, lon);
        SwaiveHomeActivity home = home();
        waitFor(() -> IllnessParser.illnessNames != null);
        click(home, R.id.btnActions);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmitIllness).performClick();
        Activity submit = follow(home);

        click(submit, R.id.btnSubmit);
        // Submitting with nothing ticked shows only this toast and does not send a report.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.select_illness), lastToast());

        ListView list = submit.findViewById(R.id.listIllness);
        int flu = 0;
        // Finds Flu's position in the adapter; the list order comes from the stored illnesses, so
        // its index is not fixed.
        while (!((Illness) list.getAdapter().getItem(flu)).getIllnessName().equals("Flu")) {
            flu++;
        }
        // Two clicks on the first row tick and then untick it, which checks that a row toggles and
        // that the first row is not reported.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.imgChecked).getVisibility());
        list.performItemClick(list.getChildAt(flu), flu, 0);
        assertEquals(View.VISIBLE, list.getChildAt(flu).findViewById(R.id.imgChecked).getVisibility());
        click(submit, R.id.btnSubmit);
        waitForScreen(submit);
        assertTrue(lastToast().contains("report was submitted"));

        // Asks the SickScore endpoint at this instance's own coordinates, so only this test's
        // report can appear in top_illnesses.
        String score = cloudAt(SICKWEATHER_URL + "getSickScoreInRadius.php", "api_key", "k", "lat", "" + lat, "lon", "" + lon);
        org.json.JSONArray reported = new org.json.JSONObject(score).getJSONArray("top_illnesses");
        assertEquals(1, reported.length());
        // The reported id is a cloud illness id, mapped back to a name through the local illness
        // table.
        assertEquals("Flu", db.getIllnessName(reported.getInt(0)));
    }

    @Test
    public void aReportOfAnIllnessSickWeatherLacksFails() throws Exception {
        located(lat, lon);
        home();
        // A local illness with no match among the fetched ones; the cloud id is set on the
        // adapter's item below, since that item is what the submit screen reads.
        db.insertIllnesses(java.util.Collections.singletonList(new Illness(0, "None", "Mystery")));
        Activity submit = start(SubmitIllnessActivity.class);
        ListView list = submit.findViewById(R.id.listIllness);
        int mystery = 0;
        while (!((Illness) list.getAdapter().getItem(mystery)).getIllnessName().equals("Mystery")) {
            mystery++;
        }
        ((Illness) list.getAdapter().getItem(mystery)).setCloudId(99);
        // The item with cloud id 99 is ticked, and the test expects the SickWeather side to refuse
        // it.
        list.performItemClick(list.getChildAt(mystery), mystery, 0);
        click(submit, R.id.btnSubmit);
        // On failure the app shows problem_sickweather and stays on the submit screen, which the
        // next assertion checks.
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.problem_sickweather).equals(lastToast()));
        assertNull(shadowOf(submit).getNextStartedActivity());
    }

    @Test
    public void offlineNothingIsFetched() throws Exception {
        located(lat, lon);
        String email = newEmail();
        loggedIn(signUp(email, "secret1"), email);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<SwaiveHomeActivity> home = Robolectric.buildActivity(SwaiveHomeActivity.class).setup();
        // The fetch runs on AsyncTask's serial executor: once a later task has run, it is over.
        java.util.concurrent.CountDownLatch over = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(over::countDown);
        assertTrue(over.await(15, java.util.concurrent.TimeUnit.SECONDS));
        // Idles the main looper so anything the fetch posted back has been applied before the
        // assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(IllnessParser.illnessNames);
        // With no data the SickScore stays hidden rather than showing a stale or zero value.
        assertEquals(View.INVISIBLE, showTab(0).findViewById(R.id.txtSickScore).getVisibility());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Location updates are still requested offline, and destroying the home screen must remove
        // that listener.
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        home.destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }
}
