package android.support.v7.widget;

import android.content.Context;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

// Stand-in for the support library's PopupMenu (real name) on the framework PopupMenu; field a = menu,
// b = popup helper, c = item click listener (read at click time).
public class PopupMenu {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public final Menu a;
    public final MenuPopupHelper b;
    public OnMenuItemClickListener c;

    public PopupMenu(Context context, View anchor) {
        android.widget.PopupMenu popup = new android.widget.PopupMenu(context, anchor);
        popup.setOnMenuItemClickListener(item -> c != null && c.onMenuItemClick(item));
        a = popup.getMenu();
        b = new MenuPopupHelper(popup);
    }

    /** inflate */
    public void a(int menuRes) {
        b.popup.inflate(menuRes);
    }
}
