/*
 * End-to-end tests of the S Health path: connecting from the home screen, sending a reading of the
 * default member, and the tracker tile before and after a reading. homeConnectedToSHealth signs
 * up, logs in and answers S Health's connect dialog. Tests that need the account or Sam's profile
 * id call it first, because it sets userId. The tile test skips the login screens and drives the
 * tracker, its content provider and its service directly. It reads the results back through
 * tiles(), which queries the provider with the same TRACKER id.
 */
package lorvetec.com.lorvetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.SeekBar;

import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.shealth.tracker.TileProvider;
import com.samsung.android.sdk.shealth.tracker.TrackerContract;
import com.samsung.android.sdk.shealth.tracker.TrackerTileManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.SHealth.SHealthConnect;
import lorvetec.com.lorvetec.SHealth.SwaiveTracker;
import lorvetec.com.lorvetec.SHealth.SwaiveTrackerService;

/** The Samsung Health jobs, against the stand-in S Health. */
public class SHealthJobsTest extends AppCase {

    /**
     * Tracker id shared by the tracker's onCreate and onSubscribed calls, the service request and
     * the tile query, so all three address the same tile row.
     */
    private static final String TRACKER = "tracker.swaive";
    private final DBManager db = new DBManager(RuntimeEnvironment.getApplication(), null, null, 1);
    /**
     * Set by homeConnectedToSHealth; a test that reads it before that call gets 0.
     */
    private int userId;

    /** First start of the home screen after logging in, with S Health's dialogs answered. */
    private SwaiveHomeActivity homeConnectedToSHealth() throws Exception {
        String email = newEmail();
        userId = signUp(email, "secret1");
        addCloudMember(userId, "Sam", new byte[0], "98.6");
        Activity login = logIn(email, "secret1", true);
        waitForScreen(login);
        SwaiveHomeActivity home = (SwaiveHomeActivity) follow(login);
        // Any dialog that holds the connect button gets clicked, so the test does not depend on
        // the order in which the home screen shows its dialogs.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.btnConnectSHealth) != null) {
                dialog.findViewById(R.id.btnConnectSHealth).performClick();
            }
        }
        // Connecting posts its work to the main looper; idling runs it before the caller inspects
        // permissions or dialogs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * No selection string is given; the tracker id and the app's package name go in as selection
     * arguments, and TileProvider must be registered first, as the tile test does.
     */
    private Cursor tiles() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(TrackerContract.TileInfo.CONTENT_URI, null, null,
                new String[]{TRACKER, RuntimeEnvironment.getApplication().getPackageName()}, null);
    }

    private static String column(Cursor tile, String name) {
        return tile.getString(tile.getColumnIndex(name));
    }

    @Test
    public void aRefusedPermissionIsExplained() throws Exception {
        // A static switch, so the refusal also holds for any later request in the same run.
        HealthPermissionManager.grantOnRequest = false;
        homeConnectedToSHealth();
        assertFalse(SHealthConnect.isPermissionAcquired);
        // If the latest dialog is not an AlertDialog, notice stays null and the next line fails
        // inside shadowOf rather than with a clear message.
        AlertDialog notice = ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
        assertTrue(shadowOf(notice).getMessage().toString().contains("All permissions should be acquired"));
    }

    @Test
    public void aReadingOfTheDefaultMemberGoesToSHealthInCelsius() throws Exception {
        SwaiveHomeActivity home = homeConnectedToSHealth();
        // Makes Sam, the account's only member, the default member; without it the assigned
        // reading would not be expected to reach S Health.
        prefs().edit().putInt("SWAIVE_DEFAULT_PROF_ID", db.getUserProfiles(userId, null)[0].get_id()).commit();
        click(home, R.id.btnActions);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddTemp).performClick();
        Activity add = follow(home);
        ((SeekBar) add.findViewById(R.id.seekBar)).setProgress(82);
        // The seek bar is at 82, which the tablet test expects to save a reading starting with
        // 101.2; (101.2 − 32) × 5/9 ≈ 38.44 is the 38.4 asserted below.
        click(add, R.id.btnSave);
        waitForScreen(add);
        Activity assign = follow(add);
        ListView members = assign.findViewById(R.id.listUnassignedMembers);
        // Taken just before the assignment, so start_time can only be checked against a lower
        // bound.
        long before = System.currentTimeMillis();
        members.performItemClick(members.getChildAt(0), 0, 0);
        // The insert happens off the main thread, so the test polls instead of reading INSERTED at
        // once.
        waitFor(() -> !HealthDataStore.INSERTED.isEmpty());

        HealthData inserted = HealthDataStore.INSERTED.get(0);
        assertEquals("38.4", inserted.getString("temperature"));
        // The one-second slack allows a start_time rounded down to the second, for example 12 345
        // 678 ms stored as 12 345 000.
        assertTrue(inserted.getLong("start_time") >= before - 1000);
        assertEquals("38.4", prefs().getString("SWAIVE_TILE_TEMPERATURE", null));
    }

    @Test
    public void theTileOffersAddBeforeAReadingAndShowsTheReadingAfter() throws Exception {
        // Registers TileProvider under the tracker authority so that tiles() resolves to it in
        // this test.
        Robolectric.setupContentProvider(TileProvider.class, TrackerContract.AUTHORITY);
        String email = newEmail();
        loggedIn(signUp(email, "secret1"), email);
        SwaiveTracker tracker = new SwaiveTracker();
        // onCreate comes before onSubscribed, matching the order S Health uses; the subscription
        // is what creates the first tile.
        tracker.onCreate(RuntimeEnvironment.getApplication(), TRACKER);
        tracker.onSubscribed(RuntimeEnvironment.getApplication(), TRACKER);

        Cursor tile = tiles();
        assertTrue(tile.moveToFirst());
        // No reading has been saved yet, so the tile offers ADD and its content value is the empty
        // string.
        assertEquals("ADD", column(tile, "button_title"));
        assertEquals("", column(tile, "content_value"));
        // The button intent is stored as a URI string in the tile row; parsing it back gives the
        // extras the splash screen reads.
        Intent add = Intent.parseUri(column(tile, "button_intent"), 0);
        assertEquals("activity_add_temperature", add.getStringExtra("launch_from_shealth"));
        Activity splash = Robolectric.buildActivity(SwaiveSplashActivity.class, add).setup().get();
        Activity home = follow(splash);
        assertEquals(AddTemperatureActivity.class, follow(home).getClass());

        // The tile's value and time come from these two preferences, which the reading test above
        // shows are written when a reading reaches S Health.
        prefs().edit().putString("SWAIVE_TILE_TEMPERATURE", "38.4").putLong("SWAIVE_TILE_DATE", System.currentTimeMillis()).commit();
        Intent request = new Intent().putExtra(TrackerTileManager.EXTRA_TRACKER_ID, TRACKER).putExtra(TrackerTileManager.EXTRA_TILE_ID, "swaive_tile");
        // handleIntent runs the service's work synchronously on the test thread, so the tile is up
        // to date when it is queried.
        Robolectric.buildIntentService(SwaiveTrackerService.class, request).handleIntent();
        tile = tiles();
        // The update rewrites the existing tile; a count of 2 would mean a second tile was added
        // instead.
        assertEquals(1, tile.getCount());
        tile.moveToFirst();
        assertEquals("38.4", column(tile, "content_value"));
        assertEquals("\u00B0C", column(tile, "content_unit"));
        assertEquals("activity_home", Intent.parseUri(column(tile, "content_intent"), 0).getStringExtra("launch_from_shealth"));
        // follow(home) already took the add-temperature intent, so null here means the home screen
        // started nothing more.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
