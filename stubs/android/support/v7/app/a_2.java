package android.support.v7.app;

// Stand-in for the support library's ActionBar (short name a_2), over the framework action bar.
public abstract class a_2 {
    final android.app.ActionBar bar;

    protected a_2(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** setDisplayHomeAsUpEnabled */
    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setTitle(int) */
    public void a(int title) {
        bar.setTitle(title);
    }

    /** setTitle(CharSequence) */
    public void a(CharSequence title) {
        bar.setTitle(title);
    }
}
