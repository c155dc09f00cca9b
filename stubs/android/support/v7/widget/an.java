package android.support.v7.widget;

import android.content.Context;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.MenuItem;
import android.view.View;

// Stand-in for the support library's PopupMenu (short name an) on the framework PopupMenu; field b = popup
// helper, c = item click listener (read at click time).
public class an {
    /** OnMenuItemClickListener */
    public interface a {
        boolean a(MenuItem item);
    }

    public final MenuPopupHelper b;
    public a c;

    public an(Context context, View anchor) {
        android.widget.PopupMenu popup = new android.widget.PopupMenu(context, anchor);
        popup.setOnMenuItemClickListener(item -> c != null && c.a(item));
        b = new MenuPopupHelper(popup);
    }

    /** inflate */
    public void a(int menuRes) {
        b.popup.inflate(menuRes);
    }
}
