/*
 * Callback through which AppListFragment reports the package of a tapped row to its host activity.
 */
package fi.pridavia.appconfig.ui;

public interface OnPackageSelectedListener {
	void onPackageSelected(String packageName);
}
