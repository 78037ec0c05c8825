/*
 * Builder-style entry point: `of` creates an instance, `setPermissions` and `setListener`
 * configure it, and `request` either reports everything granted below Android M or launches
 * `PermissionActivity`. The answer returns through a broadcast to `Receiver`, which calls the
 * listener. The listener is static, so it is shared across all instances and cleared after one
 * delivery; `setListener` must precede each `request`.
 */
package com.prideren.app.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionManager
{
	private String[] permissions;
	private String[] rationalMessages;
	private Context context;
	private static PermissionListener listener;
	
	private PermissionManager(Context context)
	{
		this.context = context;
	}
	
	public static PermissionManager of(Context context)
	{
		WeakReference wr = new WeakReference(context);
		return new PermissionManager((Context)wr.get());
	}
	
	public PermissionManager setPermissions(String... permissions)
	{
		// Empty varargs are rejected; never calling this leaves `permissions` null.
		if (permissions.length == 0)
			throw new IllegalArgumentException("The permissions to request are missing");
		this.permissions = permissions;
		return this;
	}
	
	public void request()
	{
		// Below Android M every permission is reported granted with no UI, which requires a
		// listener to be set first.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			listener.onPermissionsGranted(Arrays.asList(permissions));
			listener = null;
		}
		else
		{
			Intent intent = new Intent(context, PermissionActivity.class);
			intent.putExtra("__permissions__", permissions);
			intent.putExtra("__rational_messages__", rationalMessages);
			context.startActivity(intent);
		}
	}
	
	public PermissionManager setListener(PermissionListener listener)
	{
		// Static assignment replaces any listener set through another instance.
		PermissionManager.listener = listener;
		return this;
	}
	
	public interface PermissionListener
	{
		void onPermissionsGranted(List<String> grantedPermission);
		
		void onPermissionsDenied(List<String> deniedPermission);
	}
	
	public static class Receiver
			extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Broadcasts arriving after the listener was cleared, or before one was set, are
			// ignored.
			if (context != null && intent != null && listener != null)
			{
				String[] permissions = intent.getStringArrayExtra("__permissions__");
				int[] grantResults = intent.getIntArrayExtra("__grant_results__");
				
				List grantedPermission = new ArrayList();
				List deniedPermission = new ArrayList();
				// Assumes `grantResults` is at least as long as `permissions`, as
				// `PermissionActivity` sends them.
				for (int i = 0; i < permissions.length; i++)
				{
					
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
					{
						grantedPermission.add(permissions[i]);
					}
					else
					{
						deniedPermission.add(permissions[i]);
					}
				}
				
				// Denied permissions are reported before granted ones, and each callback fires
				// only for a non-empty list; for example, camera granted and location denied gives
				// `onPermissionsDenied([location])` and then `onPermissionsGranted([camera])`.
				if (deniedPermission.size() > 0)
				{
					listener.onPermissionsDenied(deniedPermission);
				}
				
				if (grantedPermission.size() > 0)
				{
					listener.onPermissionsGranted(grantedPermission);
				}
				// Cleared so that a later broadcast cannot reach a listener from an earlier
				// request.
				listener = null;
			}
		}
	}
}
