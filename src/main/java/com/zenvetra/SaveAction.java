/*
 * Runs an ItemEdit save. While holding the lock on the grid's item list, it hands that list and
 * the job to saveItems, then logs a save event named after the grid's screen.
 */
package com.zenvetra;

final class SaveAction implements AppUtils.Work<Void> {
    final ItemEdit edit;

    SaveAction(final ItemEdit edit) {
        this.edit = edit;
    }

    @Override
    public final void execute(final AppUtils.Job<Void> task) {
        AppUtils.logCaller();
        // save items
        synchronized (edit.grid.items) {
            edit.saveItems(edit.grid.items, task);
        }
        App.logEventWithParam("click_button", "action_name",
                "save_by_" + edit.grid.getScreenName());
    }

}
