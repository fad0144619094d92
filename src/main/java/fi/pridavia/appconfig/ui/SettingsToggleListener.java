/*
 * Handles the settings toggles by view id. Each branch stores the new state in the owner's
 * settings, then shows or hides the controls that depend on it. Afterwards the owner is told that
 * a setting changed. The brightness branches also refresh the preview.
 */
package fi.pridavia.appconfig.ui;

import android.widget.CompoundButton;
import android.widget.ViewSwitcher;
import fi.pridavia.appconfig.IdResources;

class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {

	final SettingsFragment owner;

	SettingsToggleListener(SettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
	        boolean isChecked) {
		final int id = buttonView.getId();
		if (id == IdResources.brightness_toggle) {
			owner.settings.setBrightnessEnabled(isChecked);
			// The automatic brightness toggle appears only when the device has a light sensor and
			// brightness is enabled.
			owner.setViewVisible(IdResources.brightness_auto_toggle, owner.hasLightSensor
					&& isChecked, false);
			owner.setViewVisible(IdResources.brightness_layout, isChecked, true);
			owner.onSettingChanged();
			owner.updatePreview();
			// Returns early because onSettingChanged has just been called, and falling through
			// would call it a second time.
			return;
		}
		else if (id == IdResources.orientation_toggle) {
			owner.settings.setOrientationEnabled(isChecked);
			owner.setViewVisible(IdResources.orientation_spinner, isChecked, true);
		}
		else if (id == IdResources.timeout_toggle) {
			owner.settings.setTimeoutEnabled(isChecked);
			owner.setViewVisible(IdResources.timeout_group, isChecked, false);
			owner.setViewVisible(IdResources.timeout_layout, isChecked, true);
		}
		else if (id == IdResources.volume_toggle) {
			owner.settings.setVolumeEnabled(isChecked);
			owner.setViewVisible(IdResources.volume_slider, isChecked, true);
		}
		else if (id == IdResources.data_toggle) {
			owner.settings.setDataEnabled(isChecked);
			owner.setViewVisible(IdResources.data_group, isChecked, true);
		}
		else if (id == IdResources.wifi_toggle) {
			owner.settings.setWifiEnabled(isChecked);
			owner.setViewVisible(IdResources.wifi_group, isChecked, true);
		}
		else if (id == IdResources.bluetooth_toggle) {
			owner.settings.setBluetoothEnabled(isChecked);
			owner.setViewVisible(IdResources.bluetooth_group, isChecked, true);
		}
		else if (id == IdResources.locale_toggle) {
			owner.settings.setLocaleEnabled(isChecked);
			owner.setViewVisible(IdResources.locale_spinner, isChecked, false);
			owner.setViewVisible(IdResources.locale_alt_check, isChecked, true);
		}
		else if (id == IdResources.brightness_auto_toggle) {
			owner.settings.setBrightnessAutoEnabled(isChecked);
			ViewSwitcher switcher = (ViewSwitcher) owner.getView().findViewById(
			        IdResources.brightness_switcher);
			// Child 1 of the switcher is shown when automatic brightness is on, and child 0
			// otherwise.
			switcher.setDisplayedChild(isChecked ? 1 : 0);
			owner.updatePreview();
		}
		else if (id == IdResources.locale_alt_check)
			owner.settings.setLocaleAlt(isChecked);
		else if (id == IdResources.location_toggle) {
			owner.settings.setLocationEnabled(isChecked);
			owner.setViewVisible(IdResources.location_spinner, isChecked, true);
		}
		// Every branch except the brightness one reaches this call, as do ids that match no
		// branch, so the owner hears of each change once.
		owner.onSettingChanged();
	}

}
