/*
 * Static date and time helpers built on Calendar and DateFormatSymbols. They count days since
 * install, build fixed numeric and short-name date strings, and format 12-hour times and dates
 * using names from one of a few Indian-language locales. They also cut a short digit string from
 * the clock and compare days against now. Each Calendar comes from Calendar.getInstance, so fields
 * follow the device's default time zone. Language keys match only as exact lowercase strings, and
 * any other key falls back to English.
 */
package com.prideren.app.utilities;

import android.content.pm.PackageManager;

import com.prideren.app.PrideRenApplication;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public abstract class DateUtils {
    public static int getDaysSinceInstall() {
        PackageManager pm = PrideRenApplication.getInstance().getPackageManager();
        try {
            long firstInstallTime = pm.getPackageInfo(PrideRenApplication.getInstance().getPackageName(), 0).firstInstallTime;
            // 86400000 is the number of milliseconds in a day, and the division truncates, so the
            // count is 1 on install day. An install 36 hours ago gives 1 + 1 = 2.
            return (int) (1 + ((System.currentTimeMillis() - firstInstallTime) / 86400000));
        } catch (Exception e) {
            return 1;
        }
    }

    public static String formatDateTimeStamp(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        // Builds dd-MM-yyyy HH:mm with the year unpadded, so 9:07 on day 5 of month 3 prints as
        // 05-03-<year> 09:07.
        String dateString = String.format(Locale.ENGLISH,"%02d", calendar.get(Calendar.DAY_OF_MONTH)) + "-";
        // Calendar.MONTH is zero-based, hence the +1.
        dateString += String.format(Locale.ENGLISH,"%02d", (calendar.get(Calendar.MONTH) + 1)) + "-";
        dateString = dateString + calendar.get(Calendar.YEAR) + " ";
        dateString = dateString + String.format(Locale.ENGLISH,"%02d", calendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.format(Locale.ENGLISH,"%02d", calendar.get(Calendar.MINUTE));
        return dateString;
    }

    public static String formatDayMonthYear(long timeInMillis) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(timeInMillis);
        // The no-argument symbols follow the device's default locale, so month names may not be
        // English even though the calendar uses Locale.ENGLISH.
        DateFormatSymbols symbols = new DateFormatSymbols();
        String dateString = String.format(Locale.ENGLISH,"%02d", calendar.get(Calendar.DAY_OF_MONTH)) + " ";
        dateString += symbols.getShortMonths()[calendar.get(Calendar.MONTH)] + ", ";
        return dateString + calendar.get(Calendar.YEAR);
    }

    public static String formatShortDate(long timeInMillis) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(timeInMillis);
        return formatShortDateFromCalendar(calendar);
    }

    public static String formatShortDateFromCalendar(Calendar calendar) {
        DateFormatSymbols symbols = new DateFormatSymbols();
        // The short-weekday array is indexed by DAY_OF_WEEK, which runs from 1 to 7, so slot 0 is
        // never read.
        String dateString = symbols.getShortWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)] + ", ";
        dateString += String.format(Locale.ENGLISH,"%02d", calendar.get(Calendar.DAY_OF_MONTH)) + " ";
        dateString += symbols.getShortMonths()[calendar.get(Calendar.MONTH)] + ", ";
        return dateString + calendar.get(Calendar.YEAR);
    }

    public static String formatTimeOfDay(int hourOfDay, int minute, String language) {
        Locale locale;

        locale = Locale.ENGLISH;

        // A null language makes this switch throw NullPointerException.
        switch (language) {
            case "hindi":
                locale = new Locale("hi", "IN");
                break;
            case "tamil":
                locale = new Locale("ta", "IN");
                break;
            case "bengali":
                locale = new Locale("bn", "IN");
                break;
            case "telugu":
                locale = new Locale("te", "IN");
                break;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        DateFormatSymbols symbols = new DateFormatSymbols(locale);

        // Calendar.HOUR runs from 0 to 11, so noon and midnight both read 0 and are shown as 12.
        // In English, 13:30 becomes 01:30 PM and 0:05 becomes 12:05 AM.
        int hourOfDayFinal = calendar.get(Calendar.HOUR);

        if (hourOfDayFinal == 0) {
            hourOfDayFinal = 12;
        }

        String timeString = String.format(locale,"%02d", hourOfDayFinal) + ":";
        timeString += String.format(locale,"%02d", calendar.get(Calendar.MINUTE)) + " ";
        // AM_PM is 0 or 1 and picks the locale's marker, which is then upper-cased.
        return timeString + symbols.getAmPmStrings()[calendar.get(Calendar.AM_PM)].toUpperCase();
    }

    public static String getShortTimestamp() {
        // Takes the decimal milliseconds from their midpoint up to, but not including, the last
        // digit. With 13 digits that is indices 6 to 11, six characters.
        String timestamp = System.currentTimeMillis() + "";
        int length = timestamp.length();
        return timestamp.substring(length / 2, length - 1);
    }

    /**
     * Compares the given calendar's own day, month and year fields with the current time's fields
     * in the default zone.
     */
    public static boolean isSameDay(Calendar calendar) {
        Calendar now = Calendar.getInstance();

        return now.get(Calendar.DATE) == calendar.get(Calendar.DATE) &&
                now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
                now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
    }

    public static String formatLocalizedDate(Calendar calendar, String language) {
        Locale locale;

        locale = Locale.ENGLISH;

        switch (language) {
            case "hindi":
                locale = new Locale("hi", "IN");
                break;
            case "tamil":
                locale = new Locale("ta", "IN");
                break;
            case "bengali":
                locale = new Locale("bn", "IN");
                break;
            case "telugu":
                locale = new Locale("te", "IN");
                break;
        }

        DateFormatSymbols symbols = new DateFormatSymbols(locale);

        // Weekday and month names come from the chosen locale, while the year is appended as a
        // plain int.
        String dateString = symbols.getShortWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)] + ", ";
        dateString += String.format(locale,"%02d", calendar.get(Calendar.DAY_OF_MONTH)) + " ";
        dateString += symbols.getShortMonths()[calendar.get(Calendar.MONTH)] + ", ";
        return dateString + calendar.get(Calendar.YEAR);
    }

    public static boolean isBeforeToday(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        // Zeroing the time fields gives midnight at the start of the current day in the default
        // time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // The comparison is inclusive against the start of today.
        return timeInMillis <= calendar.getTimeInMillis();
    }
}
