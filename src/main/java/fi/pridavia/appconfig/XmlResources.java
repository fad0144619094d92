/*
 * preferences is set by a literal in the static block, not read from R.
 */
package fi.pridavia.appconfig;

public final class XmlResources 
{
	public static final int preferences;

	static
	{
		preferences = 2131034112;
	}
}
