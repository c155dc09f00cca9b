package android.support.v7.app;

// Stand-in for the support library's ActionBar (real name); the members are on a_2.
public class ActionBar extends a_2 {
    ActionBar(android.app.ActionBar bar) {
        super(bar);
    }
}
