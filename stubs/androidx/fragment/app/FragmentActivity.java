package androidx.fragment.app;

import androidx.activity.ComponentActivity;

// Stand-in for androidx's FragmentActivity: the support stand-in's fragment host (h), handing out its manager
// under the androidx type.
public class FragmentActivity extends ComponentActivity {
    @Override
    public FragmentManager getSupportFragmentManager() {
        return (FragmentManager) super.getSupportFragmentManager();
    }

    @Override
    protected android.support.v4.app.FragmentManager newFragmentManager() {
        return new FragmentManager(this);
    }
}
