package com.zenvetra;

/**
 * Result callback for a cheat removal; a TRUE result goes to handleRemoveResult.
 */
final class RemoveCheatCallback implements AppUtils.ResultCallback {
    final BoostManager manager;
    final String key;

    RemoveCheatCallback(BoostManager manager, String key) {
        this.manager = manager;
        this.key = key;
    }

    @Override
    public final void onError(Exception e) {
        AppUtils.logError(e);
    }

    @Override
    public final void onSuccess(Object obj) {
        Boolean result = (Boolean) obj;
        AppUtils.logCaller();
        BoostManager.handleRemoveResult(result, key);
    }
}
