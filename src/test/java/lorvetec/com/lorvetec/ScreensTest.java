package lorvetec.com.lorvetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Fragments.*;
import lorvetec.com.lorvetec.Model.UserProfile;

/** Every screen of the manifest opens, and every tablet fragment opens in its host. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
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
                failed.add(activity.name + ": " + t);
            }
        }
        assertEquals(26, info.activities.length);
        assertEquals("[]", failed.toString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void everyFragmentOpensInTheTabletHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences("SwaiveLoginPref", 0).edit()
                .putInt("LOGGED_IN_USERID", 42).putString("LOGGED_IN_USERNAME", "Ann").commit();
        TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
        Fragment[] fragments = {new TemperatureFragment(), new GraphFragment(), new DefaultMemberFragment(), new HealthSupportFragment(),
                new UserProfileFragment(), new ChangePasswordFragment(), new AddTemperatureFragment(), new AddMemberFragment(),
                new AddDrugSymptomFragment(), new SubmitIllnessFragment(), new AssignMemberFragment(), new UnAssignedTempFragment()};
        for (Fragment fragment : fragments) {
            home.onFragmentInteraction(fragment, "tag_" + fragment.getClass().getSimpleName());
            home.getFragmentManager().executePendingTransactions();
            assertNotNull(fragment.getClass().getSimpleName(), fragment.getView());
        }
        Fragment countdown = CountdownFragment.newInstance("03", null);
        home.doAction(countdown, "tag_countdown");
        home.getFragmentManager().executePendingTransactions();
        assertNotNull(countdown.getView());
        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.fragmentNavigator).getView());
        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.fragmentGraphView).getView());
    }
}
