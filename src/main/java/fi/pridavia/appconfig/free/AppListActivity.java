/*
 * Adds ad loading and companion-package handling to the shared app list screen. On each resume it
 * scans running services. If the companion package's BackgroundService is running, it switches the
 * options menu from "get" to "open", stops the background service, and shows a notice once. That
 * one-time flag survives recreation through the saved instance state.
 */
package fi.pridavia.appconfig.free;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import fi.pridavia.appconfig.AppConfigApplication;
import fi.pridavia.appconfig.service.BackgroundService;

public class AppListActivity extends fi.pridavia.appconfig.ui.AppListActivity {
    /**
     * Saved in onSaveInstanceState and restored in onCreate, so rotation does not show the dialog
     * again.
     */
    private boolean alertShown;
    /**
     * Set in onResume; nothing here sets it back to false while this instance lives.
     */
    private boolean fullVersionActive;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (savedInstanceState != null) {
        	alertShown = savedInstanceState.getBoolean("alert shown");
        }
        
        this.adView = (AdView)findViewById(R.id.ad_view);
        
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.list_activity_free, menu);
        
        // When active, the base class menu items are left out.
        return fullVersionActive ? true : super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean retVal = false;
    	
    	int id = item.getItemId();
        if (id == R.id.get_full_version) {
        	openFullVersionStore();
        	retVal = true;
        } else if (id == R.id.open_full_version) {
        	// Opens the companion package through its launcher intent.
        	Intent intent = getPackageManager().getLaunchIntentForPackage(getResources().getString(R.string.full_version_package));
        	startActivity(intent);
        	
        	retVal = true;
        } else {
        	retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Shows exactly one of the two items, based on fullVersionActive.
    	menu.findItem(R.id.get_full_version).setVisible(!fullVersionActive);
    	menu.findItem(R.id.open_full_version).setVisible(fullVersionActive);
    	
    	return fullVersionActive ? true : super.onPrepareOptionsMenu(menu);
    }
    
    @Override
	protected void onDestroy() {
		// Null-checked here, unlike onPause and onResume.
		if (adView != null) {
			adView.destroy();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		adView.resume();
		
		// Runs on every resume, so the stop call and menu rebuild repeat each time the check
		// passes.
		if (updateMenuItems()) {
			fullVersionActive = true;
			BackgroundService.stop();
			// Rebuilding the menu makes onPrepareOptionsMenu swap the two items.
			supportInvalidateOptionsMenu();
			
			// Shown once per activity lifetime, including recreations.
			if (!alertShown) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.full_version_running_msg).setTitle(R.string.full_version_running_title);
				AlertDialog dialog = builder.create();
				
				dialog.show();
				
				alertShown = true;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBoolean("alert shown", alertShown);
	}

	// Checks whether the full version's background service is running.
	private boolean updateMenuItems() {
		boolean retVal = false;
		ActivityManager manager = (ActivityManager)AppConfigApplication.getInstance().getSystemService(ACTIVITY_SERVICE);
		
		// Integer.MAX_VALUE lists every running service. A match needs the same class name, the
		// companion package, the started flag and a non-zero pid.
		for (ActivityManager.RunningServiceInfo si : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (BackgroundService.class.getName().equals(si.service.getClassName())) {
				if (getResources().getString(R.string.full_version_package).equals(si.service.getPackageName())
						&& si.started && si.pid != 0) {
					retVal =  true;
					break;
				}
			}
		}
		
		return retVal;
	}
	
	private void openFullVersionStore() {
		String packageName = getResources().getString(R.string.full_version_package);
		
		try {
			// Tries the store app URI first and falls back to the store web page when no activity
			// handles it.
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anf) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	public static class StopServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Other actions are ignored.
			if (intent.getAction().equals("fi.pridavia.appconfig.free.STOP_SERVICE")) {
				BackgroundService.stop();
			}
		}
	}
}
