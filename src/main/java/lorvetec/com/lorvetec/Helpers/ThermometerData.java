/*
 * Holds the Bluetooth identifiers for the thermometer as UUID constants, plus static decoders that
 * turn a GATT characteristic's byte value into a string or number. Every decoder reads
 * characteristic.getValue() and returns null, or 0 for decodeTempCelsius, when the value is null
 * or empty. All decoders but decodeTempCelsius first render the bytes as two uppercase hex digits,
 * each followed by a space; some return that text as is, others split it and parse fields back
 * out. No state is kept between calls.
 */
package lorvetec.com.lorvetec.Helpers;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.UUID;

public class ThermometerData{

    /* 16-BIT Bluetooth UUID - BLE Thermometer SIG Defined GATT Services */
    public final static String DEVICE_NAME = "SWT1AThermometer";
    public final static String DEVICE_NAME2 = "SWT1A";

    /**
     * All UUIDs here use the Bluetooth base UUID with the 16-bit assigned number in the first
     * group, so 0x180A becomes 0000180a-0000-1000-8000-00805f9b34fb.
     */
    public final static UUID DEVICE_INFORMATION_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public final static UUID MANUFACTURER_NAME_CHAR = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    public final static UUID FIRMWARE_VERSION_CHAR = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    public final static UUID BRIGHTNESS_CONTROL_CHAR = UUID.fromString("00002a56-0000-1000-8000-00805f9b34fb");

    public final static UUID DATE_TIME_SERVICE = UUID.fromString("00001805-0000-1000-8000-00805f9b34fb");
    public final static UUID DATE_TIME_CHAR = UUID.fromString("00002a08-0000-1000-8000-00805f9b34fb");
    public final static UUID REAL_TIME_CHAR = UUID.fromString("00002a14-0000-1000-8000-00805f9b34fb");

    public final static UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public final static UUID BATTERY_LEVEL_CHAR = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /* 16-BIT Bluetooth UUID - Health Thermometer Profile */
    public final static UUID HEALTH_THERMOMETER_SERVICE = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");
    public final static UUID NEW_ALERT_CHAR = UUID.fromString("00002a46-0000-1000-8000-00805f9b34fb");
    public final static UUID ALERT_STATUS_CHAR = UUID.fromString("00002a3f-0000-1000-8000-00805f9b34fb");
    public final static UUID TEMPERATURE_TYPE_CHAR = UUID.fromString("00002a1d-0000-1000-8000-00805f9b34fb");
    public final static UUID TEMPERATURE_CELSIUS_CHAR = UUID.fromString("00002a1f-0000-1000-8000-00805f9b34fb");
    public final static UUID TEMPERATURE_FAHRENHEIT_CHAR = UUID.fromString("00002a20-0000-1000-8000-00805f9b34fb");

    public final static UUID TEMPERATURE_MEASUREMENT_CHAR = UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb");


    /* Supported Bluetooth Services UUID List */
    public final static UUID[] supportedServicesUUID={
            UUID.fromString("00001801-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("00001800-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("00001809-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("00001805-0000-1000-8000-00805f9b34fb")
    };


    /**
     * Decodes the date time characteristic data
     * @param characteristic
     * @return
     */
    public static String decodeDateTime(BluetoothGattCharacteristic characteristic){
        // The hex text is built and then parsed back with radix 16, so each field is one unsigned
        // byte from 0 to 255; %02X on a Byte prints its unsigned form, so -1 shows as FF.
        final byte[] data = characteristic.getValue();
        String datetime=null;
        if (data != null && data.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for(byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));
            Log.d("THERMOMETER DATA", "DATE TIME : "+stringBuilder.toString());

            // Needs at least seven bytes; a shorter value makes one of the index reads below throw
            // ArrayIndexOutOfBoundsException.
            String[] temp=stringBuilder.toString().split(" ");

            // Fields are taken out of order: byte 0 is seconds, 1 minute, 2 hour, 3 year, 4
            // weekday, 5 month and 6 day of month.
            long year= Long.parseLong(temp[3], 16);
            long month= Long.parseLong(temp[5], 16);
            long date= Long.parseLong(temp[6], 16);
            long hour= Long.parseLong(temp[2], 16);
            long minute= Long.parseLong(temp[1], 16);
            long seconds= Long.parseLong(temp[0], 16);
            long weekday= Long.parseLong(temp[4], 16);

            // Numbers are appended without zero padding: bytes 1E 2D 0A 11 03 05 0F give "17-5-15
            // 10:45:30 3", with the weekday last.
            StringBuilder dateStr=new StringBuilder();
            dateStr.append(year);
            dateStr.append("-");
            dateStr.append(month);
            dateStr.append("-");
            dateStr.append(date);
            dateStr.append(" ");
            dateStr.append(hour);
            dateStr.append(":");
            dateStr.append(minute);
            dateStr.append(":");
            dateStr.append(seconds);
            dateStr.append(" ");
            dateStr.append(weekday);

            Log.d("THERMOMETER DATA", "DATE TIME : "+dateStr.toString());
            datetime= dateStr.toString();
        }

        return datetime;
    }

    /**
     * Decodes the real time temperature characteristic data
     * @param characteristic
     * @return
     */
    public static String decodeTempFahrenheit(BluetoothGattCharacteristic characteristic){
        final byte[] data = characteristic.getValue();
        String temp_value=null;
        if (data != null && data.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for(byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));

            String[] temp=stringBuilder.toString().split(" ");

            // The first byte is the whole part and the second is written after the point as a
            // plain decimal number, so bytes 62 05 give "98.5" and 62 0C give "98.12"; fewer than
            // two bytes throws ArrayIndexOutOfBoundsException.
            int base= Integer.parseInt(temp[0], 16);
            int temp_val= Integer.parseInt(temp[1], 16);

            temp_value=base+"."+ temp_val;
        }
        return temp_value;

    }

