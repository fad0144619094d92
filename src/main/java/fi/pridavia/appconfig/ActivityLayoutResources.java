/*
 * Gives other code the list and settings activity layout ids as plain int constants of this
 * package.
 */
package fi.pridavia.appconfig;

/**
 * Activity layouts. Each field copies the R.layout value of the same name.
 */
public final class ActivityLayoutResources
{
	public static final int list_activity = R.layout.list_activity;
	public static final int settings_activity = R.layout.settings_activity;
}
