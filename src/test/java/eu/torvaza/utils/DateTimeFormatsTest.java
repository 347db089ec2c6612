/*
 * Checks the app's date handling. Gson from GsonHelper writes dates as "yyyy-MM-dd HH:mm:ss" and
 * reads them back. DateTimeUtils formats dates by a given pattern and turns seconds of the day
 * into hours and minutes.
 */
package eu.torvaza.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import eu.torvaza.gson.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateTimeFormatsTest {

    /**
     * Builds the date in the default time zone. clear() zeroes the milliseconds so that the JSON
     * round trip compares equal, and month - 1 is needed because Calendar months start at 0 (12
     * becomes 11, December).
     */
    private static Date date(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, second);
        return cal.getTime();
    }

    @Test
    public void jsonDatesUseTheT4CDateTimeFormat() {
        Gson gson = new GsonHelper().Create();
        Date date = date(2020, 12, 16, 8, 5, 30);

        assertEquals("\"2020-12-16 08:05:30\"", gson.toJson(date));
        assertEquals(date, gson.fromJson("\"2020-12-16 08:05:30\"", Date.class));
    }

    @Test
    public void datesFollowTheUsersFormat() {
        assertEquals("16-12-2020 08:05", DateTimeUtils.getFormatedDate(date(2020, 12, 16, 8, 5, 0), "dd-MM-yyyy HH:mm"));
    }

    @Test
    public void secondsOfTheDayBecomeHoursAndMinutes() {
        // 8*3600 + 5*60 + 30 = 29130 seconds gives "8:05:30" when seconds are asked for: the hour
        // is not padded, minutes and seconds are. 86340 seconds without seconds gives "23:59".
        assertEquals("8:05:30", DateTimeUtils.ConvertSecondsToTimeString(8 * 3600 + 5 * 60 + 30, true));
        assertEquals("23:59", DateTimeUtils.ConvertSecondsToTimeString(23 * 3600 + 59 * 60, false));
    }
}
