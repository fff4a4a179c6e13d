package jp.zenvanex.omotenashi.push;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reads and writes the dates of the push data models as text, in the SDK's date format.
 */
final class UtilDataModelHelper {

    /**
     * 24-hour clock and no time zone: text is read and written in the device's default zone.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private UtilDataModelHelper() {
    }

    /**
     * @return the date, or null for null or unreadable text
     */
    static Calendar getCreatedAtFromString(final String text) {
        if (text == null) {
            return null;
        }
        try {
            // A new SimpleDateFormat per call, since that class cannot be shared across threads.
            Calendar calendar = Calendar.getInstance();
            // Locale.US keeps the digits ASCII on any device. Parsing is lenient, so minute 61
            // rolls over rather than failing.
            calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return the text, or null for a null date
     */
    static String getFormattedDate(final Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
    }
}
