/*
 * Runnable that, when run, opens the navigation item whose id was captured at construction on the
 * given activity.
 */
package com.welrazo.lilly.surface;

public final class NavigationItemOpener implements Runnable {
    private final BaseActivity activity;
    private final int itemId;

    public NavigationItemOpener(BaseActivity activity, int itemId) {
        this.activity = activity;
        this.itemId = itemId;
    }

    @Override
    public final void run() {
        this.activity.openNavigationItem(this.itemId);
    }
}
