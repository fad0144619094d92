package fi.pridavia.appconfig;

/**
 * Layout ids fixed in the static block, so they are not compile-time constants.
 */
public final class LayoutResources
{
	public static final int list_activity;
	public static final int list_fragment;
	public static final int settings_fragment;

	static
	{
		list_activity = 2131623936;
		list_fragment = 2131623938;
		settings_fragment = 2131623939;
	}
}
