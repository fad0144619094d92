package fi.pridavia.appconfig.ui;

interface AppSettingsModeListener {
	/**
	 * Called with the package name and whether the app now has settings of its own.
	 */
	void onAppSettingsModeChanged(String packageName, boolean enabled);
}
