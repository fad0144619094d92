package android.support.v4.b.a;

import android.support.v4.view.v;
import android.view.MenuItem;
import android.view.View;

/**
 * MenuItem extension whose two extra setters take the a_2 and v types and return b.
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

    b setSupportActionProvider(android.support.v4.view.a_2 providerFactory);

    b setSupportOnActionExpandListener(v listener);
}
