// Stand-in for Firebase JobDispatcher's Trigger (short names): an execution window in seconds.
package com.firebase.jobdispatcher;

public final class y {
    final int start;
    final int end;

    private y(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /** executionWindow */
    public static y a(int start, int end) {
        // Takes any bounds, where the library rejects a negative start or an end before the start.
        return new y(start, end);
    }
}
