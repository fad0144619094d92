package fi.pridavia.appconfig.ui;

interface AppSettingsModeListener {
	/**
	 * Called with the package name and whether its mode is manual.
	 */
	void onAppSettingsModeChanged(String packageName, boolean manual);
}
