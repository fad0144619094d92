/*
 * Shows and edits the stored per-app overrides for one package, whose name travels in the argument
 * bundle built by newInstance. onCreate probes device features and permissions once. Each onResume
 * reloads the settings, hides rows the device can't support (forcing their enabled flags off),
 * fills the widgets, attaches the shared listeners and only then sets ready. The listener classes
 * write into the package-visible settings field and call onSettingChanged, which marks the
 * settings dirty and tells the host activity when the app's override state flips. onPause stops
 * any brightness preview, unbinds the service connector and saves if anything changed.
 */
package fi.pridavia.appconfig.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import fi.pridavia.androidhelpers.Slider;
import fi.pridavia.appconfig.AnimResources;
import fi.pridavia.appconfig.AppConfigApplication;
import fi.pridavia.appconfig.IdResources;
import fi.pridavia.appconfig.IntegerResources;
import fi.pridavia.appconfig.LayoutResources;
import fi.pridavia.appconfig.StringResources;
import fi.pridavia.appconfig.ViewResources;
import fi.pridavia.appconfig.applist.AppEntry;
import fi.pridavia.appconfig.applist.AppSettings;
import fi.pridavia.appconfig.applist.AppSettingsStore;
import fi.pridavia.appconfig.applist.ConfigMode;
import fi.pridavia.appconfig.service.BackgroundService;
import fi.pridavia.appconfig.service.ServiceConnector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsFragment extends Fragment {
	/**
	 * The host activity, cast in onAttach and cleared in onDetach; it is told when the app gains
	 * its first override or loses its last.
	 */
	private AppSettingsModeListener modeListener;

	/**
	 * Bound in onResume and unbound in onPause; carries the live brightness preview and its stop
	 * command.
	 */
	private final ServiceConnector previewController = new ServiceConnector();

	private final AdapterView.OnItemSelectedListener spinnerListener = new SpinnerSelectionListener(this);

	private final RadioGroup.OnCheckedChangeListener radioListener = new RadioSelectionListener(this);

	private final SeekBarFocusListener sliderListener = new SliderHandler(this);

	private final TextInputListener timeoutWatcher = new TimeoutFieldWatcher(this);

	private final CompoundButton.OnCheckedChangeListener checkedListener = new SettingsToggleListener(this);

	private AppEntry appEntry;

	/**
	 * Replaced on every onResume by a fresh load from the store; the listener classes in this
	 * package write to it directly.
	 */
	AppSettings settings;
	boolean hasLightSensor;

	private boolean hasWifi, hasBluetooth, hasTelephony;
	/**
	 * Stays null when the permission is missing, there is no LocationManager, or only the off
	 * entry is left; null hides the whole location row.
	 */
	private List locationOptions;
	private boolean canChangeConfiguration;

	/**
	 * Set by the first startPreview and cleared by stopPreview, so each on or off toast shows once
	 * per transition.
	 */
	private boolean previewActive;

	/**
	 * Highest index of the music stream; the volume is kept as a fraction and multiplied by this
	 * for display and slider steps.
	 */
	int maxVolume;

	private Toast toast;
	private boolean settingsChanged;
	/**
	 * False while onResume fills the widgets, so the listener calls that setup triggers neither
	 * mark the settings changed nor start a preview.
	 */
	private boolean ready;

	/**
	 * The package name is stored under the key that every lifecycle method reads back with
	 * getArguments().
	 */
	public static final SettingsFragment newInstance(String appPackage) {
		SettingsFragment f = new SettingsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("app package name", appPackage);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			modeListener = (AppSettingsModeListener) activity;
		} catch (ClassCastException cce) {
			// Rethrown with a message naming the interface the host activity must implement.
			throw new ClassCastException(
					activity.toString()
							+ " must implement " + AppSettingsModeListener.class.getName());
		}
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Activity activity = getActivity();
		try {
			appEntry = new AppEntry(getArguments().getString("app package name"), false);
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed has no settings to show: the fragment takes itself out
			// before it resumes.
			e.printStackTrace();
			getFragmentManager().beginTransaction().remove(this).commit();
		}

		final PackageManager pm = activity.getPackageManager();

		hasLightSensor = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT);
		hasBluetooth = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
		hasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		hasWifi = pm.hasSystemFeature(PackageManager.FEATURE_WIFI);

		// Location choices are offered only when WRITE_SECURE_SETTINGS is granted.
		if (pm.checkPermission(Manifest.permission.WRITE_SECURE_SETTINGS, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			final LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			if (lm != null) {
				locationOptions = new ArrayList();
				locationOptions.add(new ChoiceItem(this, 0, StringResources.off));
				final List<String> providers = lm.getAllProviders();
				if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
					locationOptions.add(new ChoiceItem(this, 2, StringResources.networks));
				}
				if (providers.contains(LocationManager.GPS_PROVIDER)) {
					locationOptions.add(new ChoiceItem(this, 1, StringResources.gps));
				}
				// Size 3 means both the network and GPS providers were found next to off, so a
				// combined entry with value 3 is added; the list then reads off, networks, gps,
				// gps_nets.
				if (locationOptions.size() == 3) {
					locationOptions.add(new ChoiceItem(this, 3, StringResources.gps_nets));
				}
				// Only the off entry is left when neither provider exists, and there is nothing to
				// switch.
				if (locationOptions.size() == 1) {
					locationOptions = null;
				}
			}
		}

		canChangeConfiguration = pm.checkPermission(Manifest.permission.CHANGE_CONFIGURATION, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
		final AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(LayoutResources.settings_fragment, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ViewResources.settings_fragment, container, false);
	}

	@Override
	public void onDetach() {
		modeListener = null;
		super.onDetach();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;

		int id = item.getItemId();

		if (id == IdResources.clear_settings) {
			clearSettings();
		} else if (id == IdResources.launch_app) {
			getActivity().startActivity(appEntry.getLaunchIntent());
		} else {
			retValue = super.onOptionsItemSelected(item);
		}

		return retValue;
	}

	@Override
	public void onPause() {
		stopPreview();
		previewController.unbind(getActivity());
		// The preview is stopped before unbinding so its stop command still reaches the service;
		// stopPreview may already save, and saveSettings does nothing once settingsChanged is
		// false.
		saveSettings();
		super.onPause();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		MenuItem item = menu.findItem(IdResources.launch_app);

		// With no launch intent the item is hidden; otherwise it is titled with the app's label,
		// but only while the fragment is added, since getResources needs an attached activity.
		if (appEntry.getLaunchIntent() == null) {
			item.setVisible(false);
		} else {
			try {
				if (isAdded()) {
					String appName = AppEntry.loadLabel(getArguments().getString("app package name"));

					item.setTitle(String.format(getResources().getString(StringResources.open), appName));
				}
			} catch (Resources.NotFoundException nfe) {
				nfe.printStackTrace();
			} catch (PackageManager.NameNotFoundException nfe) {
				nfe.printStackTrace();
			}
		}

		super.onPrepareOptionsMenu(menu);
	}

	@SuppressLint({"InlinedApi", "ShowToast"})
	@Override
	public void onResume() {
		super.onResume();
		// Both flags are reset because settings are reloaded here and any earlier preview was
		// stopped in onPause.
		ready = false;
		previewActive = false;

		settings = AppSettingsStore.loadSettings(getArguments().getString("app package name"));

		// Without a light sensor auto brightness can't apply, so it is turned off before the
		// toggle is filled.
		if (!hasLightSensor) {
			settings.setBrightnessAutoEnabled(false);
		}

		setViewVisible(IdResources.brightness_layout, true, true);
		setupSlider(IdResources.brightness_auto_slider, settings.getBrightnessAuto());
		setupSlider(IdResources.brightness_slider, settings.getBrightness());
		setCheckedToggle(IdResources.brightness_auto_toggle, settings.isBrightnessAutoEnabled());
		setCheckedToggle(IdResources.brightness_toggle, settings.isBrightnessEnabled());

		// Each hardware row follows one pattern: if the feature exists the stored value fills the
		// radio group and toggle, otherwise the override is forced off and its toggle, group and
		// divider are hidden.
		if (hasTelephony) {
			setupRadioGroup(IdResources.data_group, (settings.isData() ? IdResources.data_on : IdResources.data_off));
			setCheckedToggle(IdResources.data_toggle, settings.isDataEnabled());
		} else {
			settings.setDataEnabled(false);
			hideViews(IdResources.data_toggle, IdResources.data_group, IdResources.data_div);
		}
		if (hasWifi) {
			setupRadioGroup(IdResources.wifi_group, (settings.isWifi() ? IdResources.wifi_on : IdResources.wifi_off));
			setCheckedToggle(IdResources.wifi_toggle, settings.isWifiEnabled());
		} else {
			settings.setWifiEnabled(false);
			hideViews(IdResources.wifi_toggle, IdResources.wifi_group, IdResources.wifi_div);
		}
		if (hasBluetooth) {
			setupRadioGroup(IdResources.bluetooth_group, (settings.isBluetooth() ? IdResources.bluetooth_on : IdResources.bluetooth_off));
			setCheckedToggle(IdResources.bluetooth_toggle, settings.isBluetoothEnabled());
		} else {
			settings.setBluetoothEnabled(false);
			hideViews(IdResources.bluetooth_toggle, IdResources.bluetooth_group, IdResources.bluetooth_div);
		}
		if (canChangeConfiguration) {
			((CheckBox) getView().findViewById(IdResources.locale_alt_check)).setText(getResources().getString(StringResources.locale_alt, appEntry.label));
			setupLocaleSpinner();
			setCheckedToggle(IdResources.locale_alt_check, settings.isLocaleAlt());
			setCheckedToggle(IdResources.locale_toggle, settings.isLocaleEnabled());
		} else {
			settings.setLocaleEnabled(false);
			hideViews(IdResources.locale_toggle, IdResources.locale_spinner, IdResources.locale_alt_check, IdResources.locale_div);
		}
		if (locationOptions != null) {
			setupLocationSpinner();
			setCheckedToggle(IdResources.location_toggle, settings.isLocationEnabled());
		} else {
			settings.setLocationEnabled(false);
			hideViews(IdResources.location_toggle, IdResources.location_spinner, IdResources.location_div);
		}
		// Synced after the forced-off flags above, so onSettingChanged later compares against the
		// state the user actually sees.
		appEntry.enabled = settings.hasAnyOverride();
		setupOrientationSpinner();
		setCheckedToggle(IdResources.orientation_toggle, settings.isOrientationEnabled());
		setTimeoutField(IdResources.timeout_minutes, settings.getTimeoutParts().first);
		setTimeoutField(IdResources.timeout_seconds, settings.getTimeoutParts().second);
		setupRadioGroup(IdResources.timeout_group, (settings.isTimeoutNever() ? IdResources.timeout_never : IdResources.timeout_manual));
		setCheckedToggle(IdResources.timeout_toggle, settings.isTimeoutEnabled());
		// Steps first: a value set at the layout's 100 steps would be cut to the new maximum.
		((Slider) getView().findViewById(IdResources.volume_slider)).setSteps(maxVolume);
		setupSlider(IdResources.volume_slider, settings.getVolume());
		setCheckedToggle(IdResources.volume_toggle, settings.isVolumeEnabled());

		previewController.bind(getActivity());

		ready = true;
		// One toast is created with no text and reused; start and stopPreview only change its
		// text, and updatePreview can't reach them before ready is set just above.
		toast = Toast.makeText(getActivity(), null, Toast.LENGTH_SHORT);
	}

	/**
	 * Deletes the stored settings, restarts the background service for this app itself or the
	 * defaults entry, tells the activity the overrides are gone if they were on, and swaps in a
	 * fresh fragment whose onResume reloads the now-empty settings.
	 */
	private void clearSettings() {

		AppSettingsStore.deleteSettings(getArguments().getString("app package name"));

		if (appEntry.packageName.equals(AppConfigApplication.getInstance().getPackageName())
				|| appEntry.type == ConfigMode.DEFAULTS) {
			BackgroundService.restartIfRunning();
		}

		if (appEntry.enabled) {
			modeListener.onAppSettingsModeChanged(appEntry.packageName, false);
		}

		// Cleared so this fragment's onPause doesn't save the old values back over the deletion.
		settingsChanged = false;
		FragmentManager fm = getActivity().getSupportFragmentManager();

		SettingsFragment fragment = newInstance(appEntry.packageName);

		fm.beginTransaction().setCustomAnimations(AnimResources.slide_in_left, AnimResources.fade_out)
				.replace(IdResources.settings_container, fragment)
				.commit();
	}

	/**
	 * Uses GONE, so hidden rows take no space and animateView skips them.
	 */
	private void hideViews(int... ids) {
		View v = getView();
		for (int id : ids) {
			v.findViewById(id).setVisibility(View.GONE);
		}
	}

	/**
	 * The listener is attached after setChecked and then called by hand, so whatever it does for a
	 * state also happens for the loaded value even when setChecked fires no change.
	 */
	private void setCheckedToggle(int id, boolean toggle) {
		CompoundButton cb = (CompoundButton) getView().findViewById(id);
		cb.setChecked(toggle);
		cb.setOnCheckedChangeListener(checkedListener);
		checkedListener.onCheckedChanged(cb, toggle);
	}

	/**
	 * The watcher is detached while the text is set and the filter installed afterwards, so the
	 * formatted value neither counts as an edit nor passes the input filter; e.g. 5 becomes "05".
	 */
	private void setTimeoutField(int id, int text) {
		EditText et = (EditText) getView().findViewById(id);
		et.removeTextChangedListener(timeoutWatcher);
		et.setText(String.format("%02d", text));
		et.setFilters(new InputFilter[]{timeoutWatcher});
		et.setOnFocusChangeListener(timeoutWatcher);
		et.addTextChangedListener(timeoutWatcher);
	}

	private void setupLocaleSpinner() {
		final Spinner spinner = (Spinner) getView().findViewById(IdResources.locale_spinner);

		String[] locales = Resources.getSystem().getAssets().getLocales();
		List<LocaleItem> items = new ArrayList<LocaleItem>();

		Map<String, List<String>> languages = new HashMap<String, List<String>>();
		LocaleItem locale;

		// System asset locales are grouped by language code, each with the list of country codes
		// seen for it.
		for (String localeString : locales) {
			locale = LocaleItem.parse(localeString);
			if (locale != null) {
				List countries = languages.get(locale.languageCode);
				if (countries == null) {
					countries = new ArrayList<String>();
					languages.put(locale.languageCode, countries);
				}
				countries.add(locale.countryCode);
			}
		}

		for (Map.Entry<String, List<String>> language : languages.entrySet()) {
			List<String> countries = language.getValue();

			// With exactly two entries and one of them bare, the index 1 - indexOf("") drops the
			// other one; ["", "US"] removes index 1 and ["US", ""] removes index 0, both leaving
			// [""]. In every other case the bare entry is removed, e.g. ["", "US", "GB"] becomes
			// ["US", "GB"].
			if (countries.size() == 2) {
				if (countries.contains("")) {
					countries.remove(1 - countries.indexOf(""));
				}
			} else {
				countries.remove("");
			}

			for (String country : countries) {
				items.add(LocaleItem.create(language.getKey(), country));
			}
		}

		Collections.sort(items);

		final ArrayAdapter<LocaleItem> spinnerArrayAdapter = new ArrayAdapter<LocaleItem>(getActivity(), android.R.layout.simple_spinner_item, items);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);

		LocaleItem item = LocaleItem.parse(settings.getLocale());
		// The search runs from the end and stops at -1 when the stored locale is not in the list.
		int selectedIndex = items.size() - 1;
		while (selectedIndex >= 0 && !items.get(selectedIndex).equals(item)) {
			selectedIndex--;
		}

		spinner.setSelection(selectedIndex);
		spinner.setOnItemSelectedListener(spinnerListener);
	}

	private void setupLocationSpinner() {
		final Spinner spinner = (Spinner) getView().findViewById(IdResources.location_spinner);

		final ArrayAdapter<ChoiceItem> spinnerArrayAdapter = new ArrayAdapter<ChoiceItem>(getActivity(), android.R.layout.simple_spinner_item, locationOptions);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);

		// Matching is by stored value, not position, because which options exist depends on the
		// device's providers; with no match setSelection is not called.
		for (int index = 0; index < locationOptions.size(); index++) {
			if (((ChoiceItem) locationOptions.get(index)).getValue() == settings.getLocation()) {
				spinner.setSelection(index);
				break;
			}
		}

		spinner.setOnItemSelectedListener(spinnerListener);
	}

	private void setupOrientationSpinner() {
		final Spinner spinner = (Spinner) getView().findViewById(IdResources.orientation_spinner);
		// Below API 9 a different orientation array resource is used.
		final ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(getActivity(),
				AppConfigApplication.sdkVersion < Build.VERSION_CODES.GINGERBREAD
						? IntegerResources.orientations_pre_api_9
						: IntegerResources.orientations, android.R.layout.simple_spinner_item);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);
		spinner.setSelection(settings.getOrientationIndex());
		spinner.setOnItemSelectedListener(spinnerListener);
	}

	private void setupRadioGroup(int groupId, int itemId) {
		View v = getView();
		RadioGroup rg = (RadioGroup) v.findViewById(groupId);
		rg.setOnCheckedChangeListener(radioListener);
		((RadioButton) v.findViewById(itemId)).setChecked(true);
	}

	/**
	 * The same handler receives both progress and focus events.
	 */
	private Slider setupSlider(int sliderId, float value) {
		Slider slider = ((Slider) getView().findViewById(sliderId));
		slider.setValue(value);
		slider.setOnSeekBarChangeListener(sliderListener);
		slider.setOnFocusChangeListener(sliderListener);
		return slider;
	}

	private void stopPreview() {
		// Settings for this app itself or the defaults entry are saved, and the service restarted,
		// whenever the preview stops, not only on pause.
		if (appEntry.packageName.equals(AppConfigApplication.getInstance().getPackageName())
				|| appEntry.type == ConfigMode.DEFAULTS) {
			saveSettings();
		}
		if (previewActive) {
			previewController.sendStop();
			previewActive = false;
			toast.setText(StringResources.live_preview_off);
			toast.show();
		}
	}

	/**
	 * The brightness command is sent on every call, while the toast shows only when the preview
	 * turns on.
	 */
	private void startPreview() {
		if (!previewActive) {
			previewActive = true;
			toast.setText(StringResources.live_preview_on);
			toast.show();
		}
		previewController.sendBrightness(settings.isBrightnessAutoEnabled(), settings.getCurrentBrightness());
	}

	private void saveSettings() {
		if (settingsChanged) {
			AppSettingsStore.saveSettings(getArguments().getString("app package name"), settings);
			settingsChanged = false;
			if (appEntry.packageName.equals(AppConfigApplication.getInstance().getPackageName())
					|| appEntry.type == ConfigMode.DEFAULTS) {
				BackgroundService.restartIfRunning();
			}
		}
	}

	/**
	 * Scrolling waits 300 ms and is skipped for gone views and during setup, so filling the
	 * widgets in onResume scrolls nothing.
	 */
	final void animateView(final View v) {
		if (v.getVisibility() != View.GONE && ready) {
			final Handler hand = new Handler();
			hand.postDelayed(new ScrollToViewRunnable(this, v), 300);
		}
	}

	/**
	 * Ignored until ready; the activity is called only when hasAnyOverride differs from the last
	 * reported state, not on every edit.
	 */
	final void onSettingChanged() {
		if (ready) {
			settingsChanged = true;
			if (appEntry.enabled != settings.hasAnyOverride()) {
				appEntry.enabled = settings.hasAnyOverride();
				modeListener.onAppSettingsModeChanged(appEntry.packageName, appEntry.enabled);
			}
		}
	}

	void setViewVisible(int id, boolean visible, boolean animate) {
		View v = getView().findViewById(id);
		v.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (animate) {
			animateView(v);
		}
	}

	/**
	 * Brightness changes preview only while the brightness override is on; turning it off stops
	 * the preview.
	 */
	final void updatePreview() {
		if (ready) {
			if (settings.isBrightnessEnabled()) {
				startPreview();
			} else {
				stopPreview();
			}
		}
	}
}
