package android.support.v7.view.menu;

import android.widget.PopupMenu;

// Stand-in for the support library's MenuPopupHelper: shows and dismisses a popup menu (framework PopupMenu).
public class MenuPopupHelper {
    public final PopupMenu popup;

    public MenuPopupHelper(PopupMenu popup) {
        this.popup = popup;
    }

    /** show */
    public void a() {
        popup.show();
    }

    /** dismiss */
    public void d() {
        popup.dismiss();
    }
}
