/*
 * Runnable that AppListFragment posts to the list view. It shows the sections bar only when the
 * list is long compared with the screen and no search is under way.
 */
package fi.pridavia.appconfig.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import fi.pridavia.androidhelpers.SectionsBar;
import fi.pridavia.appconfig.applist.AppListAdapter;

class SectionsUpdater implements Runnable {
	final AppListFragment fragment;
	private final AppListAdapter adapter;
	private final ListView listView;
	private final SectionsBar sectionsBar;

	SectionsUpdater(AppListFragment fragment, ListView view, AppListAdapter adapter, SectionsBar bar) {
		this.fragment = fragment;
		listView = view;
		this.adapter = adapter;
		sectionsBar = bar;
	}

	@Override
	public void run() {
		// Last minus first visible position is one less than the rows on screen; for example, rows
		// 10 to 19 give 9. Zero or less means there is no usable layout yet.
		int visibleCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();

		// The bar hides with fewer than two sections, without a layout, while the search view is
		// expanded, or while search text remains.
		if (adapter.getSections() == null ||
				adapter.getSections().length < 2 ||
				visibleCount <= 0 ||
				fragment.searching ||
				!TextUtils.isEmpty(fragment.searchText))
			sectionsBar.setVisibility(View.GONE);
		else {
			// Uses integer division: 40 items with a visibleCount of 9 gives 4 and shows the bar,
			// while 35 items gives 3 and hides it.
			if (listView.getCount() / visibleCount >= 4) {
				sectionsBar.setVisibility(View.VISIBLE);
				sectionsBar.setListView(listView);
			} else {
				sectionsBar.setVisibility(View.GONE);
			}
		}
	}
}
