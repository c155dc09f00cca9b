package e;

import androidx.appcompat.app.ActionBar;

// Stand-in for androidx's ActionBar (obfuscated name e.b_2), the object AppCompatActivity e.o_2 hands out.
public class b_2 extends ActionBar {
    private final android.app.ActionBar bar;

    public b_2(android.app.ActionBar bar) {
        super(bar);
        this.bar = bar;
    }

    /** setDisplayHomeAsUpEnabled */
    public void E(boolean showHomeAsUp) {
        setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** A display setter whose argument was folded away: enables the home button. */
    public void F() {
        bar.setHomeButtonEnabled(true);
    }

    /** setTitle(CharSequence) */
    public void I(CharSequence title) {
        setTitle(title);
    }
}
