package fi.pridavia.appconfig.applist;

import java.util.Comparator;

/**
 * Comparator for app entry objects.
 * 
 */

class AppEntryComparator implements Comparator
{
	/**
	 * Chained sort comparators used to sort the application list
	 */
	private final SortOrder[] orders;
	
	/**
	 * Creates a new comparator that compares application entries based on the given sort orders
	 * @param newOrders Array of sort comparator to apply to the list
	 */
	AppEntryComparator(final SortOrder[] newOrders)
	{
		// The array is kept by reference. Its order sets priority, because the first nonzero
		// result decides.
		orders = newOrders;	
	}
	
	/**
	 * Compares two objects in the sorted activity ArrayList as app entries.
	 * 
	 * @param object1 Activity object 1 to compare
	 * @param object2 Activity object 2 to compare
	 * @return negative number if item1 is before item2 in the sporting order and 
	 *         positive number if item2 is before item1. Zero is returned if the items are equal.
	 */
	@Override
	public int compare(Object object1, Object object2)
	{
		// Objects that are not AppEntry throw ClassCastException.
		return this.compareEntries((AppEntry)object1, (AppEntry)object2);
	}
	
	/**
	 * Compares two entries in the sorted activity ArrayList. The entries are compared
	 * based on the sort orders in the comparator list.
	 * 
	 * @param item1 Activity object 1 to compare
	 * @param item2 Activity object 2 to compare
	 * @return negative number if item1 is before item2 in the sporting order and 
	 *         positive number if item2 is before item1. Zero is returned if the items are equal.
	 */
	public int compareEntries(AppEntry item1, AppEntry item2)
	{
		int compareResult;
		
		compareResult = 0;
		
		// A later order only breaks ties left by earlier ones. With TYPE_SORT then LABEL_SORT,
		// entries group by type and sort by label within each type. An empty array makes every
		// pair compare equal.
		for(SortOrder order : this.orders)
		{
			compareResult = order.compare(item1, item2);
			
			//If items are not equal, return result. Otherwise try the next comparator if available.
			if(compareResult != 0)
			{
				break;
			}
		}
		
		return compareResult;
	}
	
}
