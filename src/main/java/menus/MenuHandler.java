package menus;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.view.MenuProvider;

import com.zenvetra.R;

/**
 * Menu of an edit screen (kinds 3 and 5): the screen offers no direct entry.
 */
public class MenuHandler implements MenuProvider {
    public final Activity activity;
    public final int kind;

    public MenuHandler(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        menu.removeItem(R.id.action_direct);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }
}
