/*
 * Hosts the app list and, on wide layouts, a settings pane beside it. The layout decides the mode:
 * twoPane is true only when the settings container view exists. A tap on a package reaches
 * onPackageSelected, which either opens AppSettingsActivity or swaps a SettingsFragment into the
 * pane. Changes made in that pane come back through onAppSettingsModeChanged to update the list.
 * canGrant is set by PmGrantCheckTask and kept across recreation in the saved state. Together with
 * the background service state, it decides which menu items updateMenuItems shows.
 */
package fi.pridavia.appconfig.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import fi.pridavia.appconfig.ActivityLayoutResources;
import fi.pridavia.appconfig.AnimResources;
import fi.pridavia.appconfig.IdResources;
import fi.pridavia.appconfig.LayoutResources;
import fi.pridavia.appconfig.applist.AppEntry;
import fi.pridavia.appconfig.service.BackgroundService;

public class AppListActivity extends ActionBarActivity implements OnPackageSelectedListener, AppSettingsModeListener {
	/**
	 * Package-private so PmGrantCheckTask can set it; false until that task reports that pm
	 * supports granting.
	 */
	boolean canGrant;
	/**
	 * Null until onCreateOptionsMenu runs; updateMenuItems does nothing while it is null.
	 */
	private Menu menu = null;
	private boolean twoPane;

	@Override
	public void onAppSettingsModeChanged(String packageName, boolean enabled) {
		// Passes the change to the list fragment, which updates the matching entry's enabled flag
		// in place.
		AppListFragment listFragment = (AppListFragment) getSupportFragmentManager().findFragmentById(IdResources.list_fragment);
		listFragment.setPackageEnabled(packageName, enabled);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The grant check and the service start run only on first creation; on recreation canGrant
		// is read back instead of running the check again.
		if (savedInstanceState == null) {
			new PmGrantCheckTask(this).execute();

			if (!BackgroundService.isRunning())
				BackgroundService.start();
		} else {
			canGrant = savedInstanceState.getBoolean("canGrant");
		}

		setContentView(ActivityLayoutResources.list_activity);
		// The settings container exists only in the wide layout, so its presence alone decides
		// twoPane.
		twoPane = findViewById(IdResources.settings_container) != null;
		FragmentManager fragmentManager = getSupportFragmentManager();

		AppListFragment listFragment = (AppListFragment) fragmentManager.findFragmentById(IdResources.list_fragment);
		ListView listView = listFragment.getListView();

		// Single choice keeps the shown package highlighted next to the pane; in one-pane mode
		// rows stay unchecked because a separate activity opens.
		listView.setChoiceMode(twoPane ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);

		SettingsFragment fragment = (SettingsFragment) fragmentManager.findFragmentById(IdResources.settings_container);

		// A settings fragment may come back from the previous configuration. In two-pane mode its
		// container is shown and the action bar title and icon are restored from its package
		// argument. In one-pane mode the fragment has no container to live in, so it is removed.
		if (fragment != null) {
			if (twoPane) {
				View container = findViewById(IdResources.settings_container);
				container.setVisibility(View.VISIBLE);

				ActionBar actionBar = getSupportActionBar();
				String packageName = fragment.getArguments().getString("app package name");

				try {
					actionBar.setTitle(AppEntry.loadLabel(packageName));
					actionBar.setIcon(AppEntry.loadIcon(packageName));
				} catch (PackageManager.NameNotFoundException ex) {
					ex.printStackTrace();
				}
			} else {
				fragmentManager.beginTransaction().remove(fragment).commit();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(LayoutResources.list_activity, menu);
		// Kept for updateMenuItems, which is also called from onOptionsItemSelected outside the
		// menu callbacks.
		this.menu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onPackageSelected(String packageName) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		SettingsFragment fragment = (SettingsFragment) fragmentManager.findFragmentById(IdResources.settings_container);

		// In one-pane mode a leftover settings fragment is removed and the list check cleared,
		// then AppSettingsActivity opens with a slide animation.
		if (!twoPane) {
			if (fragment != null) {
				fragmentManager.beginTransaction().remove(fragment).commit();
				AppListFragment listFragment = (AppListFragment) fragmentManager.findFragmentById(IdResources.list_fragment);
				listFragment.getListView().clearChoices();
			}

			Intent intent = AppSettingsActivity.getIntent(this, packageName);
			startActivity(intent);
			overridePendingTransition(AnimResources.slide_in_left, AnimResources.slide_out_left);
		} else {
			// In two-pane mode, choosing the package already shown does nothing. Otherwise the
			// title and icon change, the new fragment slides in over the old one, and a
			// TransitionDrawable background cross-fades. The fade lasts 1.5 times the platform
			// long animation time; for example, 500 ms becomes 750 ms.
			if (fragment == null || !fragment.getArguments().getString("app package name").equals(packageName)) {
				ActionBar actionBar = getSupportActionBar();

				try {
					actionBar.setTitle(AppEntry.loadLabel(packageName));
					actionBar.setIcon(AppEntry.loadIcon(packageName));
				} catch (PackageManager.NameNotFoundException ex) {
					ex.printStackTrace();
				}

				fragment = SettingsFragment.newInstance(packageName);
				fragmentManager.beginTransaction().setCustomAnimations(AnimResources.slide_in_left, AnimResources.slide_out_right)
						.replace(IdResources.settings_container, fragment).commit();

				View container = findViewById(IdResources.settings_container);
				Drawable drawable = container.getBackground();

				if (drawable instanceof TransitionDrawable) {
					((TransitionDrawable) drawable).setCrossFadeEnabled(true);
					((TransitionDrawable) drawable).startTransition((int) (getResources().getInteger(android.R.integer.config_longAnimTime) * 1.5));
				}

				container.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int id = item.getItemId();

		if (id == IdResources.start_service) {
			BackgroundService.start();
			// updateMenuItems runs right away so the start and stop items follow what isRunning
			// now reports.
			updateMenuItems();
			result = true;
		} else if (id == IdResources.stop_service) {
			BackgroundService.stop();
			updateMenuItems();
			result = true;
		} else if (id == IdResources.request_permissions) {
			// The grant commands run in a background task so the UI thread is not blocked.
			new GrantPermissionsTask(this).execute();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		updateMenuItems();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreated activity need not run the pm check again.
		outState.putBoolean("canGrant", canGrant);
	}

	private void updateMenuItems() {
		if (menu != null) {
			// Exactly one of start and stop is visible at any time.
			boolean running = BackgroundService.isRunning();

			menu.findItem(IdResources.start_service).setVisible(!running);
			menu.findItem(IdResources.stop_service).setVisible(running);

			MenuItem item = menu.findItem(IdResources.request_permissions);
			PackageManager pm = getPackageManager();
			String packageName = getPackageName();

			// The request item shows only when pm supports granting, the app holds
			// ACCESS_SUPERUSER, and at least one of CHANGE_CONFIGURATION or WRITE_SECURE_SETTINGS
			// is still denied. Once both are granted, the item hides.
			if (canGrant &&
					pm.checkPermission("android.permission.ACCESS_SUPERUSER", packageName) == PackageManager.PERMISSION_GRANTED &&
					(pm.checkPermission("android.permission.CHANGE_CONFIGURATION", packageName) == PackageManager.PERMISSION_DENIED ||
							pm.checkPermission("android.permission.WRITE_SECURE_SETTINGS", packageName) == PackageManager.PERMISSION_DENIED))
				item.setVisible(true);
			else
				item.setVisible(false);
		}
	}
}
