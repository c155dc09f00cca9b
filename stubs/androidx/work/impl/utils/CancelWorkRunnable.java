// Stand-in for androidx.work.impl.utils.CancelWorkRunnable: forName's run() cancels the unique work of that name in
// the given work manager, stopping a running worker.
package androidx.work.impl.utils;

import androidx.work.impl.WorkManagerImpl;

public final class CancelWorkRunnable implements Runnable {
    private final WorkManagerImpl workManager;
    private final String name;

    private CancelWorkRunnable(WorkManagerImpl workManager, String name) {
        this.workManager = workManager;
        this.name = name;
    }

    public static CancelWorkRunnable forName(String name, WorkManagerImpl workManager) {
        return new CancelWorkRunnable(workManager, name);
    }

    @Override
    public void run() {
        workManager.cancelUniqueWork(name);
    }
}
