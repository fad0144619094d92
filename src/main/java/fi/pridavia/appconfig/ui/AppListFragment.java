/*
 * Shows the apps loaded by AppListLoader through the support LoaderManager, with filtering and a
 * sections bar. Each loaded list goes through setAppList, which creates or refills the
 * AppListAdapter and passes this fragment to it as the AppListObserver. The filter string is ""
 * for all apps, "filter:enabled;" for enabled apps, or "filter:label;" plus the search text, and
 * it goes to the adapter's filter. Taps are reported to the host activity through
 * OnPackageSelectedListener. The scroll state, filter, search text and selected package survive
 * recreation through the saved state.
 */
package fi.pridavia.appconfig.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import fi.pridavia.androidhelpers.SectionsBar;
import fi.pridavia.appconfig.DrawableResources;
import fi.pridavia.appconfig.IdResources;
import fi.pridavia.appconfig.LayoutResources;
import fi.pridavia.appconfig.StringResources;
import fi.pridavia.appconfig.applist.AppEntry;
import fi.pridavia.appconfig.applist.AppListAdapter;
import fi.pridavia.appconfig.applist.AppListLoader;
import fi.pridavia.appconfig.applist.AppListObserver;

import java.util.List;

public class AppListFragment extends ListFragment implements LoaderManager.LoaderCallbacks, MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener, AppListObserver {
	/**
	 * Held from onCreate until the first non-empty setAppList restores it, then cleared so later
	 * list updates do not jump back.
	 */
	private Parcelable listState;
	private Menu menu;
	/**
	 * Package-private because SectionsUpdater reads searching and searchText to hide the sections
	 * bar during a search.
	 */
	boolean searching;
	String searchText;
	/**
	 * Null means no filter was ever chosen, and "" means show all; onListUpdated treats the two
	 * differently.
	 */
	private String filter;
	private String selectedPackage;
	private OnPackageSelectedListener listener;

