/*
 * Handles the result of a package-added job. Only TRUE, meaning the package was in the master list
 * and its launcher activities were saved as games, dispatches EVENT_ADDED with the package name.
 * When no registered handler takes the event, cache_apps_cleared_at is set to 0; errors are only
 * logged.
 */
package com.zenvetra;

final class PackageAddedCallback implements AppUtils.ResultCallback {
    final BoostManager manager;
    final String packageName;

    PackageAddedCallback(BoostManager manager, String packageName) {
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

        AppUtils.CallbackRegistry callbackRegistry = AppUtils.CallbackRegistry.getInstance();
        boolean handled = callbackRegistry.dispatch(Page.EVENT_ADDED, packageName, String.class);
        if (handled) return;

        App context = App.getInstance();
        if (context == null) return;
        AppUtils.getPrefsEditor(context)
                .putLong("cache_apps_cleared_at", 0)
                .apply();
    }
}
