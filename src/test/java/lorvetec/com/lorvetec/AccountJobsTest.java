/*
 * Drives the account screens under Robolectric, mostly starting from the launcher and following
 * each started activity. Outcomes are checked in shared preferences, in the local database and in
 * replies fetched with cloud(). Shared helpers such as start, follow, click, type, waitFor and
 * signUp come from AppCase. Asynchronous requests are awaited with waitFor or waitForScreen before
 * asserting, while checks that finish on the main thread are asserted at once. Accounts use
 * addresses from newEmail().
 */
package lorvetec.com.lorvetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Model.UserProfile;

/** The account jobs, run from the launcher through the real screens against the cloud stand-in. */
public class AccountJobsTest extends AppCase {

    /**
     * Opens the local database directly, so tests can seed members and read the rows that the
     * screens write.
     */
    private final DBManager db = new DBManager(RuntimeEnvironment.getApplication(), null, null, 1);

    /**
     * Starts at the splash screen, follows it to the welcome screen, then fills and submits the
     * registration form. The form screen is returned so callers can inspect what it started or
     * toasted.
     */
    private Activity fillCreateAccount(String email, String password, String confirm) {
        Activity main = follow(start(SwaiveSplashActivity.class));
        click(main, R.id.btnCreateAccount);
        Activity create = follow(main);
        type(create, R.id.txtName, "Ann");
        type(create, R.id.txtEmail, email);
        type(create, R.id.txtPassword, password);
        type(create, R.id.txtConfirmPassword, confirm);
        type(create, R.id.txtPhone, "5551234");
        click(create, R.id.btnRegister);
        return create;
    }

    @Test
    @Config(qualifiers = "de")
    public void createAccountGoesOnToAddAMember() {
        String email = newEmail();
        Activity create = fillCreateAccount(email, "secret1", "secret1");
        waitForScreen(create);
        assertEquals(AddMemberActivity.class, follow(create).getClass());
        assertEquals(email, prefs().getString("LOGGED_IN_USEREMAIL", null));
        assertEquals("US", prefs().getString("LOGGED_IN_USER_COUNTRY_CODE", null));
        // The stored password is expected to be the hash of the typed one, compared with
        // hash("secret1").
        try (Cursor user = db.getReadableDatabase().rawQuery("SELECT password FROM st_users WHERE email = ?", new String[]{email})) {
            user.moveToFirst();
            assertEquals(hash("secret1"), user.getString(0));
        }
    }

