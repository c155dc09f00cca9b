package androidx.activity.result;

// Stand-in for androidx's ActivityResultLauncher: starts the activity its contract makes from the input.
public abstract class ActivityResultLauncher<I> {
    /**
     * No options overload or getContract, unlike the library.
     */
    public abstract void launch(I input);

    public abstract void unregister();
}
