/*
 * Removes one key from the stored cheats, then adds it to the decontrol cheat keys so getCheats
 * does not add it back from the masters. The result is TRUE, or unset when the app instance is
 * gone.
 */
package com.zenvetra;

import java.util.Set;

final class RemoveCheatWork implements AppUtils.Work<Boolean> {
    final BoostManager manager;
    final String key;

    RemoveCheatWork(BoostManager manager, String key) {
        this.manager = manager;
        this.key = key;
    }

    @Override
    public final void execute(AppUtils.Job<Boolean> job) {
        AppUtils.logCaller();
        if (App.getInstance() == null) return;

        BoostManager.removeCheat(manager, key);

        Set<String> set = manager.getDecontrolCheatKeys();
        set.add(key);
        manager.saveDecontrolCheatKeys(set);
        job.setResult(Boolean.TRUE);
    }
}
