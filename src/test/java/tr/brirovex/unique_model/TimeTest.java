/*
 * Checks the date helpers of Time: it formats one fixed instant in four patterns, parses a date
 * back to the same midnight millis (and empty text to 0), and names yesterday the way the
 * platform's DateUtils does.
 */
package tr.brirovex.unique_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.text.format.DateUtils;

import java.util.Calendar;

import org.junit.Test;

import tr.brirovex.classes.Time;

public class TimeTest extends AppTest {

    @Test
    public void formatsParsesAndNamesTheRelativeDay() {
        Calendar c = Calendar.getInstance();
        // Clearing zeroes the milliseconds and every unset field, so the millis passed in hold
        // exactly 14:07:09 and, after the set below, exactly midnight.
        c.clear();
        c.set(2024, Calendar.MARCH, 5, 14, 7, 9);
        assertEquals("2024-03-05 14:07:09", Time.getFormattedDate(c.getTimeInMillis(), Time.DATE_FORMAT_4));
        assertEquals("2024-03-05 14:07", Time.getFormattedDate(c.getTime(), Time.DATE_FORMAT_3));
        assertEquals("Tue, 05-March-2024", Time.getFormattedDate(c.getTimeInMillis(), Time.DATE_FORMAT_1));
        assertEquals("2024-3-5", Time.getFormattedDate(c.getTime(), Time.DATE_FORMAT_2));

        c.set(2024, Calendar.MARCH, 5, 0, 0, 0);
        assertEquals(c.getTimeInMillis(), Time.getTimeInMillis("2024-03-05", Time.DATE_FORMAT_5));
        assertEquals(0, Time.getTimeInMillis("", Time.DATE_FORMAT_5));

        // Yesterday's date reads as the platform words a day one day back (here noon yesterday).
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 12);
        long now = System.currentTimeMillis();
        String expected = DateUtils.getRelativeTimeSpanString(yesterday.getTimeInMillis(), now, DateUtils.DAY_IN_MILLIS).toString();
        // This guards against a trivial pass: if yesterday read the same as now, the last
        // assertion could not tell the two days apart.
        assertNotEquals(DateUtils.getRelativeTimeSpanString(now, now, DateUtils.DAY_IN_MILLIS).toString(), expected);
        assertEquals(expected, Time.getHumanReadableDate(Time.getFormattedDate(yesterday.getTime(), Time.DATE_FORMAT_5), Time.DATE_FORMAT_5).toString());
    }
}
