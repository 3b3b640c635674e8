/*
 * Checks SwaiveUtility and Validator: the Fahrenheit bands for the status label, the stored date
 * format and its display forms, the byte layout sent to the thermometer with its clock correction,
 * and the rules for the sign-up form.
 */
package lorvetec.com.lorvetec.Helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SwaiveUtilityTest {

    /**
     * assignTempColors writes the band name into the first view. Starting it at "unchanged" shows
     * whether any band applied. The same spare view fills both other slots.
     */
    private static String band(float fahrenheit) {
        TextView status = new TextView(RuntimeEnvironment.getApplication());
        status.setText("unchanged");
        TextView other = new TextView(RuntimeEnvironment.getApplication());
        SwaiveUtility.assignTempColors(status, other, fahrenheit, other);
        return status.getText().toString();
    }

    @Test
    public void temperatureBandsMeetWithoutGaps() {
        assertEquals("Very Low", band(93.0f));
        assertEquals("Low", band(97.4f));
        assertEquals("Normal", band(97.5f));
        assertEquals("Normal", band(100.4f));
        assertEquals("High", band(100.5f));
        assertEquals("Very High", band(105.0f));
        // Values between the tenths, such as 94.95 and 97.45, still fall in a band, so the bands
        // meet without gaps. 92.9 is below every band and leaves the text as it was.
        assertEquals("Very Low", band(94.95f));
        assertEquals("Low", band(97.45f));
        assertEquals("Very High", band(105.1f));
        assertEquals("unchanged", band(92.9f));
    }

    @Test
    public void storedDatesRoundTripAndFormat() {
        Calendar c = Calendar.getInstance();
        // Calendar.set keeps the current milliseconds, which the second-resolution format drops,
        // so the round trip still matches.
        c.set(2016, Calendar.MARCH, 5, 14, 7, 2);
        String iso = SwaiveUtility.getIsoDateString(c.getTime());
        assertEquals("2016-03-05 14:07:02", iso);
        assertEquals(iso, SwaiveUtility.getIsoDateString(SwaiveUtility.stringToDate(iso, "yyyy-MM-dd HH:mm:ss")));
        assertEquals("Mar 05, 2016, 02:07 PM", SwaiveUtility.getFormatedDate(iso));
        // Text that does not parse gives "0000-00-00" instead of throwing.
        assertEquals("0000-00-00", SwaiveUtility.getFormatedDate("not a date"));

        Date now = new Date();
        // Six days and one second back counts as 6, so a partial day is dropped.
        assertEquals(6, SwaiveUtility.getDayDiff(new Date(now.getTime() - 6L * 86400000 - 1000), now));
        assertTrue(SwaiveUtility.getFormatedDate(SwaiveUtility.getCurrentIsoDateString()).matches("\\w{3}, \\w{3} \\d\\d, .*"));
    }

    @Test
    public void thermometerBytes() {
        Calendar c = Calendar.getInstance();
        c.set(2016, Calendar.MARCH, 5, 9, 7, 2);
        // The byte order is seconds, minutes, hours, year minus 2000, Calendar's weekday (Saturday
        // is 7), month from 1, and day. For example, 2016 gives 16 and March gives 3.
        assertArrayEquals(new byte[]{2, 7, 9, 16, (byte) Calendar.SATURDAY, 3, 5}, SwaiveUtility.dateToByte(c.getTime()));
        assertArrayEquals(new byte[]{(byte) 0xFF}, SwaiveUtility.stringToByte("FF"));

        byte[] device = SwaiveUtility.dateToByte(c.getTime());
        c.add(Calendar.SECOND, 300);
        // A clock 300 seconds behind gives the offset as four little-endian bytes: 300 = 0x012C,
        // so the bytes are 44, 1, 0, 0.
        assertArrayEquals(new byte[]{44, 1, 0, 0}, SwaiveUtility.getCorrectedRTCByte(device, SwaiveUtility.dateToByte(c.getTime())));
    }

    @Test
    public void formRules() {
        Validator v = new Validator();
        assertTrue(v.isEmailValid("ann@example.com"));
        assertFalse(v.isEmailValid("ann@"));
        assertFalse(v.isNameValid("  "));
        assertTrue(v.isPasswordValid("secret1", "secret1"));
        assertFalse(v.isPasswordValid("secret", "secreT"));
        // Matching passwords can still fail on length, as "short" does. The "secreT" case shows
        // the comparison is case-sensitive.
        assertFalse(v.isPasswordValid("short", "short"));
    }
}
