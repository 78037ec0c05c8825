/*
 * Lets the user choose Hindi or Tamil as the regional language and saves the choice. The two cards
 * work as a single-choice pair: tapping one checks it, unchecks the other and records its key.
 * Proceed writes the key to the private "Preferences" file under regional_language, returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.prideren.app.activities.misc;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.prideren.app.R;
import com.prideren.app.widgets.CheckableLanguageCard;

import base.BaseActivity;

public class RegionalLanguagePickerActivity extends BaseActivity {

    /**
     * This is the key saved on Proceed. It starts as hindi to match the card checked in onCreate,
     * so pressing Proceed without tapping a card saves hindi.
     */
    String selectedLanguage = "hindi";

    CheckableLanguageCard hindiCard, tamilCard;

    @Override
    public void setListeners() {
        super.setListeners();

        findViewById(R.id.proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("regional_language", selectedLanguage);
                // apply writes to disk asynchronously, so finish does not wait for the write; the
                // in-memory preferences already hold the new value.
                editor.apply();

                // Only Proceed sets RESULT_OK; leaving with Back returns the default canceled
                // result and saves nothing.
                setResult(RESULT_OK);
                finish();
            }
        });

        hindiCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hindiCard.setSelectedState(true);
                tamilCard.setSelectedState(false);
                selectedLanguage = "hindi";
            }
        });

        tamilCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tamilCard.setSelectedState(true);
                hindiCard.setSelectedState(false);
                selectedLanguage = "tamil";
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pick_language);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // The cards must be bound before setListeners, which attaches click handlers to them.
        hindiCard = findViewById(R.id.hindi);
        tamilCard = findViewById(R.id.tamil);

        hindiCard.setSelectedState(true);
        tamilCard.setSelectedState(false);

        selectedLanguage = "hindi";

        setListeners();
    }
}
