/*
 * Checks ProfileTemperatureJSONParser. A SUCCESS reply yields its temperatures, and a FAILED reply
 * parsed right after it yields an empty list, not the readings left over from the first parse.
 */
package lorvetec.com.lorvetec.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTemperatureJSONParserTest {

    @Test
    public void aReplyWithoutTemperaturesGivesNoneOfAnEarlierReply() {
        String synced = "{\"status\":\"SUCCESS\",\"temperatures\":[{\"id\":901,\"profile_id\":7,\"time_taken\":\"2016-01-05 08:00:00\","
                + "\"temperature\":\"101.2\",\"temp_image\":\"noimg\",\"random_id\":\"5_1\"}]}";
        assertEquals("101.2", ProfileTemperatureJSONParser.parseJSON(synced).get(0).get_temperature());
        assertTrue(ProfileTemperatureJSONParser.parseJSON("{\"status\":\"FAILED\"}").isEmpty());
    }
}
