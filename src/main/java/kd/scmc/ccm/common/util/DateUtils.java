/*
 * Calendar-based date helpers in the default time zone. They read date parts, clamp a date to the
 * first or last millisecond of its day, build a date from year, month and day, and shift a date by
 * whole years. Each call builds a fresh Calendar, so calls share no state.
 */
package kd.scmc.ccm.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic; months are 1-based.
 */
public class DateUtils {

    private static Calendar calendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    private static Date atTime(Date date, int hour, int minute, int second, int millisecond) {
        // The date part is kept and only the clock fields are overwritten; all four must be set,
        // or leftover milliseconds would survive.
        Calendar cal = calendar(date);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, millisecond);
        return cal.getTime();
    }

    public static Date getStartOfDay(Date date) {
        return atTime(date, 0, 0, 0, 0);
    }

    public static Date getEndOfDay(Date date) {
        return atTime(date, 23, 59, 59, 999);
    }

    public static int getDateYear(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    public static int getDateMonth(Date date) {
        // Calendar months are 0-based, so +1 gives 1 for January.
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    public static int getDateDay(Date date) {
        return calendar(date).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The start of the given day; month 4 and day 1 of year Y is Y-04-01.
     */
    public static Date getSpecialDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // clear() drops the current time of day, so the result is midnight rather than the moment
        // of the call.
        cal.clear();
        cal.set(year, month - 1, day);
        return cal.getTime();
    }

    public static Date getYearsLaterDate(Date date, int years) {
        Calendar cal = calendar(date);
        // Calendar clamps an invalid day: adding one year to 2024-02-29 gives 2025-02-28.
        cal.add(Calendar.YEAR, years);
        return cal.getTime();
    }
}
