/*
 * Base class for the app's Robolectric tests. Its static fields start a local cloud server and an
 * illness-report server once per JVM, and it resets the app's shared static flags before each
 * test. Its helpers drive the app as a user would: start a screen, type, click, then follow the
 * Intent that screen started into a newly built activity. Background work is awaited with waitFor,
 * which pumps the main looper. Other helpers build server-side state through the app's own
 * RequestManager and HttpManager or a hand-made multipart upload, and seed preferences and
 * location. Order matters: start and click clear the queued started intents first, so follow sees
 * only what the last action opened.
 */
package lorvetec.com.lorvetec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.HttpManager;
import lorvetec.com.lorvetec.DBManager.RequestManager;
import lorvetec.com.lorvetec.Helpers.HashConverter;
import server.SwaiveServer;

/**
 * Runs the app under Robolectric against the cloud stand-in, started once on a free port before
 * any app class reads the web service URL.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowLocalActivityManager.class, ShadowLocalActivityManager.RealTabHost.class, ShadowLocalActivityManager.RealTabSpec.class})
public abstract class AppCase {

    // Port 0 lets the system pick a free port, and baseUrl reports the port actually bound. Static
    // fields initialise top to bottom, so this server starts before the illness-report server
    // below.
    protected static final SwaiveServer CLOUD = startCloud();
    // Shared by every test in the JVM and only ever incremented by newEmail, so no two calls get
    // the same number.
    private static int accounts;

    // An exception thrown here fails class initialisation, so every test in every subclass errors
    // rather than running without this server.
    protected static final SwaiveServer.SickWeather SICKWEATHER = startSickWeather();
    // report builds its request URL from this, so reports go out over https on the default port,
    // which is why that server is bound to 443.
    protected static final String SICKWEATHER_URL = "https://mobilesvc.sickweather.com/ws/v1.1/";

    private static SwaiveServer startCloud() {
        try {
            SwaiveServer server = SwaiveServer.start(0);
            // Set right after start so the URL carries the real bound port. App code must read the
            // property after this point to reach the local server.
            System.setProperty("swaive.webservice.url", server.baseUrl());
            return server;
        } catch (IOException e) {
            // A static initialiser cannot throw a checked exception, so the IOException is wrapped
            // in an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /** SickWeather at its own host, which the build's hosts file points at this machine. */
    private static SwaiveServer.SickWeather startSickWeather() {
        try {
            // The keystore path comes from a system property. Unlike the cloud, the port is fixed
            // because SICKWEATHER_URL names no port.
            return SwaiveServer.SickWeather.start(443, System.getProperty("sickweather.keystore"), "changeit");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // Runs before each test in every subclass. Static fields in app classes outlive a single test,
    // so without this the first-launch flag, location, connection state, parsed illness lists and
    // health permissions set by one test would carry into the next.
    @Before
    public void resetSharedState() {
        SwaiveConfig.IS_FIRST_LAUNCH = true;
        SwaiveConfig.currentLocation = null;
        SwaiveConfig.DEVICE_CONNECTED = false;
        lorvetec.com.lorvetec.Helpers.IllnessParser.illnessNames = null;
        lorvetec.com.lorvetec.Helpers.IllnessParser.illnessList = null;
        lorvetec.com.lorvetec.Config.Flags.setIsFirstLaunch(true);
        lorvetec.com.lorvetec.SHealth.SHealthConnect.isSHealthConnected = false;
        lorvetec.com.lorvetec.SHealth.SHealthConnect.isPermissionAcquired = false;
        // The health store grants permission whenever asked and starts with an empty inserted
        // list, so records from earlier tests are not counted.
        com.samsung.android.sdk.healthdata.HealthPermissionManager.grantOnRequest = true;
        com.samsung.android.sdk.healthdata.HealthDataStore.INSERTED.clear();
    }

    /** The device is at this place, with location on and allowed. */
    protected static void located(double lat, double lon) {
        // The GPS feature and the location and storage permissions are set up before the fixes, so
        // code that checks them takes the allowed path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers get the same enabled provider and the same last fix, stamped with the
        // current time, so whichever provider the app asks reports this place.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(locations).setProviderEnabled(provider, true);
            Location here = new Location(provider);
            here.setLatitude(lat);
            here.setLongitude(lon);
            here.setTime(System.currentTimeMillis());
            shadowOf(locations).setLastKnownLocation(provider, here);
        }
    }

    /** Someone reports an illness to SickWeather at this place. */
    protected static void report(double lat, double lon, int illness) {
        // Sent through cloudAt as a GET, with fixed values "k" and "u" for api_key and uuid. For
        // example, report(40.7, -74.0, 3) sends lat=40.7, lon=-74.0 and id=3.
        String reply = cloudAt(SICKWEATHER_URL + "submitReport.php", "api_key", "k", "lat", "" + lat, "lon", "" + lon, "id", "" + illness, "uuid", "u");
        // A failed request makes getWebData return null, and then this line throws
        // NullPointerException rather than failing the assertion.
        org.junit.Assert.assertTrue(reply.contains("SUCCESS"));
    }

    /** A new email address for each account a test makes. */
    protected static String newEmail() {
        // The counter keeps addresses distinct within one run, and nanoTime keeps them distinct
        // across runs against a server that is still up. For example, the third call gives
        // "user3_<nanos>@example.com".
        return "user" + (++accounts) + "_" + System.nanoTime() + "@example.com";
    }

    /** A request to the cloud stand-in, as the app sends it; the reply's JSON. */
    protected static String cloud(String path, String... keysAndValues) {
        // path is appended to the base URL as it stands, so it should begin with "/", as in
        // "/signup".
        return cloudAt(CLOUD.baseUrl() + path, keysAndValues);
    }

    // keysAndValues alternate key and value; an odd count throws ArrayIndexOutOfBoundsException at
    // i + 1. The method is always GET, so HttpManager form-encodes the pairs into the query
    // string, and the result is null when the request fails.
    protected static String cloudAt(String url, String... keysAndValues) {
        RequestManager req = new RequestManager();
        req.setMethod("GET");
        req.setUri(url);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            req.setParam(keysAndValues[i], keysAndValues[i + 1]);
        }
        return HttpManager.getWebData(req);
    }

    // Turns the checked SignatureException into an unchecked one, so callers need not declare it.
    protected static String hash(String text) {
        try {
            return HashConverter.hashMac(text);
        } catch (java.security.SignatureException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes an account on the stand-in; returns its id. */
    protected static int signUp(String email, String password) throws Exception {
        // The password is sent already hashed, and the name and phone are fixed. The reply's
        // result array holds the new account first: {"result":[{"id":5}]} gives 5.
        String reply = cloud("/signup", "name", "Ann", "email", email, "password", hash(password), "phoneno", "5551234");
        return new org.json.JSONObject(reply).getJSONArray("result").getJSONObject(0).getInt("id");
    }

    /** Adds a member with a photo and one reading to the account on the stand-in, as the app's sync does. */
    protected static void addCloudMember(int userId, String name, byte[] photo, String temperature) throws Exception {
        // The multipart/form-data body is built by hand. Each field is a part opened by "--" plus
        // the boundary. The image part's header goes last, with no content, so the photo bytes can
        // be written raw after it and followed by the closing "--boundary--". The boundary text
        // must not occur in any field value or in the photo.
        String boundary = "b0undary";
        StringBuilder body = new StringBuilder();
        // temp is a JSON array of one reading, written as text with a fixed date and random_id.
        // temperature is spliced in without escaping, so it should be plain number text such as
        // "98.6".
        String[][] fields = {{"userid", "" + userId}, {"name", name}, {"dob", "2015-03-20"}, {"updated_date", "2016-01-05 10:22:11"},
                {"temp", "[{\"temperature\":\"" + temperature + "\",\"date\":\"2016-01-05 08:00:00\",\"random_id\":\"7_1\",\"temp_image\":\"noimg\"}]"}};
        for (String[] field : fields) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field[0]).append("\"\r\n\r\n")
                    .append(field[1]).append("\r\n");
        }
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"profile_image\"; filename=\"p.jpg\"\r\n\r\n");
        HttpURLConnection con = (HttpURLConnection) new URL(CLOUD.baseUrl() + "/addProfile").openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The text parts are encoded to UTF-8 but the photo is written as raw bytes, so binary
        // data never passes through a charset.
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.write(photo);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the request. HttpURLConnection throws IOException here
        // for an error status, so a failed upload fails the test; the body itself is discarded.
        con.getInputStream().readAllBytes();
    }

    /** Marks the account as logged in on this phone, as LoginActivity does. */
    protected static void loggedIn(int userId, String email) {
        // commit writes synchronously, so a screen started next reads these values. IS_REMEMBER is
        // stored as 1.
        prefs().edit().putInt("LOGGED_IN_USERID", userId).putString("LOGGED_IN_USERNAME", "Ann").putString("LOGGED_IN_USEREMAIL", email)
                .putInt("IS_REMEMBER", 1).commit();
    }

    /** Forgets the screens opened so far, so that the next one is the one an action opens. */
    protected static void forgetOpenedScreens() {
        // getNextStartedActivity removes each intent it returns, so the empty loop drains the
        // queue until it yields null.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** Logs in through the welcome and login screens; returns the login screen. */
    protected static Activity logIn(String email, String password, boolean remember) {
        // The splash screen opens the welcome screen, whose login button opens the login screen.
        // The method returns right after the last click; callers wait with waitForScreen before
        // following.
        Activity main = follow(start(SwaiveSplashActivity.class));
        click(main, R.id.btnLogin);
        Activity login = follow(main);
        type(login, R.id.txtUname, email);
        type(login, R.id.txtPassword, password);
        if (remember) {
            // A click toggles the box, so this assumes it starts unchecked.
            click(login, R.id.chkRemember);
        }
        click(login, R.id.btnLogin);
        return login;
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        // Clears intents queued by earlier screens, so a later follow sees only what this screen
        // or its actions started.
        forgetOpenedScreens();
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the screen the app started last, as Android would show it. */
    protected static Activity follow(Activity from) {
        Intent next = null;
        // Drains the whole queue and keeps the last intent with an explicit component. Implicit
        // intents, such as a share chooser, are skipped, and the queue is left empty.
        for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null; ) {
            next = started.getComponent() != null ? started : next;
        }
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
        }
        try {
            // The intent is passed to the builder so its extras reach the new screen's
            // getIntent(). The class named by the component must be on the test classpath.
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main thread until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds of wall-clock time. The condition is checked first, so one
        // that already holds returns without idling. Each pass runs the due main-looper tasks,
        // then sleeps 20 ms so background threads can progress and post their results.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void waitForScreen(Activity from) {
        // peek leaves the intent queued, so a follow(from) afterwards still finds it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        // Clears the queued intents first, so the next follow sees only what this click opened.
        // idle then runs whatever the click posted to the main thread.
        forgetOpenedScreens();
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog shown last. */
    protected static void press(int button) {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The latest dialog must be an AlertDialog, or the cast throws; button is one of the
        // DialogInterface.BUTTON_ constants.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows a tab of the phone's home screen; returns the view of its activity. */
    protected static android.view.View showTab(int index) {
        // mainTab is static, so a home screen must already have been built in this test; tabs
        // count from 0.
        SwaiveHomeActivity.mainTab.setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
        return SwaiveHomeActivity.mainTab.getCurrentView();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static android.content.SharedPreferences prefs() {
        // The app's preferences file, named by SwaiveConfig.getPrefName(); mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(SwaiveConfig.getPrefName(), 0);
    }
}
