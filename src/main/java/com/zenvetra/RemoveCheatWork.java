package com.zenvetra;

import java.util.Set;

/**
 * Removes a cheat and records its key as removed by the user, so getCheats does not add it back.
 * Reports TRUE unless the app instance is gone.
 */
final class RemoveCheatWork implements AppUtils.Work<Boolean> {
    final BoostManager manager;
    final String packageName;

    RemoveCheatWork(BoostManager manager, String packageName) {
        this.manager = manager;
        this.packageName = packageName;
    }

    @Override
    public final void execute(AppUtils.Job<Boolean> job) {
        AppUtils.logCaller();
        if (App.getInstance() == null) return;

        BoostManager.removeCheat(manager, packageName);

        Set<String> set = manager.getDecontrolCheatKeys();
        set.add(packageName);
        manager.saveDecontrolCheatKeys(set);
        job.setResult(Boolean.TRUE);
    }
}
