/*
 * Builds one form field from a TextFieldItem. bind sets the field up for text, date or time from
 * the item's value type, and validate later checks the entry and returns a pass flag with a
 * message. initView runs in the constructor and must come before bind, because bind uses the
 * inflated layout and edit text. Date and time fields take no typed input: a click or focus opens
 * a picker, and the picker's callback stores the choice in selectedDate or selectedHour and
 * selectedMinute and writes formatted text into the edit text. validate reads those stored values
 * and the flags that bind sets, so bind must run first.
 */
package widgets.dynamic;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.prideren.app.R;
import com.prideren.app.activities.create.CreateVideoInvitationActivity;
import com.prideren.app.models.dynamic.TextFieldItem;
import com.prideren.app.utilities.DateUtils;
import com.prideren.app.utilities.ThemeUtils;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import androidx.core.util.Pair;

import base.BaseActivity;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

public class DynamicTextInputView extends LinearLayout {

    /**
     * Set by bind; validate dereferences it, so validate cannot run before bind.
     */
    public TextFieldItem item;
    public TextInputLayout inputLayout;
    public TextInputEditText editText;
    /**
     * Null until a date is picked, and null again after the clear icon is pressed; validate treats
     * null as no date.
     */
    public Calendar selectedDate;
    /**
     * -1 marks that no time has been chosen, and showTimePicker then falls back to the current
     * time.
     */
    public int selectedHour = -1, selectedMinute = -1;
    /**
     * bind reassigns both on each call; validateDates turns on the past and today date checks, and
     * allowAnyLanguage skips the restricted character pattern for text.
     */
    public boolean validateDates = true, allowAnyLanguage = false;
    /**
     * Passed to DateUtils when picked dates and times are formatted; empty unless bind allowed any
     * language.
     */
    public String language = "";

    public DynamicTextInputView(Context context) {
        super(context);
        initView();
    }

    /**
     * Returns an empty string instead of null when the edit text holds no text.
     */
    public String getInputText() {
        if (editText.getText() == null) {
            return "";
        }
        return editText.getText().toString();
    }

