/*
 * Handles the result of a package-replaced job. Only TRUE, meaning the saved games include the
 * package, calls resetCacheClearTime, which dispatches EVENT_UPDATED or else zeroes
 * cache_apps_cleared_at. Errors are only logged.
 */
package com.zenvetra;

final class PackageReplacedCallback implements AppUtils.ResultCallback {
    final BoostManager manager;
    final String packageName;

    PackageReplacedCallback(BoostManager manager, String packageName) {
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
        if (result == null || !result.booleanValue()) return;

        BoostManager.resetCacheClearTime(packageName);
    }
}
