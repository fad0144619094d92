/*
 * Filters the adapter's full entry list by a constraint of the form "type;value" and pushes the
 * result back into the adapter. performFiltering builds the match list off the UI thread, then
 * publishResults sets visibleEntries and filterText, rebuilds the adapter rows and tells the
 * observer.
 */
package fi.pridavia.appconfig.applist;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class AppListFilter extends Filter
{
	final AppListAdapter adapter;
	
	AppListFilter(AppListAdapter newAdapter)
	{
		adapter = newAdapter;
	}
	
	@Override
	protected FilterResults performFiltering(CharSequence filters)
	{
		FilterResults results = new FilterResults();
		
		if(filters == null || filters.length() == 0)
		{
			//Return the complete list when no filters have been set
			results.values = adapter.allEntries;
			results.count = adapter.allEntries.size();
		}
		else
		{
			String filterString = filters.toString();
			// With no ";" the index is -1, so filterType is empty and nothing matches;
			// "filter:label;ma" gives index 12, type "filter:label;" and value "MA".
			int typeIndex = filterString.indexOf(";");
			String filterType = filterString.substring(0, typeIndex + 1);
			String filterValue;
			
			if(typeIndex + 1 < filterString.length())
			{
				filterValue = filterString.substring(typeIndex + 1).toUpperCase(Locale.getDefault());
			}
			else
			{
				filterValue = "";
			}
			
			List matches = new ArrayList();
			
			for(AppEntry entry : (List<AppEntry>)adapter.allEntries)
			{
				// The enabled filter ignores the value, and a type other than these two adds no
				// entries.
				if(filterType.equals("filter:enabled;"))
				{
					if(entry.enabled)
					{
						matches.add(entry);
					}
				}
				else if(filterType.equals("filter:label;"))
				{
					if(entry.label.toUpperCase(Locale.getDefault()).contains(filterValue))
					{
						matches.add(entry);
					}
				}
			}
			
			results.values = matches;
			results.count = matches.size();
		}
		
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraints, FilterResults results)
	{
		// Reset first so only a label filter leaves text for getView to highlight; the value is
		// upper-cased to match getView's upper-cased label search.
		adapter.filterText = null;
		
		if(constraints != null && constraints.length() != 0)
		{
			String filterString = constraints.toString();
			int typeIndex = filterString.indexOf(";");
			String filterType = filterString.substring(0, typeIndex + 1);
			String filterValue;
			
			if(typeIndex + 1 < filterString.length())
			{
				filterValue = filterString.substring(typeIndex + 1).toUpperCase(Locale.getDefault());
			}
			else
			{
				filterValue = "";
			}
			
			if(filterType.equals("filter:label;"))
			{
				adapter.filterText = filterValue;
			}			
		}
		
		adapter.visibleEntries = (List)results.values;
		
		// An empty result clears the rows and invalidates the view instead of re-adding entries.
		if(results.count == 0)
		{
			adapter.sectionTitles = null;
			adapter.clear();
			adapter.notifyDataSetInvalidated();
		}
		else
		{
			// Notification is off during clear and add, so one notifyDataSetChanged covers the
			// whole rebuild.
			adapter.setNotifyOnChange(false);
			adapter.clear();
			adapter.addEntries(adapter.visibleEntries);
			adapter.notifyDataSetChanged();
		}

		if(adapter.observer != null)
		{
			adapter.observer.onListUpdated();
		}
	}
}
