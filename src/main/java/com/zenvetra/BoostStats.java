/*
 * Records memory readings taken before and after a boost: total and available memory, the usage
 * percent derived from them, and the amount freed between the two readings. snapshotBefore has to
 * run before snapshotAfter, because release is computed from freeBefore.
 */
package com.zenvetra;

public class BoostStats {
    long total;
    long freeBefore;
    long freeAfter;
    int rateBefore;
    public int rateAfter;
    float release;

    final void shiftSnapshot(final App app) {
        AppUtils.logCaller();
        // Moves the last after-reading into the before slot, so the next release is measured from
        // the previous reading rather than from the first one.
        freeBefore = freeAfter;
        rateBefore = rateAfter;
        snapshotAfter(app);
    }

    final void snapshotBefore(final App app) {
        AppUtils.logCaller();
        total = app.getTotalMemory();
        freeBefore = app.getAvailMemory();
        rateBefore = App.usagePercent(freeBefore, total);
    }

    final void snapshotAfter(final App app) {
        AppUtils.logCaller();
        total = app.getTotalMemory();
        freeAfter = app.getAvailMemory();
        rateAfter = App.usagePercent(freeAfter, total);
        release = App.megabytesFreed(freeBefore, freeAfter);
    }

    @Override
    public String toString() {
        return BoostStats.class.getSimpleName()
                + "{ total:" + total + ", freeBefore:" + freeBefore + ", freeAfter:" + freeAfter
                + ", rateBefore:" + rateBefore + ", rateAfter:" + rateAfter
                + ", release:" + release + " }";
    }

}
