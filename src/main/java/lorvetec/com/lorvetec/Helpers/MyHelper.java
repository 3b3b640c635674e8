package lorvetec.com.lorvetec.Helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyHelper {

    /** The labels of the last seven days, oldest first, ending today, e.g. "3 Mar". */
    public static String[] getLast7Days() {
        SimpleDateFormat format = new SimpleDateFormat("d MMM");
        String[] days = new String[7];
        Calendar day = Calendar.getInstance();
        // Fills from the end, stepping the calendar back one day each time, so index 6 is today
        // and index 0 is six days ago.
        for (int i = 6; i >= 0; i--) {
            days[i] = format.format(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        return days;
    }
}
