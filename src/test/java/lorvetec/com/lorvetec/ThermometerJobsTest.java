/*
 * Exercises the app's thermometer handling under Robolectric, with a fake Bluetooth LE device in
 * place of hardware. connectedHome turns Bluetooth on, binds the real BluetoothLeService, logs a
 * new user in and delivers one scan result. thermometerConnects then builds the GATT services,
 * wraps the app's GATT callback and simulates the connection. sends and measures push
 * notifications through that callback, and the tests check the stored unassigned readings, the
 * screens, the notification and the values the app wrote back. The helpers share the device, gatt
 * and characteristic fields, so they must run in that order.
 */
package lorvetec.com.lorvetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

import lorvetec.com.lorvetec.Config.SwaiveConfig;
import lorvetec.com.lorvetec.DBManager.DBManager;
import lorvetec.com.lorvetec.Helpers.SwaiveUtility;
import lorvetec.com.lorvetec.Helpers.ThermometerData;
import lorvetec.com.lorvetec.Model.Temperature;

/** The thermometer jobs, with Robolectric's Bluetooth shadows standing in for the device. */
public class ThermometerJobsTest extends AppCase {

    /**
     * Checked after each reading to see what the app has stored.
     */
    private final DBManager db = new DBManager(RuntimeEnvironment.getApplication(), null, null, 1);
    private BluetoothDevice device;
    private BluetoothGatt gatt;