    @Test
    public void createAccountRefusesBadFormsAndTakenEmails() throws Exception {
        // A malformed address starts nothing and toasts invalid_email without waiting for a reply.
        assertNull(shadowOf(fillCreateAccount("not-an-email", "secret1", "secret1")).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_email), lastToast());
        // Passwords that differ produce invalid_password.
        fillCreateAccount(newEmail(), "secret1", "secret2");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_password), lastToast());

        String taken = newEmail();
        signUp(taken, "secret1");
        Activity create = fillCreateAccount(taken, "secret1", "secret1");
        // The refusal of a duplicate address comes from the server reply, so the toast is awaited.
        waitFor(() -> "Email already registered".equals(lastToast()));
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    @Test
    public void loginWithRememberBringsTheMembersHomeAndTheSplashRemembers() throws Exception {
        String email = newEmail();
        int userId = signUp(email, "secret1");
        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF2B60DE);
        // One cloud member with a photo and a reading of 101.2.
        addCloudMember(userId, "Sam", SwaiveUtility.getBitmapAsByteArray(photo), "101.2");

        Activity login = logIn(email, "secret1", true);
        waitForScreen(login);
        assertEquals(SwaiveHomeActivity.class, follow(login).getClass());
        // The only member comes back through the local tables, together with its latest
        // temperature.
        UserProfile[] members = db.getUserProfiles(userId, null);
        assertEquals("Sam", members[0].get_profileName());
        assertEquals("101.2", db.getProfileTemperatures(userId, members[0].get_id())[0].get_temperature());
        // The photo bytes arrive after the member list, so they are awaited separately.
        waitFor(() -> db.getUserProfiles(userId, null)[0].get_imgBytes() != null);

        // With Remember me, the launcher now skips the welcome screen.
        assertEquals(SwaiveHomeActivity.class, follow(start(SwaiveSplashActivity.class)).getClass());
    }

    @Test
    public void loginRefusesWrongAndShortPasswords() throws Exception {
        String email = newEmail();
        signUp(email, "secret1");
        // A local member under user 900 shows that a failed login leaves existing rows in place.
        db.addUserProfile(new UserProfile(0, 0, 900, "Kept", "2019-01-01", "sample.jpg", "2019-01-01 10:00:00", null), 900);
        Activity login = logIn(email, "wrong12", false);
        waitFor(() -> "Failed".equals(lastToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(1, db.getUserProfilesCount(900));

        // "short" has five characters and is refused before any request, so the toast is checked
        // at once.
        logIn(email, "short", false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_login), lastToast());
    }

    @Test
    public void aLoginAnswerWithoutAPhoneNumberIsStillStored() {
        // Feeds a reply without phone_no straight to loginResult; the id is stored and the phone
        // falls back to "NOTHING".
        start(LoginActivity.class).loginResult("{\"status\":\"SUCCESS\",\"msg\":\"\",\"result\":[{\"id\":7,\"name\":\"Ann\","
                + "\"email\":\"ann@example.com\",\"temp_unit\":0,\"default_profile_id\":\"0\"}]}");
        assertEquals(7, prefs().getInt("LOGGED_IN_USERID", 0));
        assertEquals("NOTHING", prefs().getString("LOGGED_IN_USER_PHONE", null));
    }

    @Test
    public void forgotPasswordAnswersFromTheAccounts() throws Exception {
        String email = newEmail();
        signUp(email, "secret1");
        Activity main = follow(start(SwaiveSplashActivity.class));
        click(main, R.id.btnLogin);
        Activity login = follow(main);
        click(login, R.id.lblForgot);
        Activity forgot = follow(login);

        type(forgot, R.id.txtEmail, email);
        click(forgot, R.id.btnReset);
        // A known address gets a reply that names it.
        waitFor(() -> lastToast() != null && lastToast().contains(email));
        type(forgot, R.id.txtEmail, newEmail());
        click(forgot, R.id.btnReset);
        waitFor(() -> "Email not registered".equals(lastToast()));
        // "nobody" fails the address check locally, with no request.
        type(forgot, R.id.txtEmail, "nobody");
        click(forgot, R.id.btnReset);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_email), lastToast());
        click(forgot, R.id.btnBack);
        assertEquals(LoginActivity.class, follow(forgot).getClass());
    }

    @Test
    public void accountSettingsUpdateThePhoneAndPhotoAndSignOut() throws Exception {
        String email = newEmail();
        int userId = signUp(email, "secret1");
        loggedIn(userId, email);
        Activity settings = start(SettingsActivity.class);
        click(settings, R.id.btnAccount);
        Activity account = follow(settings);

        click(account, R.id.txtPhone);
        type(account, R.id.txtPhoneUpdate, "5559876");
        click(account, R.id.btnUpdate);
        // The new phone number is checked by logging in again and reading the returned phone_no.
        waitFor(() -> cloud("/login", "email", email, "password", hash("secret1")).contains("\"phone_no\":\"5559876\""));

        click(account, R.id.imgUserProfileCloud);
        // Item 1 of the photo dialog leads to a picker whose result is answered next.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(account).getNextStartedActivityForResult().intent;
        shadowOf(account).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("picturePath", "/sdcard/p.jpg"));
        // After the picked path, a crop screen is started; its bitmap in "data" is what ends up in
        // USER_IMG_DATA.
        Intent crop = shadowOf(account).getNextStartedActivityForResult().intent;
        shadowOf(account).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        assertNotNull(prefs().getString("USER_IMG_DATA", null));

        click(account, R.id.btnSignout);
        // Confirming sign-out returns to the welcome screen, and the launcher no longer remembers
        // the user.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(SwaiveMainActivity.class, follow(account).getClass());
        assertEquals(SwaiveMainActivity.class, follow(start(SwaiveSplashActivity.class)).getClass());
    }

    @Test
    public void changePasswordNeedsTheOldOneAndThenOnlyTheNewOneLogsIn() throws Exception {
        String email = newEmail();
        int userId = signUp(email, "secret1");
        loggedIn(userId, email);
        Activity change = start(ChangePasswordActivity.class);
        // With no field focused, a touch on the screen is expected to be handled and to return
        // true.
        if (change.getCurrentFocus() != null) {
            change.getCurrentFocus().clearFocus();
        }
        assertNull(change.getCurrentFocus());
        assertTrue(change.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0)));
        type(change, R.id.txtOldPassword, "wrong12");
        type(change, R.id.txtNewPassword, "secret2");
        type(change, R.id.txtNewPasswordRetype, "secret2");
        click(change, R.id.btnSave);
        waitFor(() -> "Old password is wrong".equals(lastToast()));

        // Only the old password is retyped; the new fields still hold secret2.
        type(change, R.id.txtOldPassword, "secret1");
        click(change, R.id.btnSave);
        waitForScreen(change);
        // After the change, the new hash logs in and the old one is refused.
        assertTrue(cloud("/login", "email", email, "password", hash("secret2")).contains("SUCCESS"));
        assertTrue(cloud("/login", "email", email, "password", hash("secret1")).contains("FAILED"));
    }

    @Test
    public void theDefaultMemberIsTheRowTappedBelowTheFirstScreen() {
        loggedIn(900, newEmail());
        // Fifteen members make the list taller than one screen, so the tapped row sits below the
        // first screen.
        for (int i = 10; i < 25; i++) {
            db.addUserProfile(new UserProfile(0, 0, 900, "M" + i, "2019-01-01", "sample.jpg", "2019-01-01 10:00:00", null), 900);
        }
        ListView list = start(DefaultMemberActivity.class).findViewById(R.id.listMembers);
        int last = list.getCount() - 1;
        list.setSelection(last);
        // Lets the scroll to the last row take effect before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(list.getFirstVisiblePosition() > 0);
        // ListView keeps child views only for visible rows, so the child index is the position
        // minus the first visible position.
        list.performItemClick(list.getChildAt(last - list.getFirstVisiblePosition()), last, 0);
        assertEquals(((UserProfile) list.getItemAtPosition(last)).get_id(), prefs().getInt("SWAIVE_DEFAULT_PROF_ID", 0));
    }

    @Test
    public void defaultMemberIsStoredSentAndPickedUpAtTheNextLogin() throws Exception {
        String email = newEmail();
        int userId = signUp(email, "secret1");
        addCloudMember(userId, "Sam", new byte[0], "98.6");
        addCloudMember(userId, "Max", new byte[0], "99.1");
        waitForScreen(logIn(email, "secret1", false));
        // The stored order of the two members is not fixed, so Max is found by name.
        UserProfile max = db.getUserProfilesList(userId).get(0).get_profileName().equals("Max")
                ? db.getUserProfilesList(userId).get(0) : db.getUserProfilesList(userId).get(1);

        Activity choose = start(DefaultMemberActivity.class);
        ListView list = choose.findViewById(R.id.listMembers);
        int position = ((UserProfile) list.getAdapter().getItem(0)).get_id() == max.get_id() ? 0 : 1;
        list.performItemClick(list.getChildAt(position), position, 0);
        assertEquals(max.get_id(), prefs().getInt("SWAIVE_DEFAULT_PROF_ID", 0));
        click(choose, R.id.btnDone);
        waitForScreen(choose);
        String login = cloud("/login", "email", email, "password", hash("secret1"));
        // The cloud keeps the member's cloud id, not its local id.
        assertEquals("" + max.get_cloudId(), new JSONObject(login).getJSONArray("result").getJSONObject(0).getString("default_profile_id"));

        // With local data and preferences wiped, the next login has to map that cloud id to the
        // new local row.
        db.clearDB();
        prefs().edit().clear().commit();
        waitForScreen(logIn(email, "secret1", false));
        assertEquals(db.getUserProfileIDFromCloudID(max.get_cloudId()), prefs().getInt("SWAIVE_DEFAULT_PROF_ID", 0));

        // Max, then Ida, kept on this phone only: the cloud is told of no default member.
        db.addUserProfile(new UserProfile(0, 0, userId, "Ida", "2019-01-01", "sample.jpg", "2019-01-01 10:00:00", null), userId);
        choose = start(DefaultMemberActivity.class);
        list = choose.findViewById(R.id.listMembers);
        list.performItemClick(list.getChildAt(1), 1, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        click(choose, R.id.btnDone);
        waitForScreen(choose);
        login = cloud("/login", "email", email, "password", hash("secret1"));
        assertEquals("0", new JSONObject(login).getJSONArray("result").getJSONObject(0).getString("default_profile_id"));
    }
}
