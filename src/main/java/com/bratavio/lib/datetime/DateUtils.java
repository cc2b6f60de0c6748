package com.bratavio.lib.datetime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.format.DateFormat;

import java.security.InvalidParameterException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Static date, time and alarm helpers. Unless a zone is passed in, every calculation uses the
 * device's default time zone.
 */
public class DateUtils {

    /**
     * Works on copies, so the caller's calendars are never modified. Both copies are cut to local
     * midnight first, so a partial day never shortens the count.
     */
    public static long daysBetween(final Calendar startDate, final Calendar endDate, boolean countFirstDay, boolean countLastDay) {
        Calendar startCalendarClone = Calendar.getInstance();
        startCalendarClone.setTimeInMillis(startDate.getTimeInMillis());

        Calendar endCalendarClone = Calendar.getInstance();
        endCalendarClone.setTimeInMillis(endDate.getTimeInMillis());

        startCalendarClone = truncateToDay(startCalendarClone);
        endCalendarClone = truncateToDay(endCalendarClone);

        return daysBetween(startCalendarClone.getTimeInMillis() + startCalendarClone.getTimeZone().getOffset(startCalendarClone.getTimeInMillis()),
                endCalendarClone.getTimeInMillis() + endCalendarClone.getTimeZone().getOffset(endCalendarClone.getTimeInMillis()), countFirstDay, countLastDay);
    }


    /**
     * A day is a fixed 86,400,000 ms. Integer division truncates toward zero, so 2.5 days gives 2
     * and -2.5 days gives -2.
     */
    public static long daysBetween(final long startDateMillis, final long endDateMillis, boolean countFirstDay, boolean countLastDay) {
        long daysBetweenTimeInSeconds = ((endDateMillis - startDateMillis) / 86400000L);

        long finalResult;
        // For a 2-day span: both flags give 3; countLastDay alone gives 2. With both flags the
        // sign is kept, so a span of -2 gives -3.
        if (countLastDay) {
            if (countFirstDay) {
                if (daysBetweenTimeInSeconds < 0) {
                    finalResult = daysBetweenTimeInSeconds;
                    finalResult--;
                } else {
                    finalResult = daysBetweenTimeInSeconds;
                    finalResult++;
                }
            } else {
                finalResult = daysBetweenTimeInSeconds;
            }

        } else {

            // Without countLastDay the result is always non-negative: a span of -2 gives 2, or 3
            // with countFirstDay.
            if (daysBetweenTimeInSeconds < 0) {
                finalResult = Math.abs(daysBetweenTimeInSeconds);
            } else {
                finalResult = daysBetweenTimeInSeconds;
            }
            if (countFirstDay) {
                finalResult++;
            }
        }
        return finalResult;
    }