    /**
     * Decodes the temperature degree characteristic data
     * @param characteristic
     * @return
     */
    public static String decodeTemperatureMeasurement(BluetoothGattCharacteristic characteristic){
        final byte[] data = characteristic.getValue();
        String temperature=null;
        if (data != null && data.length > 0) {
            // Logs data[0] and data[1] as signed bytes, so a one-byte value throws
            // ArrayIndexOutOfBoundsException here.
            Log.d("TD - Stored Temp","From Read : "+data[0]+" : "+data[1]);
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for(byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));
            // Returns the raw hex dump with a trailing space, so bytes 01 6D give "01 6D "; no
            // number is decoded.
            temperature = stringBuilder.toString();
        }

        return temperature;

    }

    /**
     * Decodes the temperature degree characteristic data
     * @param characteristic
     * @return
     */
    public static int decodeTempCelsius(BluetoothGattCharacteristic characteristic){
        final byte[] data = characteristic.getValue();
        int temperature=0;
        if (data != null && data.length > 0) {
            // getShort reads only the first two bytes, high byte first, as a signed value: 01 6D
            // gives 365 and FF FF gives -1. A one-byte value throws BufferUnderflowException, and
            // any later bytes are ignored.
            ByteBuffer wrapped = ByteBuffer.wrap(data); // big-endian by default
            short num = wrapped.getShort();

            temperature = num;
        }
        return temperature;
    }

    /**
     * Decodes the Temperature Type Characteristic
     * @param characteristic
     * @return
     */
    public static String decodeTempType(BluetoothGattCharacteristic characteristic){
        final byte[] data = characteristic.getValue();
        // Stays null unless the value is exactly one byte of 00 or FF; a longer value such as 00
        // 01 matches neither.
        String tempType=null;
        if (data != null && data.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for(byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));
            // each byte is followed by a space, so trim before comparing
            if(stringBuilder.toString().trim().equals("00"))
                tempType= "F";
            else if(stringBuilder.toString().trim().equals("FF"))
                tempType= "C";
        }
        return tempType;
    }

    public static String decodeTempBatteryLevel(BluetoothGattCharacteristic characteristic){
        final byte[] data = characteristic.getValue();
        String batlevel=null;
        if (data != null && data.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for(byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));

            // Returned as hex text with a trailing space, so a single byte 0x64 gives "64 ", not a
            // number.
            batlevel = stringBuilder.toString();
        }
        return batlevel;
    }

    /**
     * Decodes the alert characteristic
     * @param characteristic
     * @return
     */
    public static String decodeAlert(BluetoothGattCharacteristic characteristic){
        final byte[] data = characteristic.getValue();
        String batlevel=null;
        if (data != null && data.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for(byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));

            // Same raw hex dump as the battery decoder; the alert bytes are not interpreted.
            batlevel = stringBuilder.toString();
        }
        return batlevel;
    }

    /**
     * Decodes the alert status characteristic
     * @param characteristic
     * @return
     */
    public static String decodeAlertStatus(BluetoothGattCharacteristic characteristic){
        final byte[] data = characteristic.getValue();
        String batlevel=null;
        if (data != null && data.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for(byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));

            // Also returned as uninterpreted hex text with a trailing space.
            batlevel = stringBuilder.toString();
        }
        return batlevel;
    }

    /**
     * Decodes the Brightness Characteristic Value
     * @param characteristic
     * @return
     */
    public static String decodeBrightnessValue(BluetoothGattCharacteristic characteristic){
        final byte[] data = characteristic.getValue();
        String brtValue=null;
        if (data != null && data.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for(byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));

            String[] temp=stringBuilder.toString().split(" ");
            // Only the first byte is used, as an unsigned number: C8 gives "200"; any later bytes
            // are ignored.
            long brt= Long.parseLong(temp[0].trim(), 16);

            brtValue=brt+"";
        }
        return brtValue;
    }

}
