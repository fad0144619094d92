/*
 * Each constant carries its own compare, and comparator bundles any number of them into an
 * AppEntryComparator that tries them in the order given.
 */
package fi.pridavia.appconfig.applist;

/**
 * Sort orders for the app list. Chained in an AppEntryComparator, a later order only breaks the
 * ties of an earlier one.
 */
public enum SortOrder
{
	/**
	 * By kind of entry, in ConfigMode order: defaults first, then launchers, then other apps
	 */
	TYPE_SORT
	{
		@Override
		public int compare(AppEntry item1, AppEntry item2)
		{
			return item1.type.compareTo(item2.type);
		}
	},
	
	/**
	 * By label, ignoring case
	 */
	LABEL_SORT
	{
		@Override
		public int compare(AppEntry item1, AppEntry item2)
		{
			// Neither entry's label may be null, since compareToIgnoreCase needs a string on both
			// sides.
			return item1.label.compareToIgnoreCase(item2.label);
		}
	};
	
	/**
	 * @return negative number if item1 comes before item2, positive if after, zero if equal
	 */
	public abstract int compare(AppEntry item1, AppEntry item2);
	
	/**
	 * Creates a comparator that applies the given orders in turn
	 */
	public static AppEntryComparator comparator(SortOrder... orders)
	{
		// Called with no orders, the result ranks every pair as equal, as AppListRulesTest checks.
		return new AppEntryComparator(orders);
	}
}
