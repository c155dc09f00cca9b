/*
 * Passes the outcome of a package-removal job to BoostManager.handleRemoveResult, which acts only
 * on TRUE, meaning the stored games string contained the package name. Errors are only logged.
 */
package com.zenvetra;

final class PackageRemovedCallback implements AppUtils.ResultCallback {
    final BoostManager manager;
    final String packageName;

    PackageRemovedCallback(BoostManager manager, String packageName) {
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
