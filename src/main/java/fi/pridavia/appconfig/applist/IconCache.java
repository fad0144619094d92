/*
 * LRU cache of app icons keyed by package name, with sizes counted in kilobytes, so maxSize is in
 * kilobytes too.
 */
package fi.pridavia.appconfig.applist;

import android.graphics.drawable.Drawable;

class IconCache extends android.support.v4.util.LruCache
{
	final AppListAdapter adapter;
	
	IconCache(AppListAdapter newAdapter, int maxSize)
	{
		super(maxSize);
		
		adapter = newAdapter;
	}
	
   @Override 
   protected int sizeOf(Object key, Object item)
   {
	   return this.sizeOfIcon((String)key, (Drawable)item); 
   }

   protected int sizeOfIcon(String packageName, Drawable icon)
   {
      // Assumes 4 bytes per pixel: a 48x48 icon counts as 9216/1024 = 9.
      return (icon.getIntrinsicWidth() * icon.getIntrinsicHeight() * 4)/1024;
   }
}
