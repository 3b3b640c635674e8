/*
 * Opens every activity declared in the manifest under Robolectric and reports each one that throws
 * during setup. One local member is stored first. Every intent carries the PROFILE_ID and
 * DRUG_SYMPTOM extras, so screens that read them get values. Failures are collected rather than
 * thrown, so one run lists them all.
 */
package lorvetec.com.lorvetec;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Model.UserProfile;

/** Every screen of the manifest opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        // A member with sync status Local, stored before any screen opens so that member-based
        // screens have a row to load.
        UserProfile member = new UserProfile(0, 0, 0, "Sam", "2015-03-20", "sample.jpg", "2016-01-05 10:22:11", null);
        member.set_syncStatus("Local");
        new DBManager(RuntimeEnvironment.getApplication(), null, null, 1).addUserProfile(member, 0);

        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("lorvetec.com.lorvetec", PackageManager.GET_ACTIVITIES);
        List<String> failed = new ArrayList<>();
        for (ActivityInfo activity : info.activities) {
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), activity.name)
                    .putExtra("DRUG_SYMPTOM", "MEDICINE").putExtra("PROFILE_ID", 1);
            try {
                Robolectric.buildActivity(Class.forName(activity.name).asSubclass(Activity.class), intent).setup();
            } catch (Throwable t) {
                // Catching Throwable also records errors such as inflation failures, so the loop
                // goes on to the next activity.
                failed.add(activity.name + ": " + t);
            }
        }
        // Pins the manifest's activity count, so adding or removing a screen fails here until the
        // number is updated.
        assertEquals(26, info.activities.length);
        // Comparing with "[]" makes a failure print every failing activity name with its
        // exception.
        assertEquals("[]", failed.toString());
    }
}
