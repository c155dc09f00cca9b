/*
 * Only onCreate, onCreateView, onViewCreated, onResume, onPause, onDestroyView, onDestroy and
 * onSaveInstanceState are ever called; unlike the support library, onAttach, onActivityCreated,
 * onStart, onStop and onDetach never are, and the start and stop steps only change the recorded
 * state.
 */
package android.support.v4.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

// Stand-in for the support library's FragmentManager: keeps a FragmentActivity's fragments and moves each
// through the Fragment lifecycle (real order) in step with the activity.
public class FragmentManager {
    static final String STATE_KEY = "android:support:fragments";

    final h host;
    final ArrayList<g> added = new ArrayList<>();
    int state;
    Bundle saved;

    protected FragmentManager(h host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    void dispatch(int to) {
        state = to;
        for (g f : new ArrayList<>(added)) moveTo(f, to);
    }

    void moveTo(g f, int to) {
        if (f.L && to > 1) to = 1;
        if (f.k == 0 && to > 0) {
            f.host = host;
            f.savedState = saved == null ? null : saved.getBundle(key(f));
            f.k = 1;
            f.onCreate(f.savedState);
        }
        if (f.k == 1 && to > 1) {
            if (f.S == null) {
                ViewGroup container = null;
                if (f.containerId != 0) {
                    container = host.findViewById(f.containerId);
                    if (container == null)
                        throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.containerId) + " for fragment " + f);
                }
                createView(f, container);
            }
            f.k = 2;
        }
        if (f.k >= 2 && f.k < 4 && to >= 4) f.k = 4;
        if (f.k == 4 && to == 5) {
            f.k = 5;
            f.onResume();
        }
        if (f.k == 5 && to < 5) {
            f.k = 4;
            f.onPause();
        }
        if (f.k == 4 && to < 4) f.k = 3;
        if (f.k > 1 && to < 2) {
            f.k = 1;
            f.onDestroyView();
            View v = f.S;
            f.S = null;
            if (v != null && v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
        }
        if (f.k == 1 && to < 1) {
            f.k = 0;
            f.onDestroy();
            f.host = null;
        }
    }

    void createView(g f, ViewGroup container) {
        View v = f.onCreateView(host.getLayoutInflater(), container, f.savedState);
        f.S = v;
        if (v == null) return;
        if (!f.inLayout && container != null) container.addView(v);
        if (f.hidden) v.setVisibility(View.GONE);
        f.onViewCreated(v, f.savedState);
    }

    /**
     * Searches only the added fragments, newest first, whereas the library also searches fragments
     * on the back stack.
     */
    public g findFragmentByTag(String tag) {
        for (int i = added.size() - 1; i >= 0; i--)
            if (tag != null && tag.equals(added.get(i).tag)) return added.get(i);
        return null;
    }

    /** Takes a fragment out: it goes through its teardown and leaves the list. */
    public void remove(g f) {
        moveTo(f, 0);
        added.remove(f);
    }

    /** A fragment from a layout's fragment tag: created at once, its view returned to the inflater. */
    View inflate(g f, View parent, int id, String tag) {
        f.inLayout = true;
        f.containerId = id;
        f.tag = tag;
        added.add(f);
        moveTo(f, 1);
        createView(f, parent instanceof ViewGroup ? (ViewGroup) parent : null);
        moveTo(f, Math.max(state, 1));
        if (f.S == null) throw new IllegalStateException("Fragment " + f.getClass().getName() + " did not create a view.");
        if (id != View.NO_ID) f.S.setId(id);
        return f.S;
    }

    void setHidden(g f, boolean hidden) {
        f.hidden = hidden;
        if (f.S != null) f.S.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    Bundle save() {
        Bundle out = new Bundle();
        for (g f : added) {
            if (f.k == 0) continue;
            Bundle b = new Bundle();
            f.onSaveInstanceState(b);
            out.putBundle(key(f), b);
        }
        return out;
    }

    static String key(g f) {
        return f.getClass().getName() + '#' + f.containerId + '#' + f.tag;
    }
}
