/*
 * Passes the outcome of a game removal to BoostManager.handleRemoveResult, which dispatches
 * EVENT_REMOVED for the package only on TRUE. Errors are only logged.
 */
package com.zenvetra;

final class RemoveGameCallback implements AppUtils.ResultCallback {
    final BoostManager manager;
    final String packageName;

    RemoveGameCallback(BoostManager manager, String packageName) {
        this.manager = manager;
        this.packageName = packageName;
    }

    @Override
    public final void onError(Exception e) {
        AppUtils.logError(e);
    }

    @Override
    public final void onSuccess(Object obj) {
        Boolean result = (Boolean) obj;
        AppUtils.logCaller();
        BoostManager.handleRemoveResult(result, packageName);
    }
}
