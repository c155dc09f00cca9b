// Stand-in for androidx.work.impl.utils.CancelWorkRunnable under its R8 name (merged variants; variant 1 = forName):
// run() cancels the unique work of that name in the given work manager, stopping a running worker.
package p2;

import g2.z_2;

public final class b_2 implements Runnable {
    private final z_2 workManager;
    private final String name;
    private final int variant;

    public b_2(z_2 workManager, String name, int variant) {
        this.workManager = workManager;
        this.name = name;
        this.variant = variant;
    }

    @Override
    public void run() {
        if (variant == 1) {
            workManager.cancelUniqueWork(name);
        }
    }
}
