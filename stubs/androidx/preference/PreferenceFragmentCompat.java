package androidx.preference;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

// Stand-in for androidx's PreferenceFragmentCompat: the manager's screen shown as a scrolling list of rows.
// d0_3 = the manager (made in onCreate), f0 = has a screen, g0 = view ready, i0 = the handler whose message 1
// (re)binds the rows.
public abstract class PreferenceFragmentCompat extends Fragment {
    public PreferenceManager d0_3;
    public boolean f0;
    public boolean g0;
    public final Handler i0 = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what != 1) return false;
        bindPreferences();
        return true;
    });
    private LinearLayout list;

    public abstract void onCreatePreferences(String rootKey);

    /** Preference of the given key, or null. */
    public Preference findPreference(String key) {
        return d0_3 == null || d0_3.g == null ? null : d0_3.g.x(key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d0_3 = new PreferenceManager(requireContext());
        // The root key is always null here, where androidx's fragment reads it from the fragment's
        // arguments.
        onCreatePreferences(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        // The rows sit in a vertical LinearLayout inside a ScrollView in this stub, where
        // androidx's fragment shows them in a RecyclerView.
        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        return scroll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (f0) bindPreferences();
        g0 = true;
    }

    @Override
    public void onDestroyView() {
        i0.removeMessages(1);
        if (f0 && d0_3.g != null) d0_3.g.n();
        list = null;
        super.onDestroyView();
    }

    private void bindPreferences() {
        if (list == null || d0_3.g == null) return;
        list.removeAllViews();
        addRows(d0_3.g);
    }

    private void addRows(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            list.addView(preference.view(list));
            if (preference instanceof PreferenceGroup) addRows((PreferenceGroup) preference);
        }
    }
}
