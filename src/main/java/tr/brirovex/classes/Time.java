/*
 * Static helpers that format epoch milliseconds or a Date with the listed SimpleDateFormat
 * patterns and parse text back to milliseconds, all in the default locale and time zone;
 * getHumanReadableDate feeds that parse into Android relative-time text. Every call builds its own
 * formatter, so none is shared.
 */
package tr.brirovex.classes;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Time {
    public static final String  DATE_FORMAT_1 = "E, dd-MMMM-yyyy";
    public static final String DATE_FORMAT_2 = "y-M-d";
    public static final String DATE_FORMAT_3 = "yyyy-MM-dd HH:mm";
    public static final String DATE_FORMAT_4 = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_5 = "yyyy-MM-dd";

    public static String getFormattedDate(long milliseconds, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return sdf.format(calendar.getTime());
    }

    public static String getFormattedDate(Date date, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * 0 when the text doesn't match the pattern.
     */
    public static long getTimeInMillis(String date, String dateFromat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFromat, Locale.getDefault());
        Date myDate = null;
        try {
            myDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return myDate != null ? myDate.getTime() : 0;
    }

    public static CharSequence getHumanReadableDate(String date, String dateFormat) {
        Calendar calendar = Calendar.getInstance();
        // With DAY_IN_MILLIS as the minimum resolution, the result is counted in days or coarser,
        // never in hours or minutes; a failed parse gives 0, the epoch, so the text then describes
        // that far-past moment.
        return DateUtils.getRelativeTimeSpanString(getTimeInMillis(date, dateFormat), calendar.getTimeInMillis(), DateUtils.DAY_IN_MILLIS);
    }
}
