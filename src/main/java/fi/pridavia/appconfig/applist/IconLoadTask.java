package fi.pridavia.appconfig.applist;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

class IconLoadTask 
  extends AsyncTask
  {
  final ViewHolder holder;
  final AppEntry entry;
  final AppListAdapter adapter;
  
  public IconLoadTask(AppListAdapter newAdapter, ViewHolder newHolder)
    {
    super();
    
    this.adapter = newAdapter;
    
    // The entry is captured now, because the holder may be reused for another row before the task
    // finishes.
    this.entry = newHolder.entry;
    
    this.holder = newHolder;
    }
  
  @Override
  protected Drawable doInBackground(Object... params)
    {
    Drawable icon;
    
    // Runs on a worker thread. Two tasks for the same package can both miss and both load the
    // icon.
    icon = (Drawable)this.adapter.iconCache.get(this.entry.packageName);
    
   if(icon == null)
     {
     //Icon wasn't in the cache, create a new one
     icon = this.entry.getIcon();
     this.adapter.iconCache.put(this.entry.packageName, icon);
     }

   return icon;
   }

   @Override
  protected void onPostExecute(Object result)
    {
     this.applyIcon((Drawable)result);
    }
  
  protected void applyIcon(Drawable result)
    {
    //We need to check againg that the holder object has not been recycled for a different application
    if(this.holder.entry == this.entry)
      {
      //Holder still has the correct application, apply the loader icon
      this.holder.label.setCompoundDrawables(result, null, null, null);
      }
            
    super.onPostExecute(result);
    }
}
