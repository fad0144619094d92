package fi.pridavia.appconfig;

/**
 * Each field copies the R.array id of the same name: the string arrays of orientation labels.
 */
public final class IntegerResources
{
	public static final int orientations = R.array.orientations; 
	public static final int orientations_pre_api_9 = R.array.orientations_pre_api_9; 
}
