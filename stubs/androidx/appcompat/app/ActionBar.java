package androidx.appcompat.app;

import android.support.v7.app.a_2;

// Stand-in for androidx's ActionBar: the support stand-in's action bar (a_2) under the real androidx names.
public abstract class ActionBar extends a_2 {
    private final android.app.ActionBar bar;

    protected ActionBar(android.app.ActionBar bar) {
        super(bar);
        this.bar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        a(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void setTitle(int title) {
        a(title);
    }

    public void setTitle(CharSequence title) {
        a(title);
    }
}
