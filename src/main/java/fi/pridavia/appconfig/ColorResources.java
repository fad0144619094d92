/*
 * Each field copies the R.color id of the same name, so code can refer to these colors through
 * this class as well as through R.
 */
package fi.pridavia.appconfig;

public final class ColorResources
{
	public static final int abc_search_url_text_normal = R.color.abc_search_url_text_normal;
	public static final int abc_search_url_text_pressed = R.color.abc_search_url_text_pressed;
	public static final int abc_search_url_text_selected = R.color.abc_search_url_text_selected;
	public static final int abc_search_url_text_holo = R.color.abc_search_url_text_holo;
	public static final int divider = R.color.divider;
	public static final int apptheme_color = R.color.apptheme_color;
}
