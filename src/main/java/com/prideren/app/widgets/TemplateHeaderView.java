/*
 * Inflates a header layout into itself and shows a title and a hint, both read from
 * TemplateHeaderView attributes; the hint row is hidden when no hint attribute is given.
 */
package com.prideren.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prideren.app.R;


public class TemplateHeaderView extends ConstraintLayout
{
    public TemplateHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflateHeader(attrs);
    }

    void inflateHeader(AttributeSet attrs)
    {
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the inflated children.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.widget_template_header, this, true);

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.TemplateHeaderView);
        String heading = array.getString(R.styleable.TemplateHeaderView_templateHeaderTitle);
        String hint = array.getString(R.styleable.TemplateHeaderView_templateHeaderHint);

        array.recycle();

        TextView headingView = contentView.findViewById(R.id.title);
        TextView subTitleView = contentView.findViewById(R.id.hint);
        headingView.setText(heading);
        subTitleView.setText(hint);
        // A missing hint attribute yields null, and GONE removes the row from layout rather than
        // leaving a blank line.
        if (hint == null)
            subTitleView.setVisibility(GONE);
    }
}
