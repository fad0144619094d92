/*
 * Gathers a divider and three icon drawables as int constants, so callers can name them here
 * instead of through R.drawable.
 */
package fi.pridavia.appconfig;

/**
 * Each field copies the R.drawable value of the same name.
 */
public final class DrawableResources
{
	public static final int divider = R.drawable.divider;
	public static final int ic_stat_notif = R.drawable.ic_stat_notif;
	public static final int ic_brightness = R.drawable.ic_brightness;
	public static final int ic_brightness_auto = R.drawable.ic_brightness_auto;
}
