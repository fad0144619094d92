package fi.pridavia.appconfig.applist;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.util.List;

class IconPreloadTask 
  extends AsyncTask
  {
  final List entries;
  final AppListAdapter adapter;
  
  public IconPreloadTask(AppListAdapter newAdapter, List newEntries)
    {
    super();
    
    this.adapter = newAdapter;
    this.entries = newEntries;
    }
  
   @Override
  protected Object doInBackground(Object... arg0)
    {
    for(AppEntry entry : (List<AppEntry>)this.entries)
      {
      Drawable icon;
      
      // Cancellation is checked once per entry.
      if(this.isCancelled())
        {
        break;
        }
         
      if(this.adapter.iconCache.get(entry.packageName) != null)
        {
        //The icon is already in the cache, no need to reload it
        continue;
        }
      
      icon = entry.getIcon();
      
   	  // This uses the same KiB estimate as IconCache.sizeOfIcon. Preloading stops at the first
   	  // icon that does not fit, even if later ones would.
   	  int availableCacheSpace = this.adapter.iconCache.maxSize() - this.adapter.iconCache.size();
   	  int iconSize = (icon.getIntrinsicWidth() * icon.getIntrinsicHeight() * 4)/1024;
   	  
   	 if(availableCacheSpace < iconSize)
 		 {
 		 //All ot the available memory has been used, no more icons are needed.
 		  break;
 		 }
   	 
   	 this.adapter.iconCache.put(entry.packageName, icon);
      }
    
    return null;
    }
}
