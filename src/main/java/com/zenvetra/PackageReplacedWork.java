package com.zenvetra;

import android.content.SharedPreferences;

/**
 * Reports TRUE when the saved games string holds a game of the package, after bumping the icon
 * timestamp. No result is set when the app instance is gone.
 */
final class PackageReplacedWork implements AppUtils.Work<Boolean> {
    final BoostManager manager;
    final String packageName;

    PackageReplacedWork(BoostManager manager, String packageName) {
        this.manager = manager;
        this.packageName = packageName;
    }

    @Override
    public final void execute(AppUtils.Job<Boolean> job) {
        AppUtils.logCaller();
        App.updateIconTimestamp();
        App context = App.getInstance();
        if (context == null) return;
        SharedPreferences prefs = manager.getGamesPrefs(context);
        String games = "," + prefs.getString("games", "");
        job.setResult(games.contains("," + packageName + "/") ? Boolean.TRUE : Boolean.FALSE);
    }
}
