package actions;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.view.MenuProvider;

import com.zenvetra.R;

/**
 * Kind 0: the shortcut picker's menu keeps only the search of the grid's menu.
 */
public final class MenuCallback implements MenuProvider {
    private final Activity activity;
    private final int kind;

    public MenuCallback(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        menu.removeItem(R.id.action_direct);
        menu.removeItem(R.id.action_done_all);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }
}
