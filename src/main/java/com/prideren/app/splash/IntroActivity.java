/*
 * Shows the one-time intro screen with a styled title and a proceed button. Pressing proceed
 * records `intro_visited` in the "Preferences" file, which `SplashActivity` checks before deciding
 * whether to show this screen, then opens `SplashActivity` and closes itself.
 */
package com.prideren.app.splash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.prideren.app.R;
import com.prideren.app.widgets.TitleView;

import base.BaseActivity;

public class IntroActivity extends BaseActivity
{
	@Override
	public void setupProceedButton()
	{
		super.setupProceedButton();
		findViewById(R.id.proceed).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// `apply` updates the in-memory preferences at once, so the `SplashActivity`
				// started next already sees the flag as true.
				SharedPreferences.Editor editor = getSharedPreferences("Preferences", MODE_PRIVATE).edit();
				editor.putBoolean("intro_visited", true);
				editor.apply();
				
				
				startActivity(new Intent(getContextForIntent(), SplashActivity.class));
				// Finishing removes the intro from the back stack, so pressing back from later
				// screens does not return here.
				finish();
			}
		});
	}
	
	@Override
	public void setupTitle()
	{
		super.setupTitle();
		// The font file is loaded from assets every time the title is set up.
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Logo-Bold.ttf");
		((TitleView) findViewById(R.id.title)).setTypeface(face);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_intro);
		// These run after `setContentView` because they look up views in that layout.
		setupTitle();
		initViews();
		setupProceedButton();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// The flag only exists from Android M onward; it switches the status bar icons to a
			// dark color.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}
}
