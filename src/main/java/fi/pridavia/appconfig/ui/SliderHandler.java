/*
 * Handles the brightness, auto-brightness and volume sliders. A user drag writes the slider value
 * into the fragment's settings, refreshes the matching value label and reports the change;
 * brightness moves also drive the live preview. Focus changes reuse the touch start and stop
 * callbacks, so a focused slider shows and hides its label like a dragged one.
 */
package fi.pridavia.appconfig.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import fi.pridavia.androidhelpers.Slider;
import fi.pridavia.appconfig.IdResources;

class SliderHandler implements SeekBarFocusListener {
	final SettingsFragment settingsFragment;

	SliderHandler(SettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			onStartTrackingTouch((SeekBar) v);
		} else {
			onStopTrackingTouch((SeekBar) v);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user moves count, so the values set by setupSlider in onResume don't mark the
		// settings changed.
		if (fromUser) {
			final Slider seek = (Slider) seekBar;
			final int id = seek.getId();
			if (id == IdResources.brightness_slider
					|| id == IdResources.brightness_auto_slider) {
				settingsFragment.settings.setCurrentBrightness(seek.getValue());
				settingsFragment.updatePreview();

				final TextView tv = (TextView) settingsFragment.getView().findViewById(IdResources.brightness_value);
				// Brightness is shown as a signed percentage, truncated: 0.25 gives "+25", -0.1
				// gives "-10", and 0 gives "0" with no sign.
				final int intValue = (int) (settingsFragment.settings.getCurrentBrightness() * 100);
				tv.setText(intValue == 0 ? "0" : String.format("%+d", intValue));
			} else if (id == IdResources.volume_slider) {
				settingsFragment.settings.setVolume(seek.getValue());

				// The stored fraction is scaled to the stream's range and truncated: 0.5 with
				// maxVolume 15 shows 7.
				final int boundedValue = (int) (settingsFragment.settings.getVolume() * settingsFragment.maxVolume);
				((TextView) settingsFragment.getView().findViewById(IdResources.volume_value)).setText(""
						+ boundedValue);
			}
			settingsFragment.onSettingChanged();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		animateValueLabel(seekBar, android.R.anim.slide_in_left, View.VISIBLE);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		animateValueLabel(seekBar, android.R.anim.slide_out_right, View.INVISIBLE);
	}

	/**
	 * Every slider other than volume shares the brightness label, which is refreshed before it
	 * animates in or out.
	 */
	private void animateValueLabel(SeekBar seekBar, int animationId, int visibility) {
		final TextView tv;
		if (seekBar.getId() == IdResources.volume_slider) {
			tv = (TextView) settingsFragment.getView().findViewById(IdResources.volume_value);
			tv.setText("" + (int) (settingsFragment.settings.getVolume() * settingsFragment.maxVolume));
		} else {
			tv = (TextView) settingsFragment.getView().findViewById(IdResources.brightness_value);
			final int intValue = (int) (settingsFragment.settings.getCurrentBrightness() * 100);
			tv.setText(intValue == 0 ? "0" : String.format("%+d", intValue));
		}
		Animation a = AnimationUtils.loadAnimation(settingsFragment.getActivity(), animationId);
		tv.startAnimation(a);
		tv.setVisibility(visibility);
	}
}
