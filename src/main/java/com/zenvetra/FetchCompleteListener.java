/*
 * When a(task) runs and task.b() is true, calls b() on the shared FirebaseConfig's remoteConfig if
 * it is set; any exception nulls that field, which sends every FirebaseConfig getter to its
 * fallback.
 */
package com.zenvetra;

final class FetchCompleteListener implements com.google.android.gms.f.c_2<Void> {
    FetchCompleteListener(FirebaseConfig config) {
        this.config = config;
    }

    @Override
    public final void a(com.google.android.gms.f.g<Void> task) {
        AppUtils.logCaller();
        try {
            if (!task.b()) {
                return;
            }

            com.google.firebase.e.a_2 remote_config = this.config.remoteConfig;
            if (remote_config == null) {
                return;
            }

            remote_config.b();
        }
        catch (Exception e) {
            AppUtils.logError(e);
            this.config.remoteConfig = null;
        }
    }

    private final FirebaseConfig config;
}