    /**
     * Every characteristic is readable, writable and notifiable, so the app may use any of them in
     * any way. The returned handle lets a test set what the device sends and inspect what the app
     * writes.
     */
    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, byte... value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.setValue(value);
        service.addCharacteristic(c);
        return c;
    }

    /** A phone with Bluetooth LE on, logged in, whose home screen finds and connects the thermometer. */
    private Activity connectedHome() throws Exception {
        // Robolectric's package manager reports no features until told, so both Bluetooth features
        // and an enabled default adapter are set before any screen is started.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // A started service instance whose binder is registered for BluetoothLeService, so the
        // app's bindService call receives it instead of finding no service.
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BluetoothLeService.class), service.onBind(new Intent()));

        String email = newEmail();
        int userId = signUp(email, "secret1");
        addCloudMember(userId, "Sam", new byte[0], "98.6");
        Activity login = logIn(email, "secret1", true);
        waitForScreen(login);
        Activity home = follow(login);

        // The device is named before advertises() hands it to the app's scan callbacks.
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("SWT1A");
        advertises();
        // This is reached only if the scan result made the app call connectGatt. With no GATT
        // recorded, get(0) throws and the test fails here.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        return home;
    }

    /** The scan finds the thermometer. */
    private void advertises() {
        // Every registered scan callback gets the same result, with RSSI -50, no scan record and
        // timestamp 0. Idling the main looper then runs what the app posted in response.
        for (ScanCallback callback : scans()) {
            callback.onScanResult(ScanSettings_CALLBACK_ALL, new ScanResult(device, null, -50, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static java.util.Set<ScanCallback> scans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
    }

    /**
     * The value of ScanSettings.CALLBACK_TYPE_ALL_MATCHES.
     */
    private static final int ScanSettings_CALLBACK_ALL = 1;
    /**
     * The standard Client Characteristic Configuration descriptor, which the app writes to turn on
     * Fahrenheit notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The last value the app wrote to the measurement characteristic, or null if it wrote none.
     */
    private byte[] acknowledged;
    /**
     * Set by thermometerConnects. Tests write device-side values into them or read what the app
     * wrote.
     */
    private BluetoothGattCharacteristic alert, fahrenheit, measurement, dateTime, realTime, type, brightness;

    /** The thermometer's services, its clock the given seconds behind the phone's, then connected. */
    private void thermometerConnects(int clockBehind) {
        BluetoothGattService info = new BluetoothGattService(ThermometerData.DEVICE_INFORMATION_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        brightness = characteristic(info, ThermometerData.BRIGHTNESS_CONTROL_CHAR, (byte) 0x32);
        BluetoothGattService time = new BluetoothGattService(ThermometerData.DATE_TIME_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // With clockBehind 3600 the device's stored time is one hour earlier than the phone's;
        // with 0 the clocks agree.
        dateTime = characteristic(time, ThermometerData.DATE_TIME_CHAR,
                SwaiveUtility.dateToByte(new java.util.Date(System.currentTimeMillis() - clockBehind * 1000L)));
        realTime = characteristic(time, ThermometerData.REAL_TIME_CHAR, (byte) 0);
        BluetoothGattService battery = new BluetoothGattService(ThermometerData.BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(battery, ThermometerData.BATTERY_LEVEL_CHAR, (byte) 0x5A);
        BluetoothGattService health = new BluetoothGattService(ThermometerData.HEALTH_THERMOMETER_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        type = characteristic(health, ThermometerData.TEMPERATURE_TYPE_CHAR, (byte) 0);
        fahrenheit = characteristic(health, ThermometerData.TEMPERATURE_FAHRENHEIT_CHAR, (byte) 0, (byte) 0);
        // The test checks that the app writes ENABLE_NOTIFICATION_VALUE to this descriptor.
        fahrenheit.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        alert = characteristic(health, ThermometerData.NEW_ALERT_CHAR, (byte) 0);
        // The reading the device holds when the app connects.
        // readingsBecomeUnassignedAndInvalidOnesAreRejected expects it saved as 98.6 taken
        // 2016-03-02 09:04:05, and expects the app to write back its first two bytes, {1, 0}.
        measurement = characteristic(health, ThermometerData.TEMPERATURE_MEASUREMENT_CHAR,
                (byte) 1, (byte) 0, (byte) 0x62, (byte) 6, (byte) 5, (byte) 4, (byte) 9, (byte) 2, (byte) 0, (byte) 3, (byte) 16);
        // Only registered services are returned when the app runs service discovery.
        for (BluetoothGattService service : new BluetoothGattService[]{info, time, battery, health}) {
            shadowOf(gatt).addDiscoverableService(service);
        }
        // The thermometer erases its stored reading once the app acknowledges it.
        final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        // The wrapper goes in after connectGatt has installed the app's callback and before the
        // connection is simulated, so every later event passes through it. It forwards connection,
        // discovery, read and change events to the app but keeps write reports. A write to the
        // measurement characteristic is recorded and the stored reading is replaced by three zero
        // bytes. Callbacks not overridden here, such as descriptor writes, fall to the empty
        // defaults and never reach the app.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                app.onCharacteristicChanged(g, c);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (c == measurement) {
                    acknowledged = c.getValue();
                    measurement.setValue(new byte[]{0, 0, 0});
                }
            }
        });
        // idle() runs work posted at once. idleFor then advances the main looper one second, so
        // work the app posted with a delay also runs before the test asserts.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The thermometer notifies a new value of a characteristic. */
    private void sends(BluetoothGattCharacteristic characteristic, byte... value) {
        characteristic.setValue(value);
        // The event goes to whichever callback the shadow holds, which is the wrapper once
        // thermometerConnects has run.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves the home screen and comes back to it. */
    private static void leavesAndReturns(Activity home) {
        // Only these two methods are called, through reflection, with no full lifecycle change.
        // The first test checks that this leaves exactly one scan callback registered.
        ReflectionHelpers.callInstanceMethod(home, "onPause");
        ReflectionHelpers.callInstanceMethod(home, "onResume");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The thermometer sends a reading: integer and tenth of a degree Fahrenheit. */
    private void measures(int whole, int tenth) {
        // Values above 127 wrap to negative bytes: measures(255, 255) sends 0xFF, 0xFF, which the
        // app must reject.
        sends(fahrenheit, (byte) whole, (byte) tenth);
    }

    @Test
    public void theThermometerIsFoundConnectedAndLetGo() throws Exception {
        // The connection flag must follow the link, a lost link must close the GATT, and onDestroy
        // must unregister every scan callback.
        Activity home = connectedHome();
        thermometerConnects(0);
        assertTrue(SwaiveConfig.DEVICE_CONNECTED);
        leavesAndReturns(home);
        assertEquals(1, scans().size());
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SwaiveConfig.DEVICE_CONNECTED);
        assertTrue(shadowOf(gatt).isClosed());
        ReflectionHelpers.callInstanceMethod(home, "onDestroy");
        assertTrue(scans().isEmpty());
    }

    @Test
    public void readingsBecomeUnassignedAndInvalidOnesAreRejected() throws Exception {
        Activity home = connectedHome();
        thermometerConnects(0);
        // Index 0 is the reading the device held before connecting, read during
        // thermometerConnects.
        Temperature stored = db.getUnassignedTemperatures()[0];
        assertEquals("98.6", stored.get_temperature());
        assertEquals("2016-03-02 09:04:05", stored.get_temp_taken());
        assertArrayEquals(new byte[]{1, 0}, acknowledged);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, fahrenheit.getDescriptor(CLIENT_CONFIG).getValue());

        // Counted after the stored reading, so only the live reading below adds to it.
        int before = db.getUnassignedTemperatureCount();
        leavesAndReturns(home);
        measures(101, 2);
        Temperature[] readings = db.getUnassignedTemperatures();
        assertEquals("101.2", readings[readings.length - 1].get_temperature());
        assertEquals(before + 1, readings.length);
        // The badge holding the count is looked up within the tab bar view.
        assertEquals(readings.length + "", ((TextView) home.findViewById(android.R.id.tabs).findViewById(R.id.lblUnassignedCount)).getText().toString());
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT).contains("101.2"));

        // A rejected reading shows a toast and leaves the count as it was.
        measures(255, 255);
        assertEquals("Invalid Reading !", lastToast());
        assertEquals(readings.length, db.getUnassignedTemperatureCount());
    }

    @Test
    public void theDeviceSettingsAreReadAndWritten() throws Exception {
        connectedHome();
        thermometerConnects(3600);
        byte[] correction = realTime.getValue();
        assertEquals(4, correction.length);
        // The first two correction bytes are read little-endian. 3600 seconds is 0x0E10, sent as
        // 0x10, 0x0E, giving 16 + 14 × 256 = 3600. The two seconds of slack allow for time passing
        // during the test.
        assertTrue(Math.abs((correction[0] & 0xFF) + ((correction[1] & 0xFF) << 8) - 3600) <= 2);
        // After correcting, the app has also rewritten the date-time characteristic to within five
        // seconds of the phone's clock.
        long deviceClock = SwaiveUtility.stringToDate(ThermometerData.decodeDateTime(dateTime), "yy-M-d H:m:s").getTime();
        assertTrue(Math.abs(deviceClock - System.currentTimeMillis()) < 5000);

        View settings = showTab(4);
        settings.findViewById(R.id.radioCelsius).performClick();
        // Choosing Celsius writes 0xFF to the temperature type characteristic.
        assertArrayEquals(new byte[]{(byte) 0xFF}, type.getValue());
        SeekBar seek = settings.findViewById(R.id.seekBrightness);
        // setProgress alone never calls onStopTrackingTouch, so the listener is fetched from the
        // SeekBar's private field and called by hand. The app then writes the progress, 70, as the
        // brightness byte.
        seek.setProgress(70);
        ReflectionHelpers.<SeekBar.OnSeekBarChangeListener>getField(seek, "mOnSeekBarChangeListener").onStopTrackingTouch(seek);
        assertArrayEquals(new byte[]{70}, brightness.getValue());
    }

    @Test
    public void aClockWithinFiveSecondsIsLeftAlone() throws Exception {
        connectedHome();
        thermometerConnects(0);
        // With the clocks equal the app writes no correction, so the real-time characteristic
        // keeps its initial 0.
        assertArrayEquals(new byte[]{0}, realTime.getValue());

        // A reading stored in the year byte 1, as a reset clock counts, is from 2001.
        sends(measurement, (byte) 1, (byte) 0, (byte) 0x62, (byte) 6, (byte) 5, (byte) 4, (byte) 9, (byte) 2, (byte) 0, (byte) 3, (byte) 1);
        assertTrue(java.util.Arrays.stream(db.getUnassignedTemperatures()).anyMatch(t -> t.get_temp_taken().startsWith("2001-03-02")));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theTabletShowsTheThermometerWhileConnectedAndStoresItsReadings() throws Exception {
        // The xlarge-land qualifier must make the home screen a TabHomeActivity, or this cast
        // fails.
        TabHomeActivity home = (TabHomeActivity) connectedHome();
        View settings = home.findViewById(R.id.layoutBTSettings);
        assertEquals(View.GONE, settings.getVisibility());
        thermometerConnects(0);
        assertEquals(View.VISIBLE, settings.getVisibility());
        // A new-alert value of 3 shows as the countdown once pending fragment transactions have
        // run.
        sends(alert, (byte) 3);
        home.getFragmentManager().executePendingTransactions();
        assertEquals("3", ((TextView) home.findViewById(R.id.lblCountdown)).getText().toString());
        int before = db.getUnassignedTemperatureCount();
        leavesAndReturns(home);
        measures(100, 9);
        assertEquals(before + 1, db.getUnassignedTemperatureCount());
        // Disconnecting hides the thermometer settings again.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, settings.getVisibility());
    }
}
