/*
 * Runs a bound Android service that owns one Bluetooth LE GATT client for a thermometer and turns
 * its events into app-wide broadcasts. Callers bind through LocalBinder, call initialise(), then
 * connect(), and wait for ACTION_GATT_SERVICES_DISCOVERED before reading, writing or subscribing
 * to characteristics. GattListener receives connection changes, reads and notifications, and
 * rebroadcasts them. For characteristic events it uses ThermometerData to decode known UUIDs into
 * intent extras. The shared mBluetoothGatt field is set by connect(), cleared when the device
 * disconnects or close() runs, and a null value is what lets the next connect() open a new client.
 */
package lorvetec.com.lorvetec;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

import lorvetec.com.lorvetec.Helpers.ThermometerData;

public class BluetoothLeService extends Service {

    private final static String TAG="BluetoothLeService";

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The single GATT client; null means no connection is open or pending, and most methods return
     * early or use it only when non-null.
     */
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;

    private static final int STATE_DISCONNECTED=0;
    private static final int STATE_CONNECTING=1;
    private static final int STATE_CONNECTED=2;
    /**
     * Written by connect() and by GattListener as the link moves between the three states above.
     */
    private int mConnectionState=STATE_DISCONNECTED;

    /**
     * Intent actions sent with sendBroadcast, which receivers filter on to follow the connection
     * and incoming data.
     */
    public final static String ACTION_GATT_CONNECTED="com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED="com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED="com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE="com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA="com.example.bluetooth.le.EXTRA_DATA";

