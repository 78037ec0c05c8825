/*
 * Checks the app's text, date, screen-shape and colour helpers by feeding each one fixed inputs
 * and comparing the exact strings, booleans or ints it returns. Robolectric supplies the Android
 * runtime, so calendars, resources and activities behave as on a device. The tests share no state,
 * except that tall() changes the runtime's display qualifiers before it builds an activity.
 */
package com.prideren.app.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import base.BaseActivity;

/** The text, date, display and colour rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class FormatsTest {

    @Test
    public void textFormatUtilsSpacesRecasesAndCuts() {
        // The expected text shows formatDescription adding a space after commas and full stops and
        // around "&" and "-", dropping the space before a comma, and with false as the last
        // argument leaving letter case alone.
        assertEquals("Ravi, Priya. Wedding & Reception - 2024",
                TextFormatUtils.formatDescription("Ravi ,Priya.Wedding&Reception-2024", "english", false));
        // Words over three letters get an initial capital; parentheses stay on their word.
        assertEquals("THE Grand Wedding (Ravi)", TextFormatUtils.formatDescription("THE GRAND WEDDING(RAVI)", "english", true));
        // The surrounding "#" signs are expected to vanish while the upper-case words inside stay
        // as they are.
        assertEquals("KEEP (THIS)", TextFormatUtils.formatDescription("#KEEP (THIS)#", "english", true));
        // With "message" in place of "english", the expected result keeps the input's capitals
        // untouched.
        assertEquals("DEAR (ALL)", TextFormatUtils.formatDescription("DEAR (ALL)", "message", true));
        // A null description is expected to come back as null rather than throw.
        assertNull(TextFormatUtils.formatDescription(null, "english", true));
        assertEquals("Hindi", TextFormatUtils.capitalize("hINDI"));
        // Only the trailing letters after the digits are expected, upper-cased.
        assertEquals("ABCDEF", TextFormatUtils.getUpperSuffix("PR12345abcdef"));
    }

    @Test
    public void dateUtilsFormatAndCompareDays() {
        Calendar date = Calendar.getInstance();
        // Calendar.MARCH is zero-based; getInstance leaves the seconds' milliseconds in place, but
        // every format checked here stops at minutes.
        date.set(2024, Calendar.MARCH, 5, 7, 9, 0);
        long millis = date.getTimeInMillis();
        assertEquals("05-03-2024 07:09", DateUtils.formatDateTimeStamp(millis));
        assertEquals("05 Mar, 2024", DateUtils.formatDayMonthYear(millis));
        assertEquals("Tue, 05 Mar, 2024", DateUtils.formatShortDate(millis));
        assertEquals("Tue, 05 Mar, 2024", DateUtils.formatLocalizedDate(date, "english"));
        // Hours are 24-hour inputs: hour 0 becomes "12 AM", hour 12 becomes "12 PM", and hour 15
        // becomes "03 PM" with a two-digit hour.
        assertEquals("12:05 AM", DateUtils.formatTimeOfDay(0, 5, "english"));
        assertEquals("12:00 PM", DateUtils.formatTimeOfDay(12, 0, "english"));
        assertEquals("03:30 PM", DateUtils.formatTimeOfDay(15, 30, "english"));
        // Only the length of the short timestamp is fixed, since its content depends on the
        // current time.
        assertEquals(6, DateUtils.getShortTimestamp().length());

        Calendar now = Calendar.getInstance();
        assertTrue(DateUtils.isSameDay(now));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertFalse(DateUtils.isSameDay(yesterday));
        assertTrue(DateUtils.isBeforeToday(yesterday.getTimeInMillis()));
        // 86,400,000 ms is 24 hours, so this is tomorrow, which must not count as before today.
        assertFalse(DateUtils.isBeforeToday(now.getTimeInMillis() + 86_400_000L));
    }

    @Test
    public void tallScreensAreAtLeastOnePointEightThreeHigh() {
        // The test name sets the rule at a height-to-width ratio of at least 1.83: 760/360 ≈ 2.11
        // passes, 640/360 ≈ 1.78 fails, and the landscape 360/760 fails.
        assertTrue(tall("w360dp-h760dp"));
        assertFalse(tall("w360dp-h640dp"));
        assertFalse(tall("w760dp-h360dp"));
    }

    @Test
    public void blendColorsMixesEachChannel() {
        // Each ARGB channel is mixed by the ratio. Red goes from 0x00 to 0xFF at 0.5, giving 0x80
        // (127.5 rounded up). Alpha goes from 0x00 to 0xFF at 0.25, giving 0x40 (63.75 rounded
        // up). A ratio of 0 returns the first colour and a ratio of 1 returns the second.
        assertEquals(0xFF800000, ThemeUtils.blendColors(0xFF000000, 0xFFFF0000, 0.5f));
        assertEquals(0x40FFFFFF, ThemeUtils.blendColors(0x00FFFFFF, 0xFFFFFFFF, 0.25f));
        assertEquals(0xFF102030, ThemeUtils.blendColors(0xFF102030, 0xFFFFFFFF, 0f));
        assertEquals(0xFFFFFFFF, ThemeUtils.blendColors(0xFF102030, 0xFFFFFFFF, 1f));
    }

    private static boolean tall(String qualifiers) {
        // The new qualifiers apply only to activities built afterwards, so each call builds a
        // fresh BaseActivity to read the new screen size.
        RuntimeEnvironment.setQualifiers(qualifiers);
        return DisplayUtils.isTallScreen(Robolectric.buildActivity(BaseActivity.class).setup().get());
    }
}
