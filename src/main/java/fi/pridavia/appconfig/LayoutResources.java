package fi.pridavia.appconfig;

/**
 * Menu ids fixed in the static block, so they are not compile-time constants. list_row and
 * notification_status_icons copy the R.layout value of the same name.
 */
public final class LayoutResources
{
	public static final int list_activity;
	public static final int list_fragment;
	public static final int settings_fragment;
	public static final int list_row = R.layout.list_row;
	public static final int notification_status_icons = R.layout.notification_status_icons;

	static
	{
		list_activity = 2131623936;
		list_fragment = 2131623938;
		settings_fragment = 2131623939;
	}
}
