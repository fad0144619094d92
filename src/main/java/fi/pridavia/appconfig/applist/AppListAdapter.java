package fi.pridavia.appconfig.applist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import fi.pridavia.appconfig.AppConfigApplication;
import fi.pridavia.appconfig.ColorResources;
import fi.pridavia.appconfig.IdResources;
import fi.pridavia.appconfig.LayoutResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for diosplaying the list of applications in the list view
 * 
 */
public class AppListAdapter extends ArrayAdapter implements Filterable, SectionIndexer
{
	/**
	 * Complete list of applications in the list
	 */
	List allEntries;

	/**
	 * List of currently visible applications in the list. The visible list
	 * is formed by applying a filter to the list if needed.
	 */
	List visibleEntries;
	
	/**
	 * Text to filter application labels with
	 */
	String filterText;
	
	/**
	 * Section titles that are used to build the alphabetic index for the list
	 */
	String[] sectionTitles;
	
	/**
	 * Observer to notify of succesful filtering completions
	 */
	final AppListObserver observer;
	
	/**
	 * Cache of icons that have been loaded and created
	 */
	final IconCache iconCache;
	
	/**
	 * Placeholder icon to show in an app while the real icon is loading 
	 */
	private final Drawable placeholderIcon;
	
	/**
	 * One span instance is reused for every row highlight.
	 */
	private final ForegroundColorSpan highlightSpan;
	
	public AppListAdapter(Context context, List<AppEntry> entries, AppListObserver newObserver)
	{
		super(context, LayoutResources.list_row);

		highlightSpan = new ForegroundColorSpan(context.getResources().getColor(ColorResources.apptheme_color));
		int iconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size); 
		// The budget is in KiB: one eighth of the max heap. A 64 MiB heap gives 65536 / 8 = 8192
		// KiB. This must use the same unit as IconCache.sizeOfIcon.
		iconCache = new IconCache(this, (int)(Runtime.getRuntime().maxMemory()/1024/8));
		// A transparent placeholder of the real icon size keeps the label from shifting when the
		// loaded icon replaces it.
		placeholderIcon = new ColorDrawable(Color.TRANSPARENT);
		placeholderIcon.setBounds(0, 0, iconSize, iconSize);
		
