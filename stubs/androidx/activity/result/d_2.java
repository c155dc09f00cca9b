package androidx.activity.result;

import android.app.Activity;

import androidx.activity.result.contract.ActivityResultContract;

// Stand-in for the launcher androidx's ActivityResultRegistry.register hands out (obfuscated name d_2): starts
// the contract's intent under its own request code; the activity passes the result back through result().
public final class d_2<I, O> extends ActivityResultLauncher<I> {
    private final Activity activity;
    private final int requestCode;
    private final ActivityResultContract<I, O> contract;
    private ActivityResultCallback<O> callback;

    public d_2(Activity activity, int requestCode, ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
        this.callback = callback;
    }

    @Override
    public void launch(I input) {
        if (callback == null) throw new IllegalStateException("Launcher used after unregister()");
        activity.startActivityForResult(contract.createIntent(activity, input), requestCode);
    }

    @Override
    public void unregister() {
        callback = null;
    }

    /** True when the result was for this launcher; its callback then has it. */
    public boolean result(int requestCode, int resultCode, android.content.Intent data) {
        if (requestCode != this.requestCode || callback == null) return false;
        callback.onActivityResult(contract.parseResult(resultCode, data));
        return true;
    }
}
