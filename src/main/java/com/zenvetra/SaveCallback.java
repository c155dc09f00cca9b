/*
 * Handles the result of an ItemEdit save. An error is logged and, while the activity is still
 * there, shown as a failure message; success sets the activity result to RESULT_OK. Neither path
 * touches the activity once it is gone.
 */
package com.zenvetra;

import android.app.Activity;

final class SaveCallback implements AppUtils.ResultCallback {
    final ItemEdit edit;

    SaveCallback(final ItemEdit edit) {
        this.edit = edit;
    }

    @Override
    public final void onError(final Exception e) {
        AppUtils.logError(e);
        if (AppUtils.isActivityGone(edit.activity)) {
            return;
        }
        // notify the error
        edit.grid.showErrorMessage(R.string.failed_process);
    }

    @Override
    public final void onSuccess(final Object result) {
        AppUtils.logCaller();
        if (AppUtils.isActivityGone(edit.activity)) {
            return;
        }
        // set result if succeeded
        edit.activity.setResult(Activity.RESULT_OK);
        android.support.v4.app.a_2.b(edit.activity);
    }

}
