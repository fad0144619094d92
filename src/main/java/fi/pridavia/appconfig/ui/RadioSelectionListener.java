/*
 * Copies a radio-group choice into the fragment's shared settings and then reports the change to
 * the fragment. The group's id picks which setting is written. Every branch ends in
 * onSettingChanged, including a group this listener doesn't know.
 */
package fi.pridavia.appconfig.ui;

import android.view.View;
import android.widget.RadioGroup;

import fi.pridavia.appconfig.IdResources;

class RadioSelectionListener implements RadioGroup.OnCheckedChangeListener {
	final SettingsFragment settingsFragment;

	RadioSelectionListener(SettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		final View v = settingsFragment.getView();
		final int groupId = group.getId();
		if (groupId == IdResources.data_group) {
			settingsFragment.settings.setData(checkedId == IdResources.data_on);
		} else if (groupId == IdResources.wifi_group) {
			settingsFragment.settings.setWifi(checkedId == IdResources.wifi_on);
		} else if (groupId == IdResources.bluetooth_group) {
			settingsFragment.settings.setBluetooth(checkedId == IdResources.bluetooth_on);
		} else if (groupId == IdResources.timeout_group) {
			// Choosing never disables the minute and second fields, so they can't be edited while
			// no timeout applies; choosing manual turns them back on.
			final boolean neverTimeout = checkedId == IdResources.timeout_never;
			settingsFragment.settings.setTimeoutNever(neverTimeout);
			final int[] viewIds = new int[]{
					IdResources.timeout_minutes,
					IdResources.timeout_seconds,
			};

			for (int i = 0; i < viewIds.length; i++) {
				final View view = v.findViewById(viewIds[i]);
				view.setEnabled(!neverTimeout);
				view.setFocusable(!neverTimeout);
				view.setFocusableInTouchMode(!neverTimeout);
			}
		}
		settingsFragment.onSettingChanged();
	}
}
