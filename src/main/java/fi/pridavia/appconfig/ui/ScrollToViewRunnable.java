package fi.pridavia.appconfig.ui;

import android.graphics.Rect;
import android.view.View;
import android.widget.ScrollView;
import fi.pridavia.appconfig.IdResources;

/**
 * Scrolls the settings view just far enough to bring the target's bottom edge into view.
 */
class ScrollToViewRunnable implements Runnable {
	final SettingsFragment owner;

	private final View target;

	ScrollToViewRunnable(SettingsFragment owner, View target) {
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void run() {
		final View view = owner.getView();
		// Nothing happens when owner.getView() returns null.
		if (view != null) {
			ScrollView scrollView = (ScrollView) view
			        .findViewById(IdResources.app_settings_scroll);
			final Rect viewVisible = new Rect();
			final Rect targetRect = new Rect();
			scrollView.getDrawingRect(viewVisible);
			target.getHitRect(targetRect);
			// Scroll down only if the target's bottom edge is below the visible area
			if (viewVisible.bottom < targetRect.bottom) {
				// Visible bottom 800 and target bottom 950 scroll by 150.
				scrollView.smoothScrollBy(0, targetRect.bottom - viewVisible.bottom);
				owner.animateView(target);
			}
		}
	}
}
