package com.prideren.app.activities.create;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.util.Pair;

import com.prideren.app.R;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.models.dynamic.TextFieldItem;

import steps.BaseSectionFragment;
import widgets.dynamic.DynamicTextInputView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Step of the invitation stepper with one DynamicTextInputView per text field of the template.
 */
public class TextFieldsSection extends BaseSectionFragment {

    final ArrayList<DynamicTextInputView> inputViews = new ArrayList<>();

    /**
     * Shown when the template in the "video" argument has text fields.
     */
    @Override
    protected boolean shouldShowSection() {
        TemplateItem template = getArguments().getParcelable("video");
        return template.textFields != null && template.textFields.size() > 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.section_text_fields, container, false);
        LinearLayout fieldsContainer = rootView.findViewById(R.id.text_fields_container);
        // Every field has the same child ids, so their saved states would overwrite each other.
        fieldsContainer.setSaveFromParentEnabled(false);

        CreateVideoInvitationActivity activity = (CreateVideoInvitationActivity) getHostActivity();
        inputViews.clear();
        for (TextFieldItem item : activity.templateItem.textFields) {
            DynamicTextInputView inputView = new DynamicTextInputView(activity)
                    .bind(item, activity.templateItem.categoryId, activity.regionalLanguage, activity.storedLanguage);
            inputViews.add(inputView);
            fieldsContainer.addView(inputView);
        }
        return rootView;
    }

    /**
     * The first field that fails its check gives the result; success has an empty message.
     */
    Pair<Boolean, String> validate() {
        for (DynamicTextInputView inputView : inputViews) {
            Pair<Boolean, String> result = inputView.validate();
            if (!result.first) {
                return result;
            }
        }
        return new Pair<>(true, "");
    }

    /**
     * The entered values keyed by each field's fieldName.
     */
    HashMap<String, String> getTextFields() {
        HashMap<String, String> textFields = new HashMap<>();
        for (DynamicTextInputView inputView : inputViews) {
            textFields.put(inputView.item.fieldName, inputView.getInputText());
        }
        return textFields;
    }

    @Override
    public int getStepIconRes() {
        return R.drawable.ic_navigation_item;
    }

    @Override
    public String getSectionTitle() {
        return "Invitation Details";
    }
}
