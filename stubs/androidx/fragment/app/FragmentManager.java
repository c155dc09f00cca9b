package androidx.fragment.app;

import android.support.v4.app.g;

// Stand-in for androidx's FragmentManager: the support stand-in's manager, finding androidx fragments.
public class FragmentManager extends android.support.v4.app.FragmentManager {
    FragmentManager(FragmentActivity host) {
        super(host);
    }

    @Override
    public Fragment findFragmentByTag(String tag) {
        g fragment = super.findFragmentByTag(tag);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }
}
