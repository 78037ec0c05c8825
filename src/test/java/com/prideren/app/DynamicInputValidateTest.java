/*
 * Checks DynamicTextInputView.validate for TEXT, DATE, TIME and other value types. Each case binds
 * a new field whose name and title are "venue" and "Venue", with a given type, mandatory flag,
 * maximum length, category and any-language flag. It then sets text or a picked date and returns
 * the failure message, or "" when the field passes. check also asserts that the Boolean result
 * agrees with whether the message is empty.
 */
package com.prideren.app;

import static org.junit.Assert.assertEquals;

import androidx.core.util.Pair;

import com.prideren.app.models.dynamic.TextFieldItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import base.BaseActivity;
import widgets.dynamic.DynamicTextInputView;

/** DynamicTextInputView.validate: the TEXT, DATE and TIME rules, as bound for a template. */
@RunWith(RobolectricTestRunner.class)
public class DynamicInputValidateTest {

    /**
     * A fresh BaseActivity hosts the views built in each test.
     */
    private BaseActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @Test
    public void textRules() {
        DynamicTextInputView venue = field("TEXT", true, 15, 1, false);
        assertEquals("Enter the field. Field Name: Venue", check(venue, ""));
        assertEquals("Enter the field. Field Name: Venue", check(venue, "   "));
        // "Sixteen chars!!!" has 16 characters, one over the maximum length of 15.
        assertEquals("Field length exceeded. Field Name: Venue", check(venue, "Sixteen chars!!!"));
        assertEquals("Special characters like \", ', \\ are not allowed. Field Name: Venue", check(venue, "Raj's Hall"));
        // The accented "é" falls outside English letters and numbers, so it fails when
        // any-language is off.
        assertEquals("Only English Alphabets and Numbers are allowed. Field Name: Venue", check(venue, "Café"));
        // Punctuation such as "#", "," and ":" is allowed; only quotes and backslashes are
        // rejected.
        assertEquals("", check(venue, "Hall #2, 5:30"));

        // A regional template takes any language, still without quotes.
        DynamicTextInputView regional = field("text", true, 0, 1, true);
        assertEquals("", check(regional, "प्रिया"));
        assertEquals("Special characters like \", ', \\ are not allowed. Field Name: Venue", check(regional, "\"Priya\""));

        DynamicTextInputView optional = field("TEXT", false, 0, 1, false);
        // An optional field's helper text is its hint followed by " (Optional)".
        assertEquals("Eg: Priya (Optional)", optional.inputLayout.getHelperText().toString());
        assertEquals("", check(optional, ""));
    }

    @Test
    public void dateAndTimeRules() {
        DynamicTextInputView date = field("DATE", true, 0, 1, false);
        // A DATE field checks the picked date, not its text, so typed text with no picked date
        // counts as empty.
        assertEquals("Enter the field. Field Name: Venue", check(date, "Mon, 01 Jan, 2035"));
        // Day offsets -1, 0 and 1 give yesterday, today and tomorrow; for category 1 only tomorrow
        // passes.
        assertEquals("Only future dates are allowed. Field Name: Venue", checkDate(date, -1));
        assertEquals("Date cannot be same as Today. Field Name: Venue", checkDate(date, 0));
        assertEquals("", checkDate(date, 1));

        // Wishes (category 4) and Baby Announcement (14) take any date.
        assertEquals("", checkDate(field("DATE", true, 0, 4, false), -1));
        assertEquals("", checkDate(field("DATE", true, 0, 14, false), 0));
        assertEquals("", check(field("DATE", false, 0, 1, false), ""));

        DynamicTextInputView time = field("TIME", true, 0, 1, false);
        assertEquals("Enter the field. Field Name: Venue", check(time, ""));
        assertEquals("", check(time, "06:30 PM"));
        // A NUMBER type matches none of the checked rules, so even an empty mandatory field
        // passes.
        assertEquals("", check(field("NUMBER", true, 0, 1, false), ""));
    }

    private DynamicTextInputView field(String type, boolean mandatory, int maxLength, int category, boolean anyLanguage) {
        TextFieldItem item = new TextFieldItem();
        item.fieldName = "venue";
        item.title = "Venue";
        item.hint = "Eg: Priya";
        item.valueType = type;
        item.isMandatory = mandatory;
        item.maxLength = maxLength;
        // The category and the any-language flag passed to bind decide which date and text rules
        // apply.
        return new DynamicTextInputView(host).bind(item, category, anyLanguage, "english");
    }

    /** The failure message, or "" when the field passes. */
    private static String check(DynamicTextInputView field, String text) {
        field.editText.setText(text);
        Pair<Boolean, String> result = field.validate();
        // The message doubles as the assertion message, and first must be true exactly when the
        // message is empty.
        assertEquals(result.second, result.first, result.second.isEmpty());
        return result.second;
    }

    /** A date picked the given number of days from today. */
    private static String checkDate(DynamicTextInputView field, int days) {
        // selectedDate is set directly in place of a picker, and the text "picked" keeps the field
        // from counting as empty.
        field.selectedDate = Calendar.getInstance();
        field.selectedDate.add(Calendar.DATE, days);
        return check(field, "picked");
    }
}
