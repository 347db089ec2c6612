package eu.torvaza.utils;

import android.content.Context;
import android.text.format.DateFormat;

import eu.torvaza.BaseApplication;
import eu.torvaza.enums.DateTimeFormatEnum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    /**
     * Gets the current date in the given format
     *
     * @param format    The date format, the system date format when empty
     * @return          The formatted date
     */
    public static String getFormatedDate(String format) {
        return getFormatedDate(new Date(), format);
    }

    /**
     * Gets a formatted date
     *
     * @param date      The date to format
     * @param format    The date format, the system date format when empty
     * @return          The formatted date
     */
    public static String getFormatedDate(Date date, String format) {
        if (format == null || format.length() == 0) {
            return getFormatedDate(date, DateTimeFormatEnum.Default);
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * Gets a date formatted in one of the system date formats
     *
     * @param date      The date to format
     * @param format    The system date format
     * @return          The formatted date
     */
    public static String getFormatedDate(Date date, DateTimeFormatEnum format) {
        Context context = BaseApplication.getInstance();
        switch (format) {
            case MediumDate:
                return DateFormat.getMediumDateFormat(context).format(date);
            case LongDate:
                return DateFormat.getLongDateFormat(context).format(date);
            default:
                return DateFormat.getDateFormat(context).format(date);
        }
    }

    /**
     * Gets the time of a date in the system time format
     *
     * @param date  The date
     * @return      The formatted time
     */
    public static String getFormatedTime(Date date) {
        return DateFormat.getTimeFormat(BaseApplication.getInstance()).format(date);
    }

    /**
     * Converts a number of seconds to a time string (H:mm or H:mm:ss)
     *
     * @param seconds       The number of seconds
     * @param showSeconds   Adds the seconds
     * @return              The time string
     */
    public static String ConvertSecondsToTimeString(int seconds, boolean showSeconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        if (showSeconds) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", hours, minutes);
    }
}
