package com.zenvetra;

/**
 * Background work that saves the activity's item list.
 */
final class SaveAction implements AppUtils.Work<Void> {
    final BaseEditActivity activity;

    SaveAction(final BaseEditActivity act) {
        activity = act;
    }

    @Override
    public final void execute(final AppUtils.Job<Void> task) {
        AppUtils.logCaller();
        // save items
        synchronized (activity.items) {
            activity.saveItems(activity.items, task);
        }
        App.logEventWithParam("click_button", "action_name",
                "save_by_" + activity.getScreenName());
    }

}
