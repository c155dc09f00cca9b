package androidx.fragment.app;

import android.content.Context;
import android.support.v4.app.g;

// Stand-in for androidx's Fragment: the support stand-in's fragment (g) under the androidx names. L = mCalled,
// set by z(), the destroy callback.
public class Fragment extends g {
    public boolean L;

    public final FragmentActivity getActivity() {
        return j() instanceof FragmentActivity ? (FragmentActivity) j() : null;
    }

    public final Context requireContext() {
        if (j() == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return j();
    }

    @Override
    public void onDestroy() {
        z();
    }

    /** onDestroy */
    public void z() {
        L = true;
    }
}
