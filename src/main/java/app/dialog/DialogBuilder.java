/*
 * Builds and shows a custom alert dialog from the dialog_simple_alert layout, with an optional
 * title, a message and one or two buttons. Each static helper returns null for a null activity;
 * otherwise it makes a fresh builder, sets fields through chained setters, then calls createDialog
 * and show in that order. Fields are read only inside createDialog, so setters called afterwards
 * change nothing. A button with no listener just dismisses the dialog, while a supplied listener
 * replaces that, so it must dismiss the dialog itself if needed.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.prideren.app.R;
import com.prideren.app.widgets.LabelView;
import com.prideren.app.widgets.TitleView;

import base.BaseActivity;

public class DialogBuilder {
    /**
     * Stays null until createDialog runs; show used before that prints the resulting
     * NullPointerException and returns null.
     */
    private AlertDialog dialog;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private String positiveText;
    private boolean negativeVisible;
    private String negativeText;
    private String message;
    private String title;

    /**
     * When true, createDialog ignores positiveText, negativeVisible, negativeText and
     * negativeListener, labels the accept button with the platform OK string and hides the cancel
     * button.
     */
    private boolean singleButton = false;

    public static AlertDialog showConfirm(BaseActivity baseActivity, String message, View.OnClickListener positiveListener) {
        if (baseActivity == null) {
            return null;
        }
        // A null negative listener means the cancel button falls back to plain dismissal.
        return DialogBuilder.showConfirmWithCancel(baseActivity, message, positiveListener, null);
    }

    public static AlertDialog showConfirmWithCancel(BaseActivity baseActivity, String message, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        if (baseActivity == null) {
            return null;
        }
        // The title is always the info_are_you_sure string and the buttons read yes and no.
        return DialogBuilder.showConfirmDialog(baseActivity, baseActivity.getString(R.string.info_are_you_sure), message, positiveListener, negativeListener);
    }

    public static AlertDialog showConfirmDialog(BaseActivity baseActivity, String title, String message, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        if (baseActivity == null) {
            return null;
        }
        DialogBuilder dialogBuilder = new DialogBuilder();
        AlertDialog dialog = dialogBuilder.setMessage(message)
                .setSingleButton(false)
                .setNegativeVisible(true)
                .setTitle(title)
                .setPositiveText(baseActivity.getString(android.R.string.yes))
                .setNegativeText(baseActivity.getString(android.R.string.no))
                .setPositiveListener(positiveListener)
                .setNegativeListener(negativeListener)
                .createDialog(baseActivity).show();
        // Set after show, overriding the setCancelable(false) applied in createDialog, so back or
        // outside-touch cancelling can close this dialog without either listener running.
        dialog.setCancelable(true);
        return dialog;
    }

    public static AlertDialog showConfirmCancelable(BaseActivity baseActivity, String title, String message, String positiveText, View.OnClickListener positiveListener, String negativeText, View.OnClickListener negativeListener) {
        if (baseActivity == null) {
            return null;
        }
        DialogBuilder dialogBuilder = new DialogBuilder();
        AlertDialog dialog = dialogBuilder.setMessage(message)
                .setSingleButton(false)
                .setNegativeVisible(true)
                .setTitle(title)
                .setPositiveText(positiveText)
                .setNegativeText(negativeText)
                .setPositiveListener(positiveListener)
                .setNegativeListener(negativeListener)
                .createDialog(baseActivity).show();
        // Unlike showConfirmDialog, the dialog stays non-cancelable, so the user must tap one of
        // the two buttons.
        dialog.setCancelable(false);
        return dialog;
    }

    public static AlertDialog showInfo(BaseActivity baseActivity, String message) {
        // Passes a null title, so showError substitutes the label_error string; info dialogs
        // therefore show the error title.
        return DialogBuilder.showError(baseActivity, null, message, null);
    }

    public static AlertDialog showInfoWithAction(BaseActivity baseActivity, String message, View.OnClickListener positiveListener) {
        return DialogBuilder.showError(baseActivity, null, message, positiveListener);
    }

    public static AlertDialog showErrorWithTitle(BaseActivity baseActivity, String title, String message) {
        return DialogBuilder.showError(baseActivity, title, message, null);
    }

    public static AlertDialog showError(BaseActivity baseActivity, String title, String message, View.OnClickListener positiveListener) {
        if (baseActivity == null) {
            return null;
        }
        DialogBuilder dialogBuilder = new DialogBuilder();
        // Only a null title is replaced by label_error; an empty string is kept and shows an empty
        // visible title.
        AlertDialog dialog = dialogBuilder.setTitle(title == null ? baseActivity.getString(R.string.label_error) : title)
                .setMessage(message)
                .setSingleButton(true)
                .setNegativeVisible(false)
                .setPositiveListener(positiveListener)
                .createDialog(baseActivity).show();
        dialog.setCancelable(false);
        return dialog;
    }

    public static AlertDialog showMessage(BaseActivity baseActivity, String title, String message) {
        if (baseActivity == null) {
            return null;
        }
        DialogBuilder dialogBuilder = new DialogBuilder();
        // setSingleButton is never called, so the two-button branch runs with the cancel button
        // hidden; the accept button shows the OK string and, with no listener set, only dismisses.
        AlertDialog dialog = dialogBuilder.setTitle(title)
                .setMessage(message)
                .setPositiveText(baseActivity.getString(android.R.string.ok))
                .setNegativeText(null)
                .setNegativeVisible(false)
                .createDialog(baseActivity).show();
        dialog.setCancelable(false);
        return dialog;
    }

    public static AlertDialog showMessageWithButton(BaseActivity baseActivity, String title, String message, String buttonText) {
        if (baseActivity == null) {
            return null;
        }
        DialogBuilder dialogBuilder = new DialogBuilder();
        // Same as showMessage but with caller-supplied button text; a null buttonText skips
        // setText and keeps the layout's default label.
        AlertDialog dialog = dialogBuilder.setTitle(title)
                .setMessage(message)
                .setPositiveText(buttonText)
                .setNegativeText(null)
                .setNegativeVisible(false)
                .createDialog(baseActivity).show();
        dialog.setCancelable(false);
        return dialog;
    }

    public DialogBuilder setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public DialogBuilder setNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    /**
     * Builds a new AlertDialog on every call and overwrites the dialog field without dismissing
     * any earlier one. The layout is inflated with a null parent, so its root layout params are
     * not resolved against a container.
     */
    public DialogBuilder createDialog(BaseActivity baseActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);

        View content = LayoutInflater.from(baseActivity).inflate(R.layout.dialog_simple_alert, null);
        this.dialog = builder.setView(content).setCancelable(false).create();

        // Removes the window's own title bar; any title shows only through the TitleView inside
        // the custom layout.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        TitleView titleView = content.findViewById(R.id.title);
        // Only null hides the title; an empty string leaves an empty but visible TitleView.
        if (this.title != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(this.title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        LabelView labelView = content.findViewById(R.id.message);
        // The message is set even when null, with no hiding logic, unlike the title.
        labelView.setText(this.message);

        TitleView buttonAccept = content.findViewById(R.id.button_accept);
        TitleView buttonCancel = content.findViewById(R.id.button_cancel);

        if (this.singleButton) {
            // Uses the platform OK resource regardless of positiveText.
            buttonAccept.setText(android.R.string.ok);
            buttonCancel.setVisibility(View.GONE);
            buttonAccept.setVisibility(View.VISIBLE);

            View.OnClickListener listener = this.positiveListener;
            if (listener != null) {
                buttonAccept.setOnClickListener(listener);
            } else {
                // The fallback handler reads the dialog field when clicked, and any exception from
                // dismiss is swallowed.
                buttonAccept.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try{
                            dialog.dismiss();
                        } catch (Exception ignored) {}

                    }
                });
            }
        } else {
            // A null positiveText leaves whatever text the layout defines.
            if (this.positiveText != null) {
                buttonAccept.setText(this.positiveText);
            }
            View.OnClickListener listener = this.positiveListener;
            if (listener != null) {
                buttonAccept.setOnClickListener(listener);
            } else {
                buttonAccept.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try{
                            dialog.dismiss();
                        } catch (Exception ignored) {}
                    }
                });
            }

            // The cancel button is shown only when negativeVisible is true; negativeText and
            // negativeListener have no effect otherwise.
            if (this.negativeVisible) {
                buttonCancel.setVisibility(View.VISIBLE);
                if (this.negativeText != null) {
                    buttonCancel.setText(this.negativeText);
                }
                View.OnClickListener cancelListener = this.negativeListener;
                if (cancelListener != null) {
                    buttonCancel.setOnClickListener(cancelListener);
                } else {
                    buttonCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            try{
                                dialog.dismiss();
                            } catch (Exception ignored) {}
                        }
                    });
                }
            } else {
                buttonCancel.setVisibility(View.GONE);
            }
        }
        // Returns the builder so show can be chained straight after.
        return this;
    }

    public DialogBuilder setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public DialogBuilder setNegativeVisible(boolean negativeVisible) {
        this.negativeVisible = negativeVisible;
        return this;
    }

    public DialogBuilder setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public DialogBuilder setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Exceptions from Dialog.show are printed and swallowed, and the dialog is returned either
     * way; the static helpers then call setCancelable on it.
     */
    public AlertDialog show() {
        try {
            this.dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.dialog;
    }
}
