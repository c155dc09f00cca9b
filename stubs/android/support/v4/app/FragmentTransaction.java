package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

// Stand-in for the support library's FragmentTransaction: add/show/hide/attach/detach, applied on commit.
public class FragmentTransaction {
    private final FragmentManager fm;
    private final ArrayList<Runnable> ops = new ArrayList<>();

    FragmentTransaction(FragmentManager fm) {
        this.fm = fm;
    }

    public FragmentTransaction add(int containerViewId, g fragment) {
        return add(containerViewId, fragment, null);
    }

    public FragmentTransaction add(final int containerViewId, final g fragment, final String tag) {
        ops.add(() -> {
            fragment.containerId = containerViewId;
            fragment.tag = tag;
            fm.added.add(fragment);
            fm.moveTo(fragment, fm.state);
        });
        return this;
    }

    public FragmentTransaction show(final g fragment) {
        ops.add(() -> fm.setHidden(fragment, false));
        return this;
    }

    public FragmentTransaction hide(final g fragment) {
        ops.add(() -> fm.setHidden(fragment, true));
        return this;
    }

    /** Tears the fragment's view down (L = true) while keeping the fragment. */
    public FragmentTransaction detach(final g fragment) {
        ops.add(() -> {
            fragment.L = true;
            fm.moveTo(fragment, fm.state);
        });
        return this;
    }

    public FragmentTransaction attach(final g fragment) {
        ops.add(() -> {
            fragment.L = false;
            fm.moveTo(fragment, fm.state);
        });
        return this;
    }

    /** Runs the operations on the main thread's next turn. */
    public int commit() {
        // Nothing stops a second commit or a commit after state is saved, where the support
        // library's commit throws IllegalStateException in both cases.
        new Handler(Looper.getMainLooper()).post(this::commitNow);
        return -1;
    }

    public void commitNow() {
        for (Runnable op : ops) op.run();
        ops.clear();
    }
}
