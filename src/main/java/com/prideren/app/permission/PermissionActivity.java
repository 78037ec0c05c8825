/*
 * Runs a runtime permission request for `PermissionManager` and reports the result back by
 * broadcast. In `onCreate` it takes the permission and message arrays from saved state or from the
 * launching `Intent`. In `onStart` it asks the system only for permissions not yet granted. Either
 * the system's answer or a synthesized all-granted result is then broadcast to
 * `PermissionManager.Receiver`, and the activity finishes.
 */
package com.prideren.app.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionActivity extends AppCompatActivity
{
	String[] permissions;
	String[] rationalMessages;
	
	/**
	 * The broadcast is addressed to the `Receiver` class and uses the array keys that `Receiver`
	 * reads. An empty result array, which the system can deliver when the request is cancelled,
	 * sends nothing, so no listener callback fires.
	 */
	private void sendPermissionResult(String[] permissions, int[] grantResults)
	{
		if (grantResults.length > 0)
		{
			Intent intent = new Intent(this, PermissionManager.Receiver.class);
			intent.setAction("com.droidinfinity.permission." + "PERMISSION_RESULT_INTENT");
			
			intent.putExtra("__permissions__", permissions);
			intent.putExtra("__grant_results__", grantResults);
			sendBroadcast(intent);
		}
	}
	
	private void requestPermissions()
	{
		Map permissionMap = collectPermissionStatus(permissions, rationalMessages);
		List neededPermissions = (List)permissionMap.get("needed_permissions");
		if (neededPermissions != null && neededPermissions.size() > 0)
		{
			// Request code 100 must match the check in `onRequestPermissionsResult`, or the result
			// is ignored and the activity never finishes.
			ActivityCompat.requestPermissions(this, (String[])neededPermissions.toArray(new String[]{}), 100);
		}
		else
		{
			// No dialog is needed when everything is already held, so a grant is reported for
			// every requested permission; for example, three held permissions produce an array of
			// three `PERMISSION_GRANTED` values.
			int[] grantResults = new int[permissions.length];
			Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
			sendPermissionResult(permissions, grantResults);
			finish();
		}
	}
	
	private void restoreState(Bundle savedInstanceState)
	{
		// After recreation the arrays come from the saved state written in `onSaveInstanceState`,
		// which uses the same keys as the launch `Intent` extras.
		if (savedInstanceState != null)
		{
			permissions = savedInstanceState.getStringArray("__permissions__");
			rationalMessages = savedInstanceState.getStringArray("__rational_messages__");
		}
		else
		{
			Intent intent = getIntent();
			permissions = intent.getStringArrayExtra("__permissions__");
			rationalMessages = intent.getStringArrayExtra("__rational_messages__");
		}
	}
	
	/**
	 * Lists permissions not yet granted, along with those that should show a rationale. A
	 * per-permission message is copied only when the message array matches the permission array in
	 * length. A single message is appended once whether or not any rationale applies; for example,
	 * two permissions with one message give a one-item message list.
	 */
	private Map collectPermissionStatus(String[] permissions, String[] rationalMessages)
	{
		Map result = new HashMap();
		List neededPermissions = new ArrayList();
		List showRationalFor = new ArrayList();
		List rationalMessagesLs = new ArrayList();
		
		for (int i = 0; i < permissions.length; i++)
		{
			String perm = permissions[i];
			if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED)
			{
				neededPermissions.add(perm);
			}
			
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm))
			{
				showRationalFor.add(perm);
				if (rationalMessages != null && rationalMessages.length == permissions.length)
				{
					rationalMessagesLs.add(rationalMessages[i]);
				}
			}
		}
		
		if (rationalMessages != null && rationalMessages.length == 1)
		{
			rationalMessagesLs.add(rationalMessages[0]);
		}
		
		result.put("needed_permissions", neededPermissions);
		result.put("show_rational_for", showRationalFor);
		result.put("rational_messages", rationalMessagesLs);
		return result;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window receives no touch events, so touches are never handled by this activity.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		restoreState(savedInstanceState);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == 100)
		{
			// The system's arrays contain only the permissions actually requested, so already-held
			// permissions are not reported in this path.
			sendPermissionResult(permissions, grantResults);
			finish();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putStringArray("__permissions__", permissions);
		outState.putStringArray("__rational_messages__", rationalMessages);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// `restoreState` has run in `onCreate` by now, so `permissions` is set before it is
		// checked.
		requestPermissions();
	}
}
