/*
 * Tests DBManager on Robolectric's database. Importing the same cloud profile twice must leave one
 * local copy, with its reading counted as synced. The unassigned-temperature store must show a
 * window of the newest ten readings.
 */
package lorvetec.com.lorvetec.DBManager;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.Helpers.UserProfileJSONParser;
import lorvetec.com.lorvetec.Model.ProfileTemperature;
import lorvetec.com.lorvetec.Model.Temperature;
import lorvetec.com.lorvetec.Model.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private final DBManager db = new DBManager(RuntimeEnvironment.getApplication(), null, null, SwaiveConfig.getDbVersion());

    @Test
    public void cloudProfilesAreImportedOnceWithTheirTemperatures() {
        String cloud = "{\"status\":\"SUCCESS\",\"result\":[{\"id\":7,\"name\":\"Sam\",\"dob\":\"2015-03-20\",\"profile_image\":\"sample.jpg\","
                + "\"updated_date\":\"2016-01-05 10:22:11\",\"temp\":[{\"id\":101,\"date\":\"2016-01-05 08:00:00\",\"temperature\":\"98.6\",\"temp_image\":\"noimg\"}]}]}";
        ArrayList<UserProfile> profiles = UserProfileJSONParser.parseJSON(cloud);
        // A freshly parsed list is imported a second time. The single stored profile asserted
        // below shows that a repeated import does not add a second row.
        db.addCloudUserProfiles(profiles, 42);
        db.addCloudUserProfiles(UserProfileJSONParser.parseJSON(cloud), 42);

        UserProfile[] stored = db.getUserProfiles(42, null);
        assertEquals(1, stored.length);
        assertEquals("Sam", stored[0].get_profileName());
        // The local id and the cloud id 7 differ, and this lookup maps the cloud id back to the
        // stored row.
        assertEquals(stored[0].get_id(), db.getUserProfileIDFromCloudID(7));
        ProfileTemperature[] temps = db.getProfileTemperatures(42, stored[0].get_id());
        assertEquals("98.6", temps[0].get_temperature());
        // Readings that arrive from the cloud are stored as already synced, so none is waiting to
        // upload.
        assertEquals(0, db.getUnSyncedProfileTemperaturesCount(42, stored[0].get_id()));
    }

    @Test
    public void unassignedTemperaturesKeepTheNewestTen() {
        // This stores twelve readings, i = 10 to 21, taken at 08:10 to 08:21 with values "98." +
        // (i % 10); for example, i = 13 gives "98.3". Only ten show, and the first is 08:12, so
        // the two oldest drop out and the list runs oldest first.
        for (int i = 10; i < 22; i++) {
            db.addUnassignedTemperature(new Temperature(0, "98." + (i % 10), "2016-01-05 08:" + i + ":00"));
        }
        assertEquals(10, db.getUnassignedTemperatureCount());
        Temperature[] window = db.getUnassignedTemperatures();
        assertEquals("2016-01-05 08:12:00", window[0].get_temp_taken());

        db.deleteUnassignedTemperature(window[0].get_id());
        // Ten still show after one delete, so at least eleven readings were stored and the count
        // is capped at ten. deleteAllUnassignedTemperature then takes it to zero.
        assertEquals(10, db.getUnassignedTemperatureCount());
        db.deleteAllUnassignedTemperature();
        assertEquals(0, db.getUnassignedTemperatureCount());
    }

}
