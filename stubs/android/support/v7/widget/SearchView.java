package android.support.v7.widget;

import android.content.Context;

// Stand-in for the support library's SearchView: the framework SearchView (made by the menu inflater through
// android:actionViewClass); the listener c_2 hears every text change and every submit.
public class SearchView extends android.widget.SearchView {
    /** OnQueryTextListener */
    public interface c_2 {
        boolean a(String query);
    }

    public SearchView(Context context) {
        super(context);
    }

    public void setOnQueryTextListener(final c_2 listener) {
        // Submits and text changes both reach a; the library's listener has separate methods.
        setOnQueryTextListener(listener == null ? null : new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.a(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.a(newText);
            }
        });
    }
}
