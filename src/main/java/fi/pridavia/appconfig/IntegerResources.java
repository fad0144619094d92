package fi.pridavia.appconfig;

/**
 * Each field copies the R.integer id of the same name.
 */
public final class IntegerResources
{
	public static final int orientations = R.integer.orientations; 
	public static final int orientations_pre_api_9 = R.integer.orientations_pre_api_9; 
}
