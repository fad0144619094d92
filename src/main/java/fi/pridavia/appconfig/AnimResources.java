/*
 * Gathers five animation resource ids, four slides and a fade-out, as int constants that other
 * code can name through this one class.
 */
package fi.pridavia.appconfig;

/**
 * Each field copies the R.anim value of the same name.
 */
public final class AnimResources
{
	public static final int slide_in_left = R.anim.slide_in_left;
	public static final int slide_out_left = R.anim.slide_out_left;
	public static final int slide_in_right = R.anim.slide_in_right;
	public static final int slide_out_right = R.anim.slide_out_right;
	public static final int fade_out = R.anim.fade_out;
}
