package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.View;

// Stand-in for the support library's FragmentActivity (short name h): hosts support fragments, drives their
// lifecycle with its own and creates the fragments named by <fragment> tags in its layouts (a class given as a theme
// attribute, ?attr/name, is the one the activity's theme names).
public class h extends Activity {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final FragmentManager fragments = newFragmentManager();

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    /** The manager kept for this activity's whole life. */
    protected FragmentManager newFragmentManager() {
        return new FragmentManager(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.saved = savedInstanceState == null ? null : savedInstanceState.getBundle(FragmentManager.STATE_KEY);
        fragments.dispatch(1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first start jumps from state 1 to 4, whereas FragmentActivity first moves its
        // fragments to the activity-created state 2.
        fragments.dispatch(4);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragments.dispatch(5);
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragments.dispatch(4);
    }

    @Override
    protected void onStop() {
        super.onStop();
        fragments.dispatch(3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragments.dispatch(0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(FragmentManager.STATE_KEY, fragments.save());
    }

    /** The window's inflater asks the activity for tags it does not know; support fragments are made here. */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) return super.onCreateView(parent, name, context, attrs);
        String cls = attrs.getAttributeValue(null, "class");
        if (cls == null) cls = attrs.getAttributeValue(ANDROID, "name");
        if (cls != null && cls.startsWith("?")) {
            // A theme attribute names the class, so each activity's theme picks its fragment.
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(Integer.parseInt(cls.substring(1)), value, true);
            cls = String.valueOf(value.string);
        }
        Object fragment;
        try {
            fragment = Class.forName(cls, true, getClassLoader()).getConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new InflateException("Unable to instantiate fragment " + cls, e);
        }
        if (!(fragment instanceof g)) return super.onCreateView(parent, name, context, attrs);
        return fragments.inflate((g) fragment, parent, attrs.getAttributeResourceValue(ANDROID, "id", View.NO_ID),
                attrs.getAttributeValue(ANDROID, "tag"));
    }
}
