/*
 * Edits an options menu that was already inflated, choosing what to remove by kind. For kind 1 it
 * also handles the direct-entry item. That item either goes through the editor's unsaved-changes
 * confirmation or straight to proceedDirect, which opens the direct input screen through the
 * editor's launcher. onCreateMenu only removes items, and onMenuItemSelected claims no other item.
 */
package actions;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.view.MenuProvider;

import com.zenvetra.R;
import com.zenvetra.ui.cheats.EditCheatsActivity;
import com.zenvetra.ui.directinput.DirectInputActivity;

/**
 * Kind 0: the shortcut picker's menu keeps only the search of the grid's menu. Kind 1: the cheats
 * editor's direct entry opens the direct input screen, asking first when there are unsaved changes.
 * Kinds 3 and 5 (games editor, white list): the menu has no direct entry. Kind 2 is the direct input
 * screen's (menu.ActivityMenuProvider).
 */
public class MenuCallback implements MenuProvider {
    private final Activity activity;
    private final int kind;

    public MenuCallback(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        // Kind 1 keeps the whole menu, including the direct entry it handles below.
        if (kind == 1) {
            return;
        }
        // Every other kind loses the direct item, and kind 0 also loses action_done_all, which
        // leaves only the search.
        menu.removeItem(R.id.action_direct);
        if (kind == 0) {
            menu.removeItem(R.id.action_done_all);
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        // Returning false leaves every other item, and every other kind, to the activity or to
        // other providers.
        if (kind != 1 || menuItem.getItemId() != R.id.action_direct) {
            return false;
        }
        // Kind 1 is only used with an EditCheatsActivity, because any other activity would fail
        // this cast.
        EditCheatsActivity editor = (EditCheatsActivity) activity;
        if (editor.edit.changed) {
            // Argument 3 is the kind the confirmation's listener acts on after a yes, so the
            // direct screen opens only once the user agrees to drop the changes.
            editor.confirmChanged(3);
        } else {
            proceedDirect(editor);
        }
        return true;
    }

    /**
     * Opens the direct input screen; its OK result reaches the editor's launcher callback.
     */
    public static void proceedDirect(EditCheatsActivity editor) {
        editor.launcher.launch(new Intent(editor, DirectInputActivity.class));
    }
}