    /**
     * Opens the date picker at the last picked date, or at today when none is stored; the context
     * must be a BaseActivity because its fragment manager hosts the dialog.
     */
    private void showDatePicker() {
        Calendar selectedCal;
        if (selectedDate != null) {
            selectedCal = selectedDate;
        } else {
            selectedCal = Calendar.getInstance();
        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // A fresh Calendar keeps the current time of day and replaces only the day, month
                // and year; the picker's month goes straight into the zero-based Calendar.MONTH
                // field.
                selectedDate = Calendar.getInstance();
                selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                selectedDate.set(Calendar.MONTH, monthOfYear);
                selectedDate.set(Calendar.YEAR, year);

                editText.setText(DateUtils.formatLocalizedDate(selectedDate, language));
            }
        }, selectedCal.get(Calendar.YEAR), selectedCal.get(Calendar.MONTH),
                selectedCal.get(Calendar.DAY_OF_MONTH));

        BaseActivity activity = (BaseActivity) getContext();
        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
        // dismissOnPause closes the dialog when the host activity pauses.
        datePickerDialog.dismissOnPause(true);
        datePickerDialog.show(activity.getSupportFragmentManager(), "Date");
    }

    /**
     * Maps an hour to a label, for example 1 gives (Mid Night), 5 (Early Morning), 14 (Afternoon),
     * 18 (Evening) and 20 to 24 (Night); negative hours also give (Mid Night), and any hour above
     * 24 gives an empty string.
     */
    private static String describeHour(int hour) {
        // Format the hour into a human-readable string
        if (hour < 2) {
            return "(Mid Night)";
        } else if (hour < 6) {
            return "(Early Morning)";
        } else if (hour < 12) {
            return "(Morning)";
        } else if (hour < 16) {
            return "(Afternoon)";
        } else if (hour < 19) {
            return "(Evening)";
        } else if (hour <= 23 || hour == 24) {
            return "(Night)";
        }

        return "";
    }

    private void showTimePicker() {
        // Defaults come from the current time and are replaced by the stored hour and minute once
        // either holds a picked value of 0 or more.
        Calendar calendar = Calendar.getInstance();
        int selectedHourTemp = calendar.get(Calendar.HOUR_OF_DAY);
        int selectedMinuteTemp = Calendar.getInstance().get(Calendar.MINUTE);

        if (selectedHour >= 0) {
            selectedHourTemp = selectedHour;
        }

        if (selectedMinute >= 0) {
            selectedMinuteTemp = selectedMinute;
        }

        // The final false asks the picker for 12-hour display.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                selectedHour = hourOfDay;
                selectedMinute = minute;

                editText.setText(DateUtils.formatTimeOfDay(hourOfDay, minute, language));
                // The confirmation snackbar needs the host to be a CreateVideoInvitationActivity;
                // in any other host the cast throws and the exception is only printed, while the
                // picked time stays set. For 14:30 the message ends with the formatted time
                // followed by (Afternoon).
                try {
                    CreateVideoInvitationActivity activity = ((CreateVideoInvitationActivity) getContext());
                    activity.showMessage(activity.findViewById(R.id.stepper_container),
                            "The time you have selected is " + editText.getText().toString() + " " + describeHour(hourOfDay),
                            Snackbar.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, selectedHourTemp, selectedMinuteTemp, false);

        BaseActivity activity = (BaseActivity) getContext();
        timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_2);
        timePickerDialog.dismissOnPause(true);
        timePickerDialog.show(activity.getSupportFragmentManager(), "Time");
    }

    /**
     * Sets the view up for the item and returns this, so calls can chain; item.valueType must be
     * non-null. A value type other than TEXT, DATE or TIME (ignoring case) gets only the hint,
     * helper text, language, date-check flag and typeface.
     */
    public DynamicTextInputView bind(TextFieldItem item, int categoryId, boolean allowAnyLanguage, String language) {
        this.item = item;

        inputLayout.setHint(item.title);
        inputLayout.setHintTextAppearance(R.style.HintTextAppearance);
        inputLayout.setHintTextColor(AppCompatResources.getColorStateList(getContext(), R.color.selector_hint_color));
        // Helper text appears only when the item has a hint; an optional item gets (Optional)
        // appended unless the hint already contains that word, so Venue becomes Venue (Optional).
        if (!TextUtils.isEmpty(item.hint)) {
            String hint = item.hint;
            if (!item.isMandatory && !hint.contains("Optional")) {
                hint += " (Optional)";
            }
            inputLayout.setHelperTextEnabled(true);
            inputLayout.setHelperText(hint);
            inputLayout.setHelperTextTextAppearance(R.style.HintView_Large);
        } else {
            inputLayout.setHelperTextEnabled(false);
        }

        if (item.valueType.equalsIgnoreCase("TEXT")) {
            if (!TextUtils.isEmpty(item.defaultValue)) {
                editText.setText(item.defaultValue);
            }

            // A positive maxLength shows a counter against that maximum, such as 3/50; otherwise
            // the counter is still enabled but has no maximum set.
            if (item.maxLength > 0) {
                inputLayout.setCounterEnabled(true);
                inputLayout.setCounterMaxLength(item.maxLength);
            } else {
                inputLayout.setCounterEnabled(true);
            }

            editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText.setSingleLine(true);
            inputLayout.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
            inputLayout.setEndIconTintList(ColorStateList.valueOf(ThemeUtils.getIconColor(getContext())));
        } else if (item.valueType.equalsIgnoreCase("DATE")) {
            // TYPE_NULL keeps the keyboard from editing the text, so the date text comes only from
            // the picker.
            editText.setInputType(InputType.TYPE_NULL);
            inputLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
            // A mandatory date gets no end icon; an optional one gets a clear icon that also drops
            // the stored date, so validate then sees no date.
            if (!item.isMandatory) {
                inputLayout.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
                inputLayout.setEndIconOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedDate = null;
                        editText.setText("");
                        editText.clearFocus();
                    }
                });
            }

            inputLayout.setOnClickListener(v -> showDatePicker());

            editText.setOnClickListener(v -> showDatePicker());
            // Gaining focus opens the picker too, so the picker is reached whether the field
            // receives a click or focus.
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        showDatePicker();
                    }
                }
            });
        } else if (item.valueType.equalsIgnoreCase("TIME")) {
            editText.setInputType(InputType.TYPE_NULL);
            inputLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
            // Clearing an optional time resets both values to -1, the no-time marker that
            // showTimePicker relies on.
            if (!item.isMandatory) {
                inputLayout.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
                inputLayout.setEndIconOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedHour = -1;
                        selectedMinute = -1;
                        editText.setText("");
                        editText.clearFocus();
                    }
                });
            }

            inputLayout.setOnClickListener(v -> showTimePicker());

            editText.setOnClickListener(v -> showTimePicker());

            // As with dates, gaining focus also opens the time picker.
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        showTimePicker();
                    }
                }
            });
        }

        // The caller's language is kept only when any language is allowed. Otherwise it is
        // cleared for both pickers.
        this.allowAnyLanguage = allowAnyLanguage;
        if (allowAnyLanguage) {
            this.language = language;
        } else {
            this.language = "";
        }

        // Categories 4 and 14 skip the date checks
        if (categoryId == 4 || categoryId == 14) {
            validateDates = false;
        } else {
            validateDates = true;
        }

        // The typeface is applied on every bind, after the setup for each value type.
        inputLayout.setTypeface(ThemeUtils.getRobotoRegularTypeface(getContext()));
        editText.setTypeface(ThemeUtils.getRobotoRegularTypeface(getContext()));

        return this;
    }

    /**
     * Inflates the field layout attached to this view and keeps the inner layout and edit text
     * that bind, the pickers and validate use.
     */
    void initView() {
        setOrientation(HORIZONTAL);

        View widgetView = LayoutInflater.from(getContext()).inflate(R.layout.widget_dynamic_input_text, this, true);
        inputLayout = widgetView.findViewById(R.id.input_text_layout);
        editText = widgetView.findViewById(R.id.input_text);
    }

    /**
     * Returns (true, empty) when every rule passes, or (false, a message naming the field) for the
     * first rule that fails; checking stops at that first failure.
     */
    public Pair<Boolean, String> validate() {
        if (item.valueType.equalsIgnoreCase("TEXT")) {
            // The isEmpty check catches missing text; the trimmed check below also rejects a
            // mandatory entry of only whitespace, such as three spaces.
            if (item.isMandatory && TextUtils.isEmpty(editText.getText())) {
                return new Pair<>(false, "Enter the field. Field Name: " + item.title);
            }

            try {
                if (item.isMandatory && (editText.getText() == null || editText.getText().toString().trim().length() == 0)) {
                    return new Pair<>(false, "Enter the field. Field Name: " + item.title);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Text longer than a positive maxLength fails, for example 51 characters with
            // maxLength 50; after that, any double quote, single quote or backslash fails.
            if (editText.getText() != null) {
                if (item.maxLength > 0 && item.maxLength < editText.getText().length()) {
                    return new Pair<>(false, "Field length exceeded. Field Name: " + item.title);
                }

                if (editText.getText().toString().contains("\"") || editText.getText().toString().contains("'")
                        || editText.getText().toString().contains("\\")) {
                    return new Pair<>(false, "Special characters like \", ', \\ are not allowed. Field Name: " + item.title);
                }
            }

            // Unless any language is allowed, the whole text may hold only ASCII letters, digits,
            // whitespace and the characters - , . # ! : @ ( ) / &, so Café fails; empty text
            // matches because the pattern allows zero characters.
            if (!allowAnyLanguage) {
                Pattern pattern = Pattern.compile("^[a-zA-Z0-9\\-,.\\s #!:@()/&]*$", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(editText.getText().toString());
                boolean matching = matcher.matches();

                if (!matching) {
                    return new Pair<>(false, "Only English Alphabets and Numbers are allowed. Field Name: " + item.title);
                }
            }
        } else if (item.valueType.equalsIgnoreCase("DATE")) {
            // A mandatory date needs both displayed text and a stored date; if either is missing,
            // the check fails.
            if (item.isMandatory && (TextUtils.isEmpty(editText.getText()) || selectedDate == null)) {
                return new Pair<>(false, "Enter the field. Field Name: " + item.title);
            }

            // When date checks are on, a stored date must lie after today: a past date fails
            // first, then today itself fails; an optional empty date passes.
            if (validateDates) {
                if (selectedDate != null && DateUtils.isBeforeToday(selectedDate.getTimeInMillis())) {
                    return new Pair<>(false, "Only future dates are allowed. Field Name: " + item.title);
                }

                if (selectedDate != null && DateUtils.isSameDay(selectedDate)) {
                    return new Pair<>(false, "Date cannot be same as Today. Field Name: " + item.title);
                }
            }
        } else if (item.valueType.equalsIgnoreCase("TIME")) {
            // A time field checks only that a mandatory entry has text; the stored hour and minute
            // are not consulted.
            if (item.isMandatory && TextUtils.isEmpty(editText.getText())) {
                return new Pair<>(false, "Enter the field. Field Name: " + item.title);
            }
        }

        return new Pair<>(true, "");
    }
}
