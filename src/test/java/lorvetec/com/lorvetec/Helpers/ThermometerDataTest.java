package lorvetec.com.lorvetec.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothGattCharacteristic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/** How the thermometer's bytes are read. */
@RunWith(RobolectricTestRunner.class)
public class ThermometerDataTest {

    private static BluetoothGattCharacteristic sent(byte... value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        c.setValue(value);
        return c;
    }

    @Test
    public void readingsAndTheirEmptyForms() {
        assertEquals("101.2", ThermometerData.decodeTempFahrenheit(sent((byte) 101, (byte) 2)));
        assertEquals("255.255", ThermometerData.decodeTempFahrenheit(sent((byte) 0xFF, (byte) 0xFF)));
        assertNull(ThermometerData.decodeTempFahrenheit(sent()));
        assertEquals("01 00 62 ", ThermometerData.decodeTemperatureMeasurement(sent((byte) 1, (byte) 0, (byte) 0x62)));
    }

    @Test
    public void deviceClockReadsBackAsThePhoneWroteIt() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(2016, java.util.Calendar.MARCH, 5, 9, 7, 2);
        String text = ThermometerData.decodeDateTime(sent(SwaiveUtility.dateToByte(c.getTime())));
        assertEquals("16-3-5 9:7:2 7", text);
        assertEquals(c.getTime().getTime() / 1000, SwaiveUtility.stringToDate(text, "yy-M-d H:m:s").getTime() / 1000);
    }

    @Test
    public void unitAndBrightness() {
        assertEquals("F", ThermometerData.decodeTempType(sent((byte) 0)));
        assertEquals("C", ThermometerData.decodeTempType(sent((byte) 0xFF)));
        assertNull(ThermometerData.decodeTempType(sent((byte) 1)));
        assertEquals("200", ThermometerData.decodeBrightnessValue(sent((byte) 200)));
    }
}
