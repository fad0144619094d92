/*
 * Holds the settings fragment's layout id as an int constant.
 */
package fi.pridavia.appconfig;

/**
 * Fragment layouts. Each field copies the R.layout value of the same name.
 */
public final class ViewResources
{
	public static final int settings_fragment = R.layout.settings_fragment;
}
