package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

// Stand-in for androidx's ActivityResultContract: the intent for an input, and the output from a result.
public abstract class ActivityResultContract<I, O> {
    public abstract Intent createIntent(Context context, I input);

    /**
     * No getSynchronousResult, unlike the library's contract.
     */
    public abstract O parseResult(int resultCode, Intent intent);
}
