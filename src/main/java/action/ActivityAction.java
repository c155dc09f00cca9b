/*
 * Gives MenuCallback a second name; the constructor passes the activity and kind through
 * unchanged, so all menu behaviour is MenuCallback's.
 */
package action;

import android.app.Activity;

import actions.MenuCallback;

/**
 * The white list's name for actions.MenuCallback.
 */
public final class ActivityAction extends MenuCallback {

    public ActivityAction(Activity activity, int kind) {
        super(activity, kind);
    }
}
