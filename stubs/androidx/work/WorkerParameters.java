// Stand-in for androidx.work.WorkerParameters: what a worker is started with (its run id and input data).
package androidx.work;

import android.os.Bundle;

import java.util.UUID;

public final class WorkerParameters {
    private final UUID id;
    private final Bundle inputData;

    public WorkerParameters(UUID id, Bundle inputData) {
        this.id = id;
        this.inputData = inputData;
    }

    public UUID getId() {
        return id;
    }

    /** The input data the work was enqueued with (a copy; empty when none was given). */
    public Bundle getInputData() {
        // A Bundle copy here, where androidx gives a Data object.
        return new Bundle(inputData);
    }
}
