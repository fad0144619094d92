/*
 * Pushes the overlay state shared in SystemSettingsController into the window manager. When the
 * brightness override, dimming, orientation and keep-screen-on are all at their neutral values,
 * the overlay view is removed if it is attached. Otherwise it is added, or has its layout
 * refreshed if it already has a parent.
 */
package fi.pridavia.appconfig.service;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import fi.pridavia.appconfig.AppConfigApplication;

class OverlayUpdater implements Runnable
{
	@Override
	public void run()
	{
		final WindowManager windowManager = (WindowManager) AppConfigApplication.getInstance().getSystemService(
				Context.WINDOW_SERVICE);
		// All four checks must be neutral for the overlay to be dropped; any one active setting
		// keeps it in the window.
		if ((SystemSettingsController.layoutParams.screenBrightness == LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
				&& (SystemSettingsController.brightness == 0f)
				&& (SystemSettingsController.layoutParams.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) &&
				((SystemSettingsController.layoutParams.flags & LayoutParams.FLAG_KEEP_SCREEN_ON) == 0))
		{
			if (SystemSettingsController.overlayView.getParent() != null)
				windowManager.removeView(SystemSettingsController.overlayView);
		}
		else if (SystemSettingsController.overlayView.getParent() != null)
			windowManager.updateViewLayout(SystemSettingsController.overlayView, SystemSettingsController.layoutParams);
		else
			windowManager.addView(SystemSettingsController.overlayView, SystemSettingsController.layoutParams);
	}
}
