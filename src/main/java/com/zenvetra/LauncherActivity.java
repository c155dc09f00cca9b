/*
 * Base activity for the launcher screens that owns a GameLauncher and supplies its user-facing
 * side. The launcher's error messages route to showErrorMessage, which binds an inquiry button,
 * and its dialogs replace the single dialog field after the previous one is dismissed. The launch
 * and toast methods forward to that launcher, while two methods open EditGamesActivity and
 * DirectActivity for a result. The launcher's reporter runs from onCreate until onDestroy.
 */
package com.zenvetra;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class LauncherActivity extends AppCompatActivity {
    /**
     * A weak self reference handed to InquiryDialog so the dialog does not keep the activity
     * alive.
     */
    final WeakReference<LauncherActivity> activityRef =
        new WeakReference<LauncherActivity>(this);
    /**
     * Declared before launcher because field initializers run in textual order; swapping them
     * would pass null to the GameLauncher constructor.
     */
    final BoostStats session = new BoostStats();
    protected AlertDialog dialog = null;
    final GameLauncher launcher = new GameLauncher(this, session) {
        @Override
        protected void showErrorMessage(int id) {
            LauncherActivity.this.showErrorMessage(id);
        }

        @Override
        protected void showDialog(AlertDialog next) {
            // The previous dialog is dismissed before the new one is shown; next must not be null,
            // since show() is called on it.
            AppUtils.dismissQuietly(dialog);
            dialog = null;
            dialog = next;
            dialog.show();
        }
    };

    /**
     * Returns the item at the position RecyclerView.e gives for v, or null when the list has been
     * collected or the position falls outside items, such as -1 or items.size().
     */
    public static ItemInfo findGameAt(WeakReference<RecyclerView> listRef, List<ItemInfo> items, View v) {
        RecyclerView list = listRef.get();
        if (list == null) {
            return null;
        }
        int position = RecyclerView.e(v);
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    private View.OnClickListener createDialogListener() {
        AppUtils.logCaller();
        // Each click dismisses the current dialog and shows the inquiry dialog in its place, doing
        // nothing once the activity is gone.
        return new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppUtils.logCaller();
                if (AppUtils.isActivityGone(LauncherActivity.this)) {
                    return;
                }
                AppUtils.dismissQuietly(dialog);
                dialog = null;
                dialog = InquiryDialog.showInquiryDialog(activityRef.get());
            }
        };
    }
    /**
     * These launch methods and showBoostToast only forward to the shared launcher.
     */
    final void boostAndLaunch(final ItemInfo item) {
        launcher.boostAndLaunch(item);
    }
    final void launchItem(final ItemInfo item, final String from) {
        launcher.launchItem(item, from);
    }
    final void launchGame(ItemInfo item) {
        launcher.launchGame(item);
    }
    /**
     * Items with key "smart-c" open their action URL. All other items first post a log
     * request, when a reporter exists, and then open the market page of the key. A success
     * reports to reportPurchase with the branch's network name, and a failure shows failed_launch.
     */
    final void launchAd(final ItemInfo item, String from) {
        launcher.launchAd(item, from);
    }
    final void showErrorMessage(int id) {
        AppUtils.logCaller();
        // Binds the inquiry button inside R.id.container with the message id and a listener that
        // opens the inquiry dialog.
        InquiryDialog.bindInquiryButton(findViewById(R.id.container), id, createDialogListener());
    }
    final void openEditGames() {
        AppUtils.logCaller();
        if (AppUtils.isActivityGone(this)) {
            return;
        }
        App app = App.getInstance();
        if (app == null) {
            return;
        }
        Intent intent = new Intent(app, EditGamesActivity.class);
        Bundle extras = null;
        // The app_bar scene transition under the name "header" is used only on API 21 and up when
        // Settings.isImportantPerformance is false; otherwise extras stay null and the activity
        // starts without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Settings.isImportantPerformance()) {
            extras = ActivityOptions.makeSceneTransitionAnimation(this,
                new Pair<View, String>(findViewById(R.id.app_bar), "header")).toBundle();
        }
        // Request code 2 comes back with this activity's result; a start that fails shows
        // failed_launch.
        if (!AppUtils.startActivityForResultCompat(this, intent, 2, extras)) {
            showErrorMessage(R.string.failed_launch);
        }
    }
    final void openDirectActivity() {
        AppUtils.logCaller();
        if (AppUtils.isActivityGone(this)) {
            return;
        }
        App app = App.getInstance();
        if (app == null) {
            return;
        }
        Intent intent = new Intent(app, DirectActivity.class);
        Bundle extras = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Settings.isImportantPerformance()) {
            extras = ActivityOptions.makeSceneTransitionAnimation(this,
                new Pair<View, String>(findViewById(R.id.app_bar), "header")).toBundle();
        }
        // Same flow as openEditGames, but for DirectActivity with request code 5.
        if (!AppUtils.startActivityForResultCompat(this, intent, 5, extras)) {
            showErrorMessage(R.string.failed_launch);
        }
    }
    final void showBoostToast() {
        launcher.showBoostToast();
    }
    @Override
    protected void onCreate(Bundle savedState) {
        AppUtils.logCaller();
        super.onCreate(savedState);
        // The reporter starts after super.onCreate and is stopped again in onDestroy.
        launcher.startReporter();
    }
    /**
     * The reporter is flagged cancelled, its load is cancelled and the field is cleared. The dialog
     * is dismissed before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        AppUtils.logCaller();
        launcher.stopReporter();
        AppUtils.dismissQuietly(dialog);
        dialog = null;
        super.onDestroy();
    }
}