    /**
     * Extra keys that broadcastUpdate(action, characteristic) uses for the decoded value, chosen
     * by the characteristic's UUID.
     */
    public static final String DEVICE_DATE_TIME = "DEVICE_DATE_TIME";
    public static final String BATTERY_LEVEL = "BATTERY_LEVEL";
    public static final String TEMPERATURE_TYPE = "TEMPERATURE_TYPE";
    public static final String TEMPERATURE_MEASUREMENT = "TEMPERATURE_MEASUREMENT";
    public static final String TEMPERATURE_FAHRENHEIT = "TEMPERATURE_FAHRENHEIT";
    public static final String TEMPERATURE_CELSIUS = "TEMPERATURE_CELSIUS";
    public static final String DEVICE_ALERT = "DEVICE_ALERT";
    public static final String DEVICE_ALERT_TYPE = "DEVICE_ALERT_TYPE";
    public static final String THERMOMETER_BRIGHTNESS = "THERMOMETER_BRIGHTNESS";
    // The standard client characteristic configuration descriptor
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The same binder instance is returned to every client that binds.
     */
    private final IBinder mBinder=new LocalBinder();
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "Service Binded");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "Service UnBinded");
        close();
        return super.onUnbind(intent);
    }

    /**
     * Gives callers in the same process the service object itself, so they call its methods
     * directly rather than through IPC; getService is package-private.
     */
    public class LocalBinder extends Binder{
        BluetoothLeService getService(){
            return BluetoothLeService.this;
        }
    }

    /**
     * The caller sets the characteristic's value first. GattListener overrides no write callback,
     * so a finished write produces no broadcast.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic charac){
        if(mBluetoothAdapter==null || mBluetoothGatt==null){
            Log.d(TAG, "Bluetooth Adapter Not Initialised");
            return;
        }
        mBluetoothGatt.writeCharacteristic(charac);
    }

    /**
     * The value arrives later in onCharacteristicRead and is sent as ACTION_DATA_AVAILABLE with a
     * decoded extra.
     */
    public void readCharacteristic(BluetoothGattCharacteristic charac){
        if(mBluetoothAdapter==null || mBluetoothGatt==null || charac==null){
            Log.d(TAG, "Bluetooth Adapter Not Initialised");
            return;
        }
        mBluetoothGatt.readCharacteristic(charac);
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic charac){
        if(mBluetoothAdapter==null || mBluetoothGatt==null || charac==null){
            Log.d(TAG, "Bluetooth Adapter Not Initialised");
            return;
        }
        // Enables local delivery to onCharacteristicChanged, and asks the device to notify through
        // the characteristic's client configuration descriptor.
        mBluetoothGatt.setCharacteristicNotification(charac, true);
        BluetoothGattDescriptor descriptor = charac.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Sends the action with no extras, for connection and discovery events.
     */
    public void broadcastUpdate(final String action){
        final Intent intent=new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Each UUID test is independent, so the intent carries one extra per matching characteristic;
     * for example a battery level read adds BATTERY_LEVEL with decodeTempBatteryLevel's result. A
     * UUID that matches none is still broadcast, with no extras.
     */
    public void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic){
        final Intent intent=new Intent(action);

        if(characteristic.getUuid().equals(ThermometerData.DATE_TIME_CHAR)){
            intent.putExtra(DEVICE_DATE_TIME,ThermometerData.decodeDateTime(characteristic));
        }
        if(characteristic.getUuid().equals(ThermometerData.BATTERY_LEVEL_CHAR)){
            intent.putExtra(BATTERY_LEVEL, ThermometerData.decodeTempBatteryLevel(characteristic));
        }
        if(characteristic.getUuid().equals(ThermometerData.TEMPERATURE_TYPE_CHAR)){
            intent.putExtra(TEMPERATURE_TYPE,ThermometerData.decodeTempType(characteristic));
        }
        if(characteristic.getUuid().equals(ThermometerData.TEMPERATURE_MEASUREMENT_CHAR)){
            intent.putExtra(TEMPERATURE_MEASUREMENT,ThermometerData.decodeTemperatureMeasurement(characteristic));
        }
        if(characteristic.getUuid().equals(ThermometerData.TEMPERATURE_FAHRENHEIT_CHAR)){
            intent.putExtra(TEMPERATURE_FAHRENHEIT,ThermometerData.decodeTempFahrenheit(characteristic));
        }
        if(characteristic.getUuid().equals(ThermometerData.TEMPERATURE_CELSIUS_CHAR)){
            intent.putExtra(TEMPERATURE_CELSIUS,ThermometerData.decodeTempCelsius(characteristic));
        }
        if(characteristic.getUuid().equals(ThermometerData.NEW_ALERT_CHAR)){
            intent.putExtra(TEMPERATURE_CELSIUS,ThermometerData.decodeAlert(characteristic));
        }
        if(characteristic.getUuid().equals(ThermometerData.ALERT_STATUS_CHAR)){
            intent.putExtra(TEMPERATURE_CELSIUS,ThermometerData.decodeAlertStatus(characteristic));
        }
        if(characteristic.getUuid().equals(ThermometerData.BRIGHTNESS_CONTROL_CHAR)){
            intent.putExtra(THERMOMETER_BRIGHTNESS,ThermometerData.decodeBrightnessValue(characteristic));
        }

        sendBroadcast(intent);
        return;
    }

    /**
     * The manager is fetched once and cached, while the adapter is fetched again on every call
     * from the default adapter. Returns false when the device has no Bluetooth, which leaves
     * connect() refusing to run.
     */
    public boolean initialise(){

        if(mBluetoothManager==null){
            mBluetoothManager=(BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
            if(mBluetoothManager==null){
                Log.d(TAG,"Unable to Initialise Bluetooth");
                return false;
            }
        }

        mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter==null){
            Log.d(TAG, "Unable to Obtain Bluetooth Adapter");
            return false;
        }
        return true;
    }

    /**
     * Requires initialise() to have returned true. The pending client is kept at once, so close()
     * can release it and a repeated call does not start another connectGatt. The false argument
     * asks for a direct connection rather than auto-connect.
     */
    public boolean connect(final BluetoothDevice device){
        if(mBluetoothAdapter==null){
            Log.d(TAG,"Unable to initialise BT Adapter");
            return false;
        }

        // The device argument is only used when no client exists, so a call for a different device
        // while one is open also returns true without connecting to it.
        if(mBluetoothGatt==null){
            mBluetoothGatt = device.connectGatt(this,false,GattListener);
            mConnectionState=STATE_CONNECTING;
        }
        return true;
    }

    /**
     * Only requests the disconnect; the client is closed and the field cleared later, when
     * GattListener sees STATE_DISCONNECTED.
     */
    public void disconnect(){
        if(mBluetoothGatt==null || mBluetoothAdapter==null){
            Log.d(TAG,"BT Adapter not Initialised");
            return;
        }

        mBluetoothGatt.disconnect();
    }

    /**
     * Nulls the field after closing so later calls and connect() see no client; a second call does
     * nothing.
     */
    public void close(){
        if(mBluetoothGatt!=null) {
            mBluetoothGatt.close();
            Log.d(TAG, "Gatt Service Closed");
            mBluetoothGatt = null;
        }
    }

    public void closeGatt(){
        mBluetoothGatt.close();
    }

    /**
     * Returns the services found by the last discovery, so it is meant for use after
     * ACTION_GATT_SERVICES_DISCOVERED.
     */
    public List<BluetoothGattService> getSupportedServices(){
        return mBluetoothGatt.getServices();
    }

    /**
     * Assumes a connected client whose discovered services include serviceUUID and charUUID; the
     * result comes back through onCharacteristicRead.
     */
    public void readCharacteristic(UUID serviceUUID, UUID charUUID){
        Log.d(TAG, "INSIDE READ CHAR");
        BluetoothGattService htService;
        BluetoothGattCharacteristic characteristic;
        htService = mBluetoothGatt.getService(serviceUUID);
        characteristic = htService.getCharacteristic(charUUID);
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Sets the value on the cached characteristic object and then queues the write; the same
     * preconditions as the UUID read apply.
     */
    public void writeCharacteristic(UUID serviceUUID, UUID charUUID, byte[] dataByte){
        Log.d(TAG, "INSIDE WRITE CHAR");
        BluetoothGattService htService;
        BluetoothGattCharacteristic characteristic;
        htService = mBluetoothGatt.getService(serviceUUID);
        characteristic = htService.getCharacteristic(charUUID);
        characteristic.setValue(dataByte);
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    public BluetoothGattService getService(UUID serviceUUID){

        // Returns null both when no client exists and when the service was not discovered.
        return (mBluetoothGatt == null) ? null : mBluetoothGatt.getService(serviceUUID);
    }

    /**
     * Like getService but without the null check on the client, so it needs an open connection
     * with discovered services.
     */
    public BluetoothGattCharacteristic getCharacteristic(UUID serviceUUID, UUID charUUID){
        BluetoothGattService htSservice;
        BluetoothGattCharacteristic characteristic;
        htSservice = mBluetoothGatt.getService(serviceUUID);
        characteristic = htSservice.getCharacteristic(charUUID);

        return characteristic;
    }

    /**
     * Turns GATT callbacks into broadcasts so activities never handle the BluetoothGatt object
     * themselves.
     */
    private BluetoothGattCallback GattListener=new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String newAction;
            if(newState==BluetoothGatt.STATE_CONNECTED){
                newAction=ACTION_GATT_CONNECTED;
                mConnectionState=STATE_CONNECTED;
                broadcastUpdate(newAction);
                // ACTION_GATT_CONNECTED is sent before discovery is requested. Wait for
                // ACTION_GATT_SERVICES_DISCOVERED before using services.
                gatt.discoverServices();
                // Stores the callback's client, which is the same connection that connectGatt
                // returned.
                mBluetoothGatt=gatt;
                Log.d(TAG,"Device Connected... Attempting to start services discovery.!");
            }

            if(newState==BluetoothGatt.STATE_DISCONNECTED){
                // The client is released, and clearing the field lets the next connect() open a
                // fresh connection instead of returning early.
                gatt.close();
                mBluetoothGatt=null;
                newAction=ACTION_GATT_DISCONNECTED;
                mConnectionState=STATE_DISCONNECTED;
                broadcastUpdate(newAction);
                Log.d(TAG,"Device Disconnected");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d(TAG, "ON CHAR CHANGED");
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "ON CHAR READ");
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure nothing is broadcast, so a receiver waiting for
            // ACTION_GATT_SERVICES_DISCOVERED receives nothing and only the log shows the status.
            if(status==BluetoothGatt.GATT_SUCCESS){
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            }else{
                Log.d(TAG,"On Services Discovered Received : "+status);
            }
        }
    };

}
