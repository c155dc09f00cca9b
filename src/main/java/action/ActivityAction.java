package action;

import android.app.Activity;

import menus.MenuHandler;

/**
 * Another name for menus.MenuHandler.
 */
public final class ActivityAction extends MenuHandler {

    public ActivityAction(Activity activity, int kind) {
        super(activity, kind);
    }
}
