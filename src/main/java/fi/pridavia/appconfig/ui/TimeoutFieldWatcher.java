/*
 * Keeps the minute and second fields of the timeout in step with the settings. The input filter
 * rejects any edit that would not leave a number from 0 to 59 of at most two digits, the text
 * watcher stores the pair once both fields are non-empty and differ from the stored parts, and
 * losing focus pads a short entry to two digits.
 */
package fi.pridavia.appconfig.ui;

import android.text.Editable;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import fi.pridavia.appconfig.IdResources;

class TimeoutFieldWatcher implements TextInputListener {
	final SettingsFragment settingsFragment;

	TimeoutFieldWatcher(SettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		EditText minutes = (EditText) settingsFragment.getView().findViewById(IdResources.timeout_minutes);
		EditText seconds = (EditText) settingsFragment.getView().findViewById(IdResources.timeout_seconds);

		// While either field is empty nothing is stored, so the timeout keeps its last complete
		// pair.
		if (minutes.getText().length() > 0
				&& seconds.getText().length() > 0) {

			int minute = Integer.valueOf(minutes.getText().toString());
			int second = Integer.valueOf(seconds.getText().toString());

			if (minute != settingsFragment.settings.getTimeoutParts().first
					|| second != settingsFragment.settings.getTimeoutParts().second) {
				settingsFragment.settings.setTimeoutMinutesSeconds(minute, second);
				settingsFragment.onSettingChanged();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		//nop
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String retValue = null;

		String destStart = dest.toString().substring(0, dstart);
		String newStart = source.toString().substring(start, end);
		String destEnd = dest.toString().substring(dend);

		String combined = new StringBuilder(destStart).append(newStart).append(destEnd).toString();
		int length = combined.length();

		// Returning null keeps the edit and "" drops it. An empty result is kept; "5" followed by
		// "9" gives "59" and is kept; "59" followed by "7" is three characters and is dropped; "6"
		// typed before "5" gives 65 and is dropped; a non-digit fails to parse and is dropped.
		if (length == 0) {
			retValue = null;
		} else { 
			try {
				int value = Integer.parseInt(combined);
				if (value < 0 || value > 59 || length >= 3) {
					retValue = "";
				} else {
					retValue = null;
				}
			} catch (NumberFormatException nfe) {
				retValue = "";
			}
		}
		return retValue;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText et = (EditText) v;
		// A field left with fewer than two characters is padded: "7" becomes "07" and an empty
		// field becomes "00".
		if (!hasFocus && et.getText().length() < 2) {
			et.setText(String.format("%02d", et.getText().length() > 0
					? Integer.parseInt(et.getText().toString())
					: 0));
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//nop
	}
}
