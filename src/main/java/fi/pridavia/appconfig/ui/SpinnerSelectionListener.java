/*
 * Writes a spinner choice into the fragment's settings for the orientation, locale or location
 * spinner and then reports the change. Each branch returns early when the chosen item equals the
 * stored value, so the selection event fired when a spinner is set up does not mark the settings
 * changed.
 */
package fi.pridavia.appconfig.ui;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import fi.pridavia.appconfig.IdResources;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	final SettingsFragment settingsFragment;

	SpinnerSelectionListener(SettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		final int viewId = parent.getId();
		if (viewId == IdResources.orientation_spinner) {
			if (settingsFragment.settings.getOrientationIndex() == pos) {
				return;
			} else {
				settingsFragment.settings.setOrientationIndex(pos);
			}
		} else if (viewId == IdResources.locale_spinner) {
			LocaleItem item = (LocaleItem) parent.getItemAtPosition(pos);
			// The null check comes first because getLocaleParts is compared only when a locale is
			// stored.
			if (settingsFragment.settings.getLocale() == null
					|| !settingsFragment.settings.getLocaleParts().equals(Pair.create(item.languageCode, item.countryCode))) {
				settingsFragment.settings.setLocaleParts(item.languageCode, item.countryCode);
			} else {
				return;
			}
		} else if (viewId == IdResources.location_spinner) {
			// Location is compared by the item's value, not its position, because the option list
			// varies by device.
			final ChoiceItem item = (ChoiceItem) parent.getItemAtPosition(pos);
			if (item.getValue() == settingsFragment.settings.getLocation()) {
				return;
			} else {
				settingsFragment.settings.setLocation(item.getValue());
			}
		}
		settingsFragment.onSettingChanged();
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		// nop
	}
}
