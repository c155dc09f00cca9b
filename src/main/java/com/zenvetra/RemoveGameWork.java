/*
 * Removes one package/activity entry from the games string, which sets the job result. It then
 * adds that path to the decontrol keys so loadGames does not re-add it from the master list.
 * Nothing runs when the app instance is gone.
 */
package com.zenvetra;

import java.util.Set;

final class RemoveGameWork implements AppUtils.Work<Boolean> {
    final BoostManager manager;
    final String packageName;
    final String activityName;

    RemoveGameWork(BoostManager manager, String packageName, String activityName) {
        this.manager = manager;
        this.packageName = packageName;
        this.activityName = activityName;
    }

    @Override
    public final void execute(AppUtils.Job<Boolean> job) {
        AppUtils.logCaller();
        if (App.getInstance() == null) return;

        BoostManager.removeGame(manager, packageName, activityName, job);

        String k = App.joinPath(packageName, activityName);
        Set<String> set = manager.getDecontrolKeys();
        set.add(k);
        manager.saveDecontrolKeys(set);
    }
}
