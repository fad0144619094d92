/*
 * Holds one notification icon's view id, visibility and image level for updateRemoteViews.
 */
package fi.pridavia.appconfig.service;

class StatusIconState
{
    int iconId;
    int level;
    boolean visible;

    public StatusIconState(int iconId, boolean visible, int level)
    {
        this.iconId = iconId;
        this.level = level;
        this.visible = visible;
    }
}
