/*
 * Adds no behaviour of its own; it passes the activity and kind to MenuCallback.
 */
package menus;

import android.app.Activity;

import actions.MenuCallback;

/**
 * The games editor's name for actions.MenuCallback.
 */
public final class MenuHandler extends MenuCallback {

    public MenuHandler(Activity activity, int kind) {
        super(activity, kind);
    }
}
