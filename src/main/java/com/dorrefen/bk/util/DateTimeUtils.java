package com.dorrefen.bk.util;

import android.content.Context;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Session;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateTimeUtils {
    public static long ONE_HOUR_IN_MS = 60 * 60 * 1000;
    public static String DURATIONFORMAT = "%02d:%02d:%02d";

    /**
     * Returns 0 for a null session or a date already in the past, so the result is never negative.
     */
    public static synchronized long getDeltaTimeMillisLeft(Date pDate, Session pSession) {
        if (pSession == null || (pDate.getTime() - pSession.getTime()) < 0) {
            return 0;
        }
        long timeMillis = pDate.getTime() - pSession.getTime();

        return timeMillis;
    }

    /**
     * Returns the date and the time of the given Date
     * 
     * @param pDate date
     */
    public static String getFormattedDateAndTime(Context pContext, Date pDate) {
        return getFormattedDate(pContext, pDate) + " " + getFormattedTime(pContext, pDate);
    }

    /**
     * Returns the time of the given date
     * 
     * @param pDate date
     */
    public static String getFormattedTime(Context pContext, Date pDate) {
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(pContext);
        return timeFormat.format(pDate);
    }

    /**
     * Returns the date of the given date
     * 
     * @param pDate date
     */
    public static String getFormattedDate(Context pContext, Date pDate) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(pContext);
        return dateFormat.format(pDate);
    }

    /**
     * Returns formatted time and the formatted date
     * 
     * @param pContext context
     * @param pDatefuture date
     */
    public static String getFormattedTimerDateAndTime(BkContext pContext, Date pDatefuture) {
        return DateTimeUtils.getFormattedTimeWithSeconds(pDatefuture, pContext.session) + " - " + DateTimeUtils.getFormattedDateAndTime(pContext, pDatefuture);
    }

    /**
     * Returns the time left until the given date in the format: hh:mm:ss
     * 
     * @param pDate date
     * @param pSession session
     */
    public static String getFormattedTimeWithSeconds(Date pDate, Session pSession) {
        return getFormattedTimeWithSeconds(getDeltaTimeMillisLeft(pDate, pSession));
    }

    /**
     * Worked example: 3,723,000 ms gives "01:02:03". Hours do not wrap at 24, so 25 hours gives
     * "25:00:00".
     */
    public static String getFormattedTimeWithSeconds(long pTimeInMiliseconds) {
        return String.format(DURATIONFORMAT,
                TimeUnit.MILLISECONDS.toSeconds(pTimeInMiliseconds / 3600),
                TimeUnit.MILLISECONDS.toSeconds(pTimeInMiliseconds / 60) % 60,
                TimeUnit.MILLISECONDS.toSeconds(pTimeInMiliseconds) % 60);
    }

    /**
     * Returns the date and time string for a given time value
     * 
     * @param pContext
     * @param pTime
     */
    public static String getArrivalTimeToString(BkContext pContext, long pTime) {
        // The cast to int wraps durations above Integer.MAX_VALUE ms, which is about 24.8 days.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MILLISECOND, (int) pTime);
        return DateTimeUtils.getFormattedDateAndTime(pContext, c.getTime());
    }

    /**
     * Returns the date for the given time value
     * 
     * @param pTime milliseconds
     */
    public static Date getArrivalTime(long pTime) {
        // The offset is counted from the device's current time, and the same int cast applies.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MILLISECOND, (int) pTime);
        return c.getTime();
    }

    public enum Phase {
        DAY, NIGHT
    };

    private static int daySeconds(Date d) {
        return d.getHours() * (60 * 60) + d.getMinutes() * 60 + d.getSeconds();
    }

    public static int getDayNightIcon(BkContext pContext, long pTime) {
        Date arrTime;
        arrTime = getArrivalTime(pTime);
        return getDayNightIcon(pContext, arrTime);
    }

    /**
     * Times are compared as HHMM integers. For example, 6:30 becomes 630 and 18:05 becomes 1805.
     */
    public static int getDayNightIcon(BkContext pContext, Date pTime) {
        int drawableToReturn;
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(pContext.session.dawn);
        int dawn = cal.get(Calendar.HOUR_OF_DAY) * 100;
        dawn += cal.get(Calendar.MINUTE);
        cal.setTime(pContext.session.dusk);
        int dusk = cal.get(Calendar.HOUR_OF_DAY) * 100;
        dusk += cal.get(Calendar.MINUTE);
        cal.setTime(pTime);
        int arrival = cal.get(Calendar.HOUR_OF_DAY) * 100;
        arrival += cal.get(Calendar.MINUTE);

        // When dawn is not before dusk, night is the span from dusk up to dawn. Equal dawn and
        // dusk always give the day icon.
        if (dawn < dusk) {
            if (arrival >= dawn && arrival < dusk) {
                drawableToReturn = R.drawable.day_icon;
            } else {
                drawableToReturn = R.drawable.night_icon;
            }
        } else {
            if (arrival >= dusk && arrival < dawn) {
                drawableToReturn = R.drawable.night_icon;
            } else {
                drawableToReturn = R.drawable.day_icon;
            }
        }
        return drawableToReturn;
    }

    /**
     * Parses a String and outputs it to a Date. Be aware that the used locale is static.
     * 
     * @param pDateString String in the following format: EEE MMM dd HH:mm:ss zzz yyyy .
     * @return Date or null if the string cannot be parsed.
     */
    public static Date getDateFromString(String pDateString) {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps day and month names in English on every device.
        try {
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US)
                    .parse(pDateString);
        } catch (ParseException e) {
            // On a parse failure the trace is printed and null is returned.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Creates a String for a Date. Be aware that the used locale is static.
     * 
     * @param pDate Date which should be formatted
     * @return String created from that Date in the format: EEE MMM dd HH:mm:ss zzz yyyy .
     */
    public static String getStringFromDate(Date pDate) {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).format(pDate);
    }
}
