package fi.pridavia.appconfig.applist;

import android.widget.TextView;

/**
 * Utility class to remove the need for successive findViewById calls. This implementation
 * specifically holds references to label view and application entry shown in the row.
 *
 */
class ViewHolder
{
	/**
	 * Reference to the label view that shows application name.
	 */
	TextView label;
	
	/**
	 * Reference to the application entry currently shown in the row.
	 */
	AppEntry entry;
}