		observer = newObserver;
		this.setEntries(entries);
	}

	public List getAllEntries()
	{
		return this.allEntries;
	}
	
	@Override
	public Filter getFilter()
	{
		return new AppListFilter(this);
	}

	public List getVisibleEntries()
	{
		return this.visibleEntries;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		//We use one resource for all view types
		return 0;
	}

	public int indexOfPackage(String packageName)
	{
		// Only the visible (filtered) list is searched. -1 means the package is not shown.
		int index = -1;
		
		for(int count = 0;count < this.visibleEntries.size();count++)
		{
			if(((AppEntry)this.visibleEntries.get(count)).packageName.equals(packageName))
			{
				index = count;
				break;
			}				
		}
		
		return index;
	}
	
	@Override
	public int getPositionForSection(int sectionNumber)
	{
		int position = -1;
		// Section numbers past the end are clamped to the last section.
		if(sectionNumber >= this.sectionTitles.length)
		{
			sectionNumber = this.sectionTitles.length - 1;
		}
		String sectionHeader = this.sectionTitles[sectionNumber];
		
		// Section n cannot begin before position n, since each earlier section holds at least one
		// entry.
		for(int count = sectionNumber;count < this.visibleEntries.size();count++)
		{
			AppEntry entry = (AppEntry)this.visibleEntries.get(count);
			
			if(this.sectionKey(entry).equals(sectionHeader))
			{
				position = count;
				break;
			}				
		}
		
		if(position == -1)
			{
			// No row carries the section key, so jump to the last row.
			position = this.visibleEntries.size() - 1;
			}
		
		return position;
	}

	@Override
	public int getSectionForPosition(int index)
	{
		int position = index;
		
		if(index >= this.visibleEntries.size())
		{
			//Clamc postion to max available position
			position = this.visibleEntries.size() - 1;
		}
		
		AppEntry entry = (AppEntry)this.visibleEntries.get(position);
		String sectionHeader = this.sectionKey(entry);
		// Keys that are not titles, such as "*" rows, map to section 0.
		int sectionPosition = 0;
		
		for(int count = 0;count < this.sectionTitles.length;count++)
		{
			if(sectionHeader.equals(this.sectionTitles[count]))
			{
				//This is the section title for the current position
				sectionPosition = count;
				break;
			}
		}
		
		return sectionPosition;
	}

	@Override
	public Object[] getSections()
	{
		// Titles are cached in sectionTitles, which the other SectionIndexer methods read. Only
		// NORMAL entries give titles. A title is added whenever the key changes, so each letter
		// appears once only if the list is sorted by label.
		List sectionList = new ArrayList();
		String lastKey = null;
		
		for(AppEntry entry : (List<AppEntry>)this.visibleEntries)
		{
			if(entry.type == ConfigMode.NORMAL)
			{
				String entryKey = this.sectionKey(entry);
				
				if(lastKey == null || !entryKey.equals(lastKey))
				{
					sectionList.add(entryKey);
					lastKey = entryKey;
				}
			}
		}
		
		this.sectionTitles = (String[])sectionList.toArray(new String[sectionList.size()]);
		
		return this.sectionTitles;
	}

	/**
	 * Returns the view to display for the application described in this entry
	 */
	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		if(convertView == null)
		{
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(LayoutResources.list_row, parent, false);
			
			holder.label = (TextView)convertView.findViewById(IdResources.app_row);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The entry is set before any IconLoadTask is created. The task captures it to detect
		// later recycling of this holder.
		holder.entry = (AppEntry)this.getItem(position);
		TextView appLabel = holder.label;
		
		if(this.filterText != null && this.filterText.length() != 0)
		{
			appLabel.setText(holder.entry.label, TextView.BufferType.SPANNABLE);
			// filterText is already upper-cased by AppListFilter, so the label is upper-cased the
			// same way. For example, "MAP" in "Maps" spans 0..3.
			int startIndex = holder.entry.label.toUpperCase(Locale.getDefault()).indexOf(this.filterText);
			int endIndex = startIndex + this.filterText.length();
			// Upper-casing can lengthen a label ("ß" gives "SS"), so both ends are mapped back to the
			// label's own characters; for example, "MA" in "Straße Maps" spans 7..9.
			int spanStart = 0;
			int spanEnd = 0;
			
			for(int index = 0; index <= holder.entry.label.length(); index++)
			{
				int upperIndex = holder.entry.label.substring(0, index).toUpperCase(Locale.getDefault()).length();
				spanStart = upperIndex <= startIndex ? index : spanStart;
				spanEnd = upperIndex < endIndex ? index + 1 : spanEnd;
			}
			((Spannable)appLabel.getText()).setSpan(this.highlightSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
		}
		else
		{
			appLabel.setText(holder.entry.label, TextView.BufferType.NORMAL);			
		}
		
		Drawable iconImage;
		
		iconImage = (Drawable)this.iconCache.get(holder.entry.packageName);
		
		if(iconImage != null)
		{
			appLabel.setCompoundDrawables(iconImage, null, null, null);
		}
		else
		{
			appLabel.setCompoundDrawables(this.placeholderIcon, null, null, null);
			
			//No icon for the app, load it from another thread
			if(AppConfigApplication.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
			{
				//We can choose execution type on Honeycomb and above
				new IconLoadTask(this, holder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				new IconLoadTask(this, holder).execute();
			}
		}

		if(holder.entry.enabled)
		{
			//Show enabled apps in bold style
			appLabel.setTypeface(null, Typeface.BOLD);
		}
		else
		{
			//Show disabled apps with normal typeface
			appLabel.setTypeface(null, Typeface.NORMAL);
		}

        return convertView;
	}

	@Override
	public int getViewTypeCount()
	{
		//We only use one view type
		return 1;
	}
	
	public void setEntries(List newEntries)
	{
		// Any earlier filter highlight is dropped. Passing null empties the adapter.
		this.filterText = null;
		
		if(newEntries == null)
		{
			//Clearing the adapter
			this.allEntries = null;
			this.visibleEntries = null;
			this.sectionTitles = null;
			this.clear();
			this.notifyDataSetInvalidated();
		}
		else
		{
			this.allEntries = newEntries;
			// Both lists alias the caller's list until a filter publishes a new one.
			this.visibleEntries = this.allEntries;

			// Auto-notify is off so that adding does not notify once per entry.
			// notifyDataSetChanged sends one notification and turns auto-notify back on.
			this.setNotifyOnChange(false);
			this.clear();
			this.addEntries(this.visibleEntries);
			this.notifyDataSetChanged();

			// Preloading starts 100 ms later and reads visibleEntries at that time, not now.
			new Handler().postDelayed(new IconPreloadStarter(this), 100);
		}
	}
	
	@SuppressLint("NewApi")
	final void addEntries(List newEntries)
	{
		// ArrayAdapter.addAll exists only from API 11.
		if(AppConfigApplication.sdkVersion < Build.VERSION_CODES.HONEYCOMB)
		{
			//Before Honeycomb we need to add entries one by one
			for(AppEntry entry : (List<AppEntry>)newEntries)
			{
				this.add(entry);
			}
		}
		else
		{
			//The addAll method can be used on Honeycomb and above
			super.addAll(newEntries);
		}
	}
	
	private String sectionKey(AppEntry entry)
	{
		String key;
		
		// An empty label gives "". DEFAULTS and LAUNCHER rows share "*". Other rows use the
		// upper-cased first character, so "maps" gives "M".
		if(entry.label.length() == 0)
		{
			key = "";
		}
		else if(entry.type == ConfigMode.DEFAULTS || entry.type == ConfigMode.LAUNCHER)
		{
			key = "*";
		}
		else
		{
			key = entry.label.substring(0, 1).toUpperCase(Locale.getDefault());
		}
		
		return key;
	}

}
