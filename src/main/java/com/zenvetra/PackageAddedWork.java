/*
 * Background step for a package install. It adds the name to the manager's installed-package
 * cache, loading the whole cache first when it is empty, then lets addGameIfMaster set the job
 * result. The contains check avoids a duplicate when that reload already picked up the new
 * package.
 */
package com.zenvetra;

final class PackageAddedWork implements AppUtils.Work<Boolean> {
    final BoostManager manager;
    final String packageName;

    PackageAddedWork(BoostManager manager, String packageName) {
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
            if (!manager.installedPackages.contains(packageName)) {
                manager.installedPackages.add(packageName);
            }
        }

        BoostManager.addGameIfMaster(manager, packageName, job);
    }
}
