/*
 * A MenuItem contract that restates the action-view and show-as-action methods and adds two
 * setters taking support-library types, each returning b so calls can be chained.
 */
package android.support.v4.b.a;

import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;

/**
 * MenuItem extension whose two extra setters take the ActionProvider and OnActionExpandListener types and return b.
 */
public interface b extends MenuItem {
    @Override
    boolean collapseActionView();

    @Override
    boolean expandActionView();

    @Override
    View getActionView();

    @Override
    boolean isActionViewExpanded();

    @Override
    MenuItem setActionView(int resId);

    @Override
    MenuItem setActionView(View view);

    @Override
    void setShowAsAction(int actionEnum);

    /**
     * Returns b rather than MenuItem, so a chain of calls keeps access to both added setters.
     */
    b setSupportActionProvider(ActionProvider providerFactory);

    b setSupportOnActionExpandListener(MenuItemCompat.OnActionExpandListener listener);
}