	// Loader callback: the app list has been loaded
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onAppsLoaded(loader, (List) data);
	}

	/**
	 * If the loader delivers the same list instance the adapter already holds, only a redraw is
	 * needed; any other list goes through setAppList.
	 */
	public void onAppsLoaded(Loader loader, List apps) {
		AppListAdapter adapter = (AppListAdapter) getListAdapter();

		if (adapter != null && adapter.getAllEntries() == apps)
			adapter.notifyDataSetChanged();
		else
			setAppList(apps);
	}

	/**
	 * Changes the first entry that has the package and stops there. The list redraws only if that
	 * entry passes the current filter. Nothing happens before an adapter or list exists.
	 */
	public void setPackageEnabled(String packageName, boolean enabled) {
		AppListAdapter adapter = (AppListAdapter) getListAdapter();

		if (adapter == null)
			return;

		List apps = adapter.getAllEntries();

		if (apps == null)
			return;

		for (AppEntry app : (List<AppEntry>) apps) {
			if (!app.packageName.equals(packageName))
				continue;

			app.enabled = enabled;

			if (adapter.getVisibleEntries().contains(app))
				adapter.notifyDataSetChanged();

			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host must implement the listener; otherwise the error message names the
			// interface it is missing.
			listener = (OnPackageSelectedListener) activity;
		} catch (ClassCastException ex) {
			throw new ClassCastException(activity.toString() + " must implement " + OnPackageSelectedListener.class.getName());
		}
	}

	// Restores the saved list, filter and search state
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			listState = savedInstanceState.getParcelable("list state");
			filter = savedInstanceState.getString("filter");
			searchText = savedInstanceState.getString("search text");
			selectedPackage = savedInstanceState.getString("package");
		}

		// Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
	}

	// Loader callback: creates the app list loader
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return new AppListLoader(getActivity());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(LayoutResources.list_fragment, menu);
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	// Drops the activity listener
	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}

	@Override
	public void onListUpdated() {
		// Sections are recomputed first. In a choice mode, the selected package's row is checked
		// and scrolled to, except that any non-null filter (even "") scrolls to the top. For
		// example, with the package at row 12, a null filter scrolls to 12 and "filter:label;ab"
		// scrolls to 0. Without a choice mode the list always goes to the top.
		scheduleSectionsUpdate();

		ListView listView = getListView();
		AppListAdapter adapter = (AppListAdapter) getListAdapter();
		int position = 0;

		if (listView.getChoiceMode() != ListView.CHOICE_MODE_NONE) {
			position = adapter.indexOfPackage(selectedPackage);
			listView.setItemChecked(position, true);

			if (filter != null)
				position = 0;
		}

		listView.setSelection(position);
	}

	// List item clicked
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);

		AppListAdapter adapter = (AppListAdapter) getListAdapter();
		// The selection is recorded before the listener is told. In one-pane mode it is cleared
		// again at once, so no row stays checked.
		selectedPackage = ((AppEntry) adapter.getItem(position)).packageName;
		listener.onPackageSelected(selectedPackage);

		if (getListView().getChoiceMode() == ListView.CHOICE_MODE_NONE) {
			selectedPackage = null;
			getListView().clearChoices();
		}
	}

	// Loader callback: the loaded data is no longer available
	@Override
	public void onLoaderReset(Loader loader) {
		// With an adapter this clears its entries. Because the list is null, no filter is applied
		// and onListUpdated is not called.
		setAppList(null);
	}

	// Search action view collapsed
	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		searching = false;
		scheduleSectionsUpdate();
		((SearchView) MenuItemCompat.getActionView(item)).setQuery(null, false);

		return true;
	}

	// Search action view expanded
	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		searching = true;
		scheduleSectionsUpdate();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rc;
		int id = item.getItemId();
		// Any options item first collapses the search view, so choosing show all or show enabled
		// ends a label search.
		MenuItem searchItem = menu.findItem(IdResources.search);
		MenuItemCompat.collapseActionView(searchItem);

		if (id == IdResources.show_all) {
			filter = "";
			applyFilter();
			updateMenuVisibility();
			rc = true;
		} else if (id == IdResources.show_enabled) {
			filter = "filter:enabled;";
			applyFilter();
			updateMenuVisibility();
			rc = true;
		} else
			rc = super.onOptionsItemSelected(item);

		return rc;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem searchItem = menu.findItem(IdResources.search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

		// After recreation the saved search text is put back into an expanded search view. The
		// expand and query listeners are attached on each prepare.
		if (!TextUtils.isEmpty(searchText)) {
			MenuItemCompat.expandActionView(searchItem);
			searchView.setQuery(searchText, false);
		}

		searchView.clearFocus();

		MenuItemCompat.setOnActionExpandListener(searchItem, this);
		searchView.setOnQueryTextListener(this);
		updateMenuVisibility();
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Non-empty text becomes a label filter; for example, "cam" gives "filter:label;cam".
		// Empty text resets an active filter to "" and refilters, which also drops an enabled-only
		// filter. If no filter was active, empty text only normalises filter to "" without
		// refiltering.
		searchText = newText;

		if (!TextUtils.isEmpty(newText)) {
			filter = "filter:label;" + newText;
			applyFilter();
		} else if (!TextUtils.isEmpty(filter)) {
			filter = "";
			applyFilter();
		} else
			filter = "";

		updateMenuVisibility();

		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Filtering already follows each text change, so submitting has nothing left to do.
		return true;
	}

	// Starts the app list loader
	@Override
	public void onResume() {
		super.onResume();
		// initLoader reuses loader 0 if it already exists, so resuming delivers the existing data
		// rather than starting a new load.
		getLoaderManager().initLoader(0, null, this);
	}

	// Saves the list, filter and search state
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("list state", listState);
		// An empty filter is saved as null, so after restore onListUpdated scrolls to the selected
		// package instead of the top.
		filter = (filter != null && filter.length() == 0) ? null : filter;
		outState.putString("filter", filter);
		outState.putString("package", selectedPackage);

		if (menu != null) {
			MenuItem item = menu.findItem(IdResources.search);

			if (item != null) {
				// The search text is read from the view so the saved value matches what is shown.
				searchText = ((SearchView) MenuItemCompat.getActionView(item)).getQuery().toString();
				outState.putString("search text", searchText);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDivider(getResources().getDrawable(DrawableResources.divider));
		setEmptyText(getResources().getText(StringResources.no_data));
	}

	private void applyFilter() {
		AppListAdapter adapter = (AppListAdapter) getListAdapter();

		// Before the adapter exists the filter is only stored; setAppList applies it once a list
		// arrives.
		if (adapter != null)
			adapter.getFilter().filter(filter);
	}

	private void updateMenuVisibility() {
		// Show all and show enabled are mutually exclusive: show all is offered only while some
		// filter is active.
		boolean isShowAll = TextUtils.isEmpty(filter);

		menu.findItem(IdResources.show_all).setVisible(!isShowAll);
		menu.findItem(IdResources.show_enabled).setVisible(isShowAll);
	}

	@SuppressWarnings("unchecked")
	private void setAppList(List apps) {
		AppListAdapter adapter = (AppListAdapter) getListAdapter();

		if (adapter == null) {
			if (apps == null)
				return;

			adapter = new AppListAdapter(getActivity(), apps, this);
			setListAdapter(adapter);

		} else if (adapter.getAllEntries() != apps)
			adapter.setEntries(apps);

		if (apps != null) {
			if (filter != null && filter.length() != 0)
				applyFilter();
			else
				onListUpdated();
		}

		// Restored after onListUpdated, whose setSelection would otherwise move the list back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
	}

	/**
	 * The update is posted to the list view so it runs after the current callback, when the first
	 * and last visible positions reflect the new data.
	 */
	private void scheduleSectionsUpdate() {
		AppListAdapter adapter = (AppListAdapter) getListAdapter();

		if (adapter == null)
			return;

		ListView listView = getListView();
		// The sections bar belongs to the activity layout, not to this fragment's view.
		SectionsBar sectionsBar = (SectionsBar) getActivity().findViewById(IdResources.sections_bar);

		Runnable updater = new SectionsUpdater(this, listView, adapter, sectionsBar);
		listView.post(updater);
	}
}
