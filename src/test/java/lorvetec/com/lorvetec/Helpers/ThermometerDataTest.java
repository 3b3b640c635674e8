/*
 * Checks how thermometer characteristic values decode. An empty value gives no temperature. A unit
 * byte of 0 gives "F", 0xFF gives "C", and any other value gives null. Brightness is read
 * unsigned, so the byte 200 gives "200" rather than -56.
 */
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

    /**
     * The decoders read only the value, so any UUID with zero properties and permissions will do.
     */
    private static BluetoothGattCharacteristic sent(byte... value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        c.setValue(value);
        return c;
    }

    @Test
    public void anEmptyReadingIsNone() {
        assertNull(ThermometerData.decodeTempFahrenheit(sent()));
    }

    @Test
    public void unitAndBrightness() {
        assertEquals("F", ThermometerData.decodeTempType(sent((byte) 0)));
        assertEquals("C", ThermometerData.decodeTempType(sent((byte) 0xFF)));
        assertNull(ThermometerData.decodeTempType(sent((byte) 1)));
        assertEquals("200", ThermometerData.decodeBrightnessValue(sent((byte) 200)));
    }
}
