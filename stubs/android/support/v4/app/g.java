package android.support.v4.app;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Stand-in for the support library's Fragment (short name g): real-named entry points call the short-named
// bodies; the host (FragmentManager of a FragmentActivity) drives the lifecycle.
public class g {
    /** State: 0 initializing, 1 created, 2 activity created, 3 stopped, 4 started, 5 resumed. */
    public int k;
    /** The fragment's view, set while it exists. */
    public View S;
    /** True while detached from its host's UI. */
    public boolean L;

    h host;
    int containerId;
    String tag;
    boolean inLayout, hidden, userVisibleHint = true;
    Bundle savedState;

    /** getActivity(): null before attach and after detach. */
    public final h j() {
        return host;
    }

    /** getResources(). */
    public final Resources k() {
        return getResources();
    }

    public final Resources getResources() {
        if (host == null) throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        return host.getResources();
    }

    /**
     * These callbacks do not check that overrides call through to super, which the support
     * Fragment enforces with SuperNotCalledException.
     */
    public void onCreate(Bundle savedInstanceState) {
        c(savedInstanceState);
    }

    public void c(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public void onResume() {
        n();
    }

    public void n() {
    }

    public void onPause() {
        o();
    }

    public void o() {
    }

    public void onDestroyView() {
        p();
    }

    public void p() {
    }

    public void onSaveInstanceState(Bundle outState) {
        d(outState);
    }

    public void d(Bundle outState) {
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        b(isVisibleToUser);
    }

    public void b(boolean isVisibleToUser) {
        // Only records the hint; the support Fragment also runs a deferred start when the hint
        // turns true on an added fragment below the started state.
        userVisibleHint = isVisibleToUser;
    }
}