    /**
     * Changes the given instance and returns it. Times at or before the epoch are returned
     * unchanged.
     */
    public static Calendar truncateToDay(Calendar date) {
        if (date.getTimeInMillis() > 0) {
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);
        }
        return date;
    }

    public static void scheduleAlarm(Context context, Class serviceName, long timeInMS, int alarmType) {

        Intent intentAlarm = new Intent(context, serviceName);

        // Uses request code 0 and flags 0, the same as cancelAlarm, so both methods resolve to the
        // same PendingIntent for a given class.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager replaces any pending alarm that has a matching PendingIntent, so only the
        // latest time is kept per class.
        alarmManager.set(alarmType, timeInMS, pendingIntent);
    }

    public static void cancelAlarm(Context context, Class serviceName) {

        Intent intentAlarm = new Intent(context, serviceName);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, 0);


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Matches the short daylight-time display name, ignoring case, and returns the first zone in
     * ID order. Returns null for a blank name or when nothing matches.
     */
    public static TimeZone findTimeZone(String timeZoneName) {
        TimeZone timeZone = null;

        if (!StringUtils.isBlank(timeZoneName)) {
            String[] ids = TimeZone.getAvailableIDs();
            if (ids != null) {
                for (String s : ids) {
                    TimeZone tz = TimeZone.getTimeZone(s);
                    if (timeZoneName.equalsIgnoreCase(tz.getDisplayName(true, TimeZone.SHORT))) {
                        timeZone = tz;
                        break;
                    }
                }
            }
        }
        return timeZone;
    }

    /**
     * Days are Calendar.DAY_OF_WEEK values (1 = Sunday … 7 = Saturday). Times are milliseconds
     * since midnight, and both bounds are inclusive. An unknown zone falls back to the default
     * zone.
     */
    public static boolean isWithinSchedule(long startTimeMillis, long endTimeMillis, int startDay, int endDay, String timezone) {
        TimeZone zone = findTimeZone(timezone);
        Calendar currentScheduleTimeCalendar;
        if (zone == null) {
            currentScheduleTimeCalendar = Calendar.getInstance();
        } else {
            currentScheduleTimeCalendar = Calendar.getInstance(zone);
        }

        long startTimeMillisInDay;
        int currentDayOfWeek = currentScheduleTimeCalendar.get(Calendar.DAY_OF_WEEK);

        Calendar calendarZeroTime = Calendar.getInstance();
        // Year 0 is used as a common reference date, so the difference between the two calendars
        // is just the time of day.
        calendarZeroTime.set(0, 0, 0, 0, 0, 0);

        Calendar currentCal = Calendar.getInstance();
        // Fields are read in the schedule's zone and set again in the default zone. The difference
        // is therefore the wall-clock time in the schedule's zone, for example 14:30:00 gives
        // 52,200,000.
        currentCal.set(0, 0, 0, currentScheduleTimeCalendar.get(Calendar.HOUR_OF_DAY), currentScheduleTimeCalendar.get(Calendar.MINUTE), currentScheduleTimeCalendar.get(Calendar.SECOND));

        startTimeMillisInDay = (currentCal.getTimeInMillis() - calendarZeroTime.getTimeInMillis());

        // If startDay is greater than endDay, the range wraps past Saturday. For example, 6 to 2
        // accepts Friday through Monday and rejects 3 to 5.
        if (startDay > endDay) {
            if (currentDayOfWeek > endDay && currentDayOfWeek < startDay) {
                return false;
            }
        } else {
            if (currentDayOfWeek < startDay || currentDayOfWeek > endDay) {
                return false;
            }
        }

        // If start is later than end, the window crosses midnight. For example, 79,200,000 to
        // 21,600,000 (22:00 to 06:00) rejects only the hours between them.
        if (startTimeMillis > endTimeMillis) {
            if (startTimeMillisInDay > endTimeMillis && startTimeMillisInDay < startTimeMillis) {
                return false;
            }
        } else {
            if (startTimeMillisInDay < startTimeMillis || startTimeMillisInDay > endTimeMillis) {
                return false;
            }
        }
        return true;
    }

    public static long currentDayStart() {
        return startOfDay(System.currentTimeMillis());
    }

    public static long startOfDay(long timeInMillis) {
        return alignToInterval(timeInMillis, 86400000L);
    }

    /**
     * Calculates a time instance that is aligned to a given interval on the
     * local timezone of the system.
     * <p>
     * Take into account that the local time zone is also taken into account and
     * thus the timezone offset is subtracted.
     *
     * @param timeInMillis instance to be aligned
     * @param intervalSize length of the interval in milliseconds.
     * @return the aligned timeInMillis.
     */
    public static long alignToInterval(long timeInMillis, long intervalSize) {
        // Only the raw offset is used; daylight saving is not applied. Example: offset 19,800,000,
        // time 100,000,000, interval 86,400,000 gives (119,800,000 / 86,400,000) × 86,400,000 −
        // 19,800,000 = 66,600,000.
        long result;
        long offset = TimeZone.getDefault().getRawOffset();
        result = ((timeInMillis + offset) / intervalSize) * intervalSize;
        return result - offset;
    }

    /**
     * Formats a date/timeInMillis into a string representation according to the
     * received format. In case of the format string is blank the default format
     * will be used instead.
     *
     * @param date       Date to be formated.
     * @param dateFormat Format of the string.
     * @return Formatted date string.
     */
    public static String formatDate(Date date, String dateFormat) {
        if (StringUtils.isBlank(dateFormat)) {
            dateFormat = "dd/MM/yyyy";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(date);
    }

    /**
     * Truncates a copy, so the caller's calendar keeps its time of day.
     */
    public static String formatDate(Calendar date, String dateFormat) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTimeInMillis());
        return formatDate(truncateToDay(calendar).getTime(), dateFormat);
    }

    /**
     * Formats a date into String representation with the default format.
     *
     * @param year       Year of the date to be formatted.
     * @param monthOfYear (0-11) the month of the date to be formatted.
     * @param dayOfMonth the dayOfMonth of the date to be formatted.
     * @return Formatted string of the received date.
     */
    public static String formatDate(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // set() leaves the current time of day in place; the truncation below clears it.
        calendar.set(year, monthOfYear, dayOfMonth);
        return formatDate(truncateToDay(calendar), "");
    }

    /**
     * Format a date into string with default format.
     *
     * @param date Date to be formatted.
     * @return Date as String with the default format.
     */
    public static String formatDate(long date) {
        return formatDate(new Date(date), "");
    }

    /**
     * Formats a date into String representation with the format received by
     * parameter.
     *
     * @param date       Date to be formatted.
     * @param dateFormat Format for the string date.
     * @return Formatted string of the received date.
     */
    public static String formatDate(long date, String dateFormat) {
        return formatDate(new Date(date), dateFormat);
    }

    /**
     * Translates minutes to timeInMillis
     *
     * @param minutes Minutes to be translated
     * @return The time representation as a long
     */
    public static long minutesToMillis(int minutes) {
        return TimeUnit.MINUTES.toMillis(minutes);
    }

    /**
     * Translates time into a timeInMillis value
     *
     * @param hours   Hours to be translated
     * @param minutes Minutes to be translated
     * @return The hour:minutes representation as a long
     */
    public static long hoursMinutesToMillis(int hours, int minutes) {
        // 1 hour and 30 minutes gives 90 minutes, which is 5,400,000 ms.
        return minutesToMillis((hours * 60) + minutes);
    }

    /**
     * Format a time-of-day into the string with format pattern.
     *
     * @param date       Date contains the time-of-day.
     * @param timeFormat Format pattern of the time-of-day.
     * @return Time-of-day as String with the given format.
     */
    public static String formatTime(Date date, String timeFormat) {
        if (StringUtils.isBlank(timeFormat)) {
            timeFormat = "HH:mm:ss a";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
        return sdf.format(date);

    }

    public static String formatTime(Calendar calendar, String timeFormat) {

        return formatTime(calendar.getTime(), timeFormat);

    }

    /**
     * Parse the date string to date using the given pattern.
     *
     * @param date String contains the date to be parsed.
     * @param pattern String date pattern.
     * @return Return the date in milliseconds.
     */
    public static long parseDate(String date, String pattern) {
        SimpleDateFormat formatter;
        try {
            formatter = new SimpleDateFormat(pattern);
            // Two-digit years are read as 2000 to 2099.
            formatter.set2DigitYearStart(new GregorianCalendar(2000, 0, 1)
                    .getTime());
            return formatter.parse(date).getTime();
        } catch (ParseException e) {
            // ParseException becomes an unchecked exception. A malformed pattern makes the
            // constructor throw IllegalArgumentException, which is not caught here.
            throw new InvalidParameterException("Invalid pattern");
        }
    }

    /**
     * Get the local calendar.
     *
     * @return The local calendar.
     */
    public static Calendar getLocalCalendar() {
        Configuration config = new Configuration();
        Calendar calendar = null;
        if (null != config.locale) {
            calendar = Calendar.getInstance(config.locale);
        } else {
            calendar = Calendar.getInstance(TimeZone.getDefault());
        }
        return calendar;
    }

    /**
     * Get the calculated seconds from the duration.
     *
     * @param duration The duration in milliseconds.
     * @return The number of seconds.
     */
    public static long getSeconds(long duration) {
        // Returns only the seconds part. For example, 3,725,000 ms gives 5, 2 minutes and 1 hour.
        // Negative durations give negative parts.
        return (duration / 1000) % 60;
    }

    /**
     * Get the calculated minutes from the duration.
     *
     * @param duration The duration in milliseconds.
     * @return The number of minutes.
     */
    public static long getMinutes(long duration) {
        return (duration / (60 * 1000)) % 60;
    }

    /**
     * Get the calculated hours from the duration.
     *
     * @param duration The duration in milliseconds.
     * @return The number of hours.
     */
    public static long getHours(long duration) {
        // Wraps at 24, so whole days are dropped.
        return (duration / (60 * 60 * 1000)) % 24;
    }

    /**
     * Get the date time stamp for the given millis, the date with the given
     * pattern and the time in the format of the current locale.
     *
     * @param context    The present context.
     * @param time       The time in milliseconds.
     * @param dateFormat Format pattern of the date.
     * @return The date time stamp.
     */
    public static String formatDateTime(Context context, long time, String dateFormat) {
        // The date uses the given pattern, or dd/MM/yyyy if the pattern is blank. The time follows
        // the device's 12- or 24-hour setting.
        return formatDate(time, dateFormat) + " " + formatTime(context, time);
    }

    /**
     * Get the time stamp for the given millis using the current locale.
     *
     * @param context The present context.
     * @param time    The time in milliseconds.
     * @return The time stamp.
     */
    public static String formatTime(Context context, long time) {
        Date d = new Date(time);
        return DateFormat.getTimeFormat(context).format(d);
    }

    /**
     * Get the time at the given hours, minutes and seconds on the day the
     * given number of days from now.
     *
     * @param days   The days.
     * @param hours  The hours.
     * @param mins   The minutes.
     * @param secs   The seconds.
     * @return The time in milliseconds.
     */
    public static long getTimeAfterDays(int days, int hours, int mins, int secs) {
        long currentTimeMillis = System.currentTimeMillis();
        Calendar calendar = getLocalCalendar();
        // Days are added as fixed 86,400,000 ms steps, and then the wall-clock time on that date
        // is set.
        calendar.setTimeInMillis(currentTimeMillis + (86400000L * days));
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hours, mins, secs);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Get the milliseconds until the given days, hours, minutes and seconds.
     *
     * @param days   The days.
     * @param hours  The hours.
     * @param mins   The minutes.
     * @param secs   The seconds.
     * @return The milliseconds until the given days, hours, minutes and seconds.
     */
    public static long millisUntil(int days, int hours, int mins, int secs) {
        Calendar calendar = getLocalCalendar();
        // Adds calendar days instead of fixed milliseconds. If days is 0 and the time has already
        // passed today, the result is negative.
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, mins);
        calendar.set(Calendar.SECOND, secs);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() - System.currentTimeMillis();
    }
}
