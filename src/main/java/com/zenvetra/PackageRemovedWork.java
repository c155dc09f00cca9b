/*
 * Background step for a package removal. It drops the name from the installed-package cache,
 * loading the cache first if it is empty, then removePackageGames strips that package's games
 * entries and sets the result. No result is set when the app instance is gone.
 */
package com.zenvetra;

final class PackageRemovedWork implements AppUtils.Work<Boolean> {
    final BoostManager manager;
    final String packageName;

    PackageRemovedWork(BoostManager manager, String packageName) {
        this.manager = manager;
        this.packageName = packageName;
    }

    @Override
    public final void execute(AppUtils.Job<Boolean> job) {
        AppUtils.logCaller();

        synchronized (manager.installedPackages) {
            if (manager.installedPackages.size() == 0) {
                App context = App.getInstance();
                if (context == null) {
                    return;
                }
                manager.refreshInstalledPackages(context);
            }
            manager.installedPackages.remove(packageName);
        }

        BoostManager.removePackageGames(manager, packageName, job);
    }
}
