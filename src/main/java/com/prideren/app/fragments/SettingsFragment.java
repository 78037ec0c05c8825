/*
 * Builds the settings screen. onCreateView inflates the layout into rootView, sets the host
 * activity's toolbar title and font, then calls setupViews, loadData and setClickListeners in that
 * order, and each of them looks up its views through rootView. setupViews applies fonts, fills the
 * currency spinner from PaymentUtils.CURRENCY_CODES, shows the app and template version,
 * preselects the saved currency and stores each new choice in the "Preferences" shared preferences
 * file. setClickListeners connects each row to an in-app activity, the store listing, the browser,
 * the share sheet or a companion package, and adds a hidden long-press on the version label.
 */
package com.prideren.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.prideren.app.R;
import com.prideren.app.activities.download.DownloadTemplatesActivity;
import com.prideren.app.activities.misc.FAQActivity;
import com.prideren.app.activities.misc.FeedbackActivity;
import com.prideren.app.activities.misc.PartnerActivity;
import com.prideren.app.activities.misc.PolicyActivity;
import com.prideren.app.utilities.PaymentUtils;
import com.prideren.app.utilities.CompanionAppChecker;
import com.prideren.app.widgets.LabelView;
import com.prideren.app.widgets.TitleView;

import base.BaseFragment;

import app.dialog.DialogBuilder;

public class SettingsFragment extends BaseFragment {

    /**
     * The inflated layout, set in onCreateView. Both setupViews and setClickListeners find their
     * views through it, so it must be assigned before either of them runs.
     */
    View rootView;
    /**
     * Assigned in setupViews. Its adapter is built from PaymentUtils.CURRENCY_CODES, so a spinner
     * position is also an index into that array.
     */
    AppCompatSpinner currencySpinner;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this empty
     * constructor has to stay.
     */
    public SettingsFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.layout_settings, container, false);

        // The toolbar belongs to the hosting activity, so its title and typeface are set again
        // each time this fragment creates its view.
        getBaseActivity().setToolbarTitle("InviteStudio.example");
        getBaseActivity().setToolbarTypeface(Typeface.createFromAsset(getBaseActivity().getAssets(), "fonts/Logo-Bold.ttf"));

        // The views are configured first, and setClickListeners then attaches handlers to those
        // same views in rootView.
        setupViews();

        loadData();

        setClickListeners();

        return rootView;
    }

    @Override
    protected void setClickListeners() {
        // The BaseFragment version runs first, so whatever it sets up is kept alongside the
        // handlers added here.
        super.setClickListeners();

        rootView.findViewById(R.id.weddie_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When CompanionAppChecker reports the companion package as present, the package
                // is launched. Otherwise a confirm dialog offers its store page.
                if (CompanionAppChecker.isInstalled()) {
                    try {
                        PackageManager manager = getBaseActivity().getPackageManager();
                        // getPackageInfo throws NameNotFoundException if the package is absent. A
                        // null launch intent makes startActivity throw. Either way the catch only
                        // logs, so the tap shows nothing to the user.
                        manager.getPackageInfo("com.getweddie.app", PackageManager.GET_ACTIVITIES);
                        Intent intent = manager.getLaunchIntentForPackage("com.getweddie.app");
                        startActivity(intent);
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                } else {
                    DialogBuilder.showConfirmDialog(getBaseActivity(), "Weddie", "This application is not installed on your device. Do you like to install it?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse("market://details?id=com.getweddie.app");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            if (getBaseActivity().getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0) {
                                startActivity(goToMarket);
                            }
                        }
                    }, null);
                }
            }
        });

        rootView.findViewById(R.id.open_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with an https URI hands the page to whatever browser the user has.
                // Unlike the store links, no resolver check is done here.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://invitestudio.example?utm_source=invite_studio_app&utm_campaign=settings"));
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.faqs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseActivity(), FAQActivity.class);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseActivity(), FeedbackActivity.class);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.rate_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built from this app's own package name, so the link follows whatever application
                // id the build uses.
                Uri uri = Uri.parse("market://details?id=" + getBaseActivity().getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Same guard as the companion store link: if no app handles the link, nothing
                // happens.
                if (getBaseActivity().getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0) {
                    startActivity(goToMarket);
                }
            }
        });

        rootView.findViewById(R.id.share_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The shared text comes from a string resource, so its wording follows the app's
                // localised resources.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_content));
                // createChooser shows the app picker every time instead of reusing a default share
                // target.
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });

        rootView.findViewById(R.id.partner_program).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), PartnerActivity.class);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.policies).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), PolicyActivity.class);
                startActivity(intent);
            }
        });

        // Long-pressing the version label opens the template download screen.
        rootView.findViewById(R.id.version).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(getBaseActivity(), DownloadTemplatesActivity.class);
                startActivity(intent);
                // Returning false leaves the long press unconsumed, so the view's normal click
                // handling can still run when the finger lifts.
                return false;
            }
        });
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        ((TitleView) rootView.findViewById(R.id.weddie)).setTypeface(Typeface.createFromAsset(getBaseActivity().getAssets(), "fonts/common_weddie.ttf"));

        ((TitleView) rootView.findViewById(R.id.video_invites)).setTypeface(Typeface.createFromAsset(getBaseActivity().getAssets(), "fonts/Logo-Bold.ttf"));

        // The spinner rows come straight from PaymentUtils.CURRENCY_CODES. Both the preselection
        // loop and the selection listener rely on spinner positions matching indices in that
        // array.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseActivity(), R.layout.row_spinner_item, PaymentUtils.CURRENCY_CODES);

        currencySpinner = rootView.findViewById(R.id.currency);
        currencySpinner.setAdapter(adapter);

        // This label is also the hidden long-press target set in setClickListeners.
        LabelView version = rootView.findViewById(R.id.version);
        try {
            // Reads the same "Preferences" file that the currency listener writes to. The supplied
            // default is returned when no template version code has been stored.
            String templateVersionCode = getBaseActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("template_version_code", "");
            String versionName = getBaseActivity().getPackageManager().getPackageInfo(getBaseActivity().getPackageName(), 0).versionName;
            // For example, versionName 2.1 and a stored code of 15 give a label ending in "v2.1 (
            // 15 )".
            version.setText("Invite Studio v" + versionName + " ( " + templateVersionCode + " )");
        } catch (Exception err) {
            // If the package lookup fails, the label is hidden, and that also removes the
            // long-press route to the template download screen.
            version.setVisibility(View.GONE);
            err.printStackTrace();
        }

        // The saved code is matched case-insensitively against the array. With no match the
        // spinner keeps its default first row. The loop never breaks, so if a code appeared twice
        // the later index would be selected.
        String currencyCode = PaymentUtils.getSelectedCurrencyCode(getBaseActivity());
        for (int i = 0; i < PaymentUtils.CURRENCY_CODES.length; i++) {
            if (PaymentUtils.CURRENCY_CODES[i].equalsIgnoreCase(currencyCode)) {
                currencySpinner.setSelection(i);
            }
        }
        // Each selection stores CURRENCY_CODES[position] under the currency_code key. apply()
        // writes asynchronously, so the call returns before the value reaches disk.
        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences preferences = getBaseActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("currency_code", PaymentUtils.CURRENCY_CODES[position]);
                editor.apply();
            }

            // A cleared selection stores nothing, so the previously saved code stays in place.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

}
