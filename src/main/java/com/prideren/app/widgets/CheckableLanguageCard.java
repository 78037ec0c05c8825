/*
 * A rounded card that inflates its own layout, shows a title and subtitle taken from XML
 * attributes, and can be marked as selected. Selection swaps the card background between two
 * colour resources and shows or hides a check icon. New cards start with the icon hidden.
 */
package com.prideren.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.prideren.app.R;
import com.prideren.app.utilities.DisplayUtils;


public class CheckableLanguageCard extends CardView {

    ImageView selectedIcon;

    public CheckableLanguageCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    void initView(AttributeSet attrs) {
        // attachToRoot is true, so the layout's views go inside this card and the lookups below
        // search this card's inflated children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_checkable_language, this, true);

        // The array is recycled once both are read.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CheckableLanguageCard);
        String title = a.getString(R.styleable.CheckableLanguageCard_languageCardTitle);
        String subtitle = a.getString(R.styleable.CheckableLanguageCard_languageCardSubtitle);
        a.recycle();

        TextView titleView = view.findViewById(R.id.title);
        TextView subTitleView = view.findViewById(R.id.hint);
        selectedIcon = view.findViewById(R.id.selected_icon);
        titleView.setText(title);
        subTitleView.setText(subtitle);
        // Sets a corner radius of 10 dp, truncated to whole pixels.
        setRadius(DisplayUtils.dpToPx(10, getResources()));
        // Only the icon is reset here. The background stays as set in XML until setSelectedState
        // is called.
        selectedIcon.setVisibility(GONE);
    }

    public void setSelectedState(boolean selected) {
        if (selected) {
            setCardBackgroundColor(getResources().getColor(com.prideren.app.R.color.colorTertiary));
            selectedIcon.setVisibility(VISIBLE);
        } else {
            setCardBackgroundColor(getResources().getColor(com.prideren.app.R.color.utils_background_secondary));
            selectedIcon.setVisibility(GONE);
        }
    }
}
