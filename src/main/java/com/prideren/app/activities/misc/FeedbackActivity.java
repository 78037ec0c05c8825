/*
 * A contact screen that pairs seven expandable FAQ entries with a free-text message sent by email.
 * onCreate inflates the layout and calls initViews to bind the send button and the text field.
 * setListeners runs later from onStart, once those fields exist, and wires each FAQ header to
 * toggle its answer. If the message is empty, Send scrolls the view and shows an error. Otherwise
 * a confirm dialog warns about questions already answered and, on Continue, builds an email that
 * puts the signed-in Firebase user's ID and email ahead of the message. The options menu opens
 * FAQActivity.
 */
package com.prideren.app.activities.misc;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.prideren.app.R;
import com.prideren.app.utilities.ThemeUtils;

import app.dialog.DialogBuilder;
import base.BaseActivity;

public class FeedbackActivity extends BaseActivity {

    /**
     * Both fields are bound in initViews; setListeners reads sendButton, so initViews must run
     * first.
     */
    FloatingActionButton sendButton;
    TextInputEditText feedbackText;

    @Override
    public void setListeners() {
        // Each of the seven FAQ handlers follows the same pattern: tapping faq_N switches
        // faq_container_N between VISIBLE and GONE, and turns faq_arrow_N to 180 degrees when open
        // and back to 0 when closed. Visibility is read fresh on every tap, so the open or closed
        // state lives in the views themselves.
        findViewById(R.id.faq_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView view = findViewById(R.id.faq_arrow_1);

                if (findViewById(R.id.faq_container_1).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.faq_container_1).setVisibility(View.GONE);
                    view.setRotation(0);
                } else {
                    findViewById(R.id.faq_container_1).setVisibility(View.VISIBLE);
                    view.setRotation(180);
                }
            }
        });

        findViewById(R.id.faq_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView view = findViewById(R.id.faq_arrow_2);

                if (findViewById(R.id.faq_container_2).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.faq_container_2).setVisibility(View.GONE);
                    view.setRotation(0);
                } else {
                    findViewById(R.id.faq_container_2).setVisibility(View.VISIBLE);
                    view.setRotation(180);
                }
            }
        });

        findViewById(R.id.faq_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView view = findViewById(R.id.faq_arrow_3);

                if (findViewById(R.id.faq_container_3).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.faq_container_3).setVisibility(View.GONE);
                    view.setRotation(0);
                } else {
                    findViewById(R.id.faq_container_3).setVisibility(View.VISIBLE);
                    view.setRotation(180);
                }
            }
        });

        findViewById(R.id.faq_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView view = findViewById(R.id.faq_arrow_4);

                if (findViewById(R.id.faq_container_4).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.faq_container_4).setVisibility(View.GONE);
                    view.setRotation(0);
                } else {
                    findViewById(R.id.faq_container_4).setVisibility(View.VISIBLE);
                    view.setRotation(180);
                }
            }
        });

        findViewById(R.id.faq_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView view = findViewById(R.id.faq_arrow_5);

                if (findViewById(R.id.faq_container_5).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.faq_container_5).setVisibility(View.GONE);
                    view.setRotation(0);
                } else {
                    findViewById(R.id.faq_container_5).setVisibility(View.VISIBLE);
                    view.setRotation(180);
                }
            }
        });

        findViewById(R.id.faq_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView view = findViewById(R.id.faq_arrow_6);

                if (findViewById(R.id.faq_container_6).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.faq_container_6).setVisibility(View.GONE);
                    view.setRotation(0);
                } else {
                    findViewById(R.id.faq_container_6).setVisibility(View.VISIBLE);
                    view.setRotation(180);
                }
            }
        });

        // This is the last entry; adding one needs a faq_N, faq_arrow_N and faq_container_N trio
        // in the layout plus a matching handler here.
        findViewById(R.id.faq_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView view = findViewById(R.id.faq_arrow_7);

                if (findViewById(R.id.faq_container_7).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.faq_container_7).setVisibility(View.GONE);
                    view.setRotation(0);
                } else {
                    findViewById(R.id.faq_container_7).setVisibility(View.VISIBLE);
                    view.setRotation(180);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty treats both null and zero-length text as empty; text made only
                // of spaces counts as non-empty and gets through.
                if (TextUtils.isEmpty(feedbackText.getText())) {
                    // Scrolls by the height of the scroll view's only child, which moves to the
                    // end of the content as the error message appears.
                    findViewById(R.id.scrollView).scrollTo(0, ((ViewGroup) findViewById(R.id.scrollView)).getChildAt(0).getHeight());
                    showMessage("Enter the message field.");
                } else {
                    // The dialog is kept in the inherited dialog field so that both buttons'
                    // handlers can dismiss it; each handler checks it for null before dismissing.
                    dialog = DialogBuilder.showConfirmCancelable(getActivity(), "Contact Us", "We've provided detailed answers to the most common questions we get. If your question is already answered above, you will NOT get a response from us. \n\nIf you're facing a different issue, you can contact us by clicking 'Continue'.", "Continue", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            String emailBody = "";
                            // User details are optional: with no signed-in user, or if the lookup
                            // throws, the body holds only the message.
                            try {
                                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                    emailBody += "User Details: ";

                                    emailBody += "\nUser ID : " + FirebaseAuth.getInstance().getCurrentUser().getUid();
                                    emailBody += "\nEmail : " + FirebaseAuth.getInstance().getCurrentUser().getEmail() + "\n";
                                }
                            } catch (Exception e) {

                            }

                            String[] recipients = {"support@eventclips.example"};

                            Intent openEmail = new Intent();
                            openEmail.setAction(Intent.ACTION_SEND);

                            openEmail.putExtra(Intent.EXTRA_EMAIL, recipients);
                            openEmail.putExtra(Intent.EXTRA_SUBJECT, "eventclips.example");
                            // The message/rfc822 type limits the chooser to apps that accept
                            // email-style messages.
                            openEmail.setType("message/rfc822");

                            // Two newlines separate the user details from the message; for a
                            // signed-in user the body reads "User Details: ", then the ID and
                            // email lines, a blank line, and then the typed text.
                            emailBody += "\n\n" + feedbackText.getText().toString();
                            openEmail.putExtra(Intent.EXTRA_TEXT, emailBody);

                            startActivity(Intent.createChooser(openEmail, "Send Email"));

                            // The toast appears as the chooser opens, prompting the user to pick a
                            // mail app.
                            Toast.makeText(getActivity(), "Select an email application.", Toast.LENGTH_SHORT).show();
                        }
                    }, "Cancel", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initViews() {
        // Both views are looked up after setContentView in onCreate; sendEmail is the floating
        // action button.
        sendButton = findViewById(R.id.sendEmail);
        feedbackText = findViewById(R.id.feedbackText);

        feedbackText.requestFocus();
        feedbackText.setTypeface(ThemeUtils.getRobotoRegularTypeface(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_feedback);
        setupToolbar(R.id.app_toolbar, "Contact Us", true);

        initViews();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the FAQ action that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_faqs, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_faq is handled here; every other item is passed on to BaseActivity.
        if(item.getItemId() == R.id.action_faq) {
            startActivity(new Intent(this, FAQActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Listeners are attached on every start rather than once in onCreate; each
        // setOnClickListener call replaces the view's earlier listener, so repeated starts do not
        // pile up handlers.
        setListeners();

        // Resets the scroll view to the top 100 ms after each start; the delay lets the reset take
        // effect after layout and after any scroll caused by focusing the message field in
        // initViews.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.scrollView).scrollTo(0, 0);
            }
        }, 100);
    }
}
