/*
 * Base activity that owns one BoostTracker, one GameLauncher bound to it, and the single dialog
 * slot the launcher fills. The item methods forward straight to the launcher. showMessage attaches
 * the inquiry button, and a tap on it replaces the current dialog. onCreate starts the launcher's
 * reporter and onDestroy stops it, so ad taps are reported only while the screen exists.
 */
package base;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvetra.AppUtils;
import com.zenvetra.Booster;
import com.zenvetra.GameLauncher;
import com.zenvetra.InquiryDialog;
import com.zenvetra.ItemInfo;

import core.BoostTarget;
import core.BoostTracker;

import items.GameItem;

import prefs.AppPreferences;

/**
 * Base of the other version's screens (the first version's LauncherActivity): launches and boosts
 * games through the shared GameLauncher, shows errors with the inquiry button, and reads the
 * settings.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Passed to the launcher as its session, so boosts, the toast and notifications all read the
     * same memory figures.
     */
    public final BoostTracker tracker = new BoostTracker();
    /**
     * The one dialog slot: each new dialog dismisses the previous one before taking its place, so
     * at most one is on screen.
     */
    protected AlertDialog dialog = null;
    public final GameLauncher launcher = new GameLauncher(this, tracker) {
        @Override
        protected void showErrorMessage(int id) {
            showMessage(id);
        }

        @Override
        protected void showDialog(AlertDialog next) {
            AppUtils.dismissQuietly(dialog);
            dialog = next;
            dialog.show();
        }

        @Override
        protected Booster.BoostInfo boostInfo(GameItem item) {
            // Items become BoostTarget rather than the launcher's default BoostInfo, both for
            // notifications and for scheduling.
            return new BoostTarget(item.key, item.subcategory, item.title);
        }
    };
    private AppPreferences appPreferences = null;

    /**
     * Boosts, then launches the item's activity (LauncherActivity.boostAndLaunch).
     */
    public void openItem(GameItem item) {
        launcher.boostAndLaunch(item);
    }

    /**
     * Opens the store for an unselected item; otherwise launches one of its entries, boosting first
     * when set (LauncherActivity.launchItem).
     */
    public void boostItem(GameItem item, String from) {
        launcher.launchItem(item, from);
    }

    /**
     * Follows an ad, reporting the tap (LauncherActivity.launchAd).
     */
    public void launchAd(ItemInfo item, String from) {
        launcher.launchAd(item, from);
    }

    /**
     * The message with the inquiry button, on the layout's container.
     */
    public void showMessage(int id) {
        InquiryDialog.bindInquiryButton(getWindow().getDecorView(), id, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap can arrive after the screen has closed, and then no dialog is opened.
                if (AppUtils.isActivityGone(BaseActivity.this)) {
                    return;
                }
                AppUtils.dismissQuietly(dialog);
                dialog = InquiryDialog.showInquiryDialog(BaseActivity.this);
            }
        });
    }

    /**
     * The settings (the default preference file); getSettings and settings are other names for it.
     */
    public AppPreferences getAppPreferences() {
        // Created on first use and then reused, so all three accessors return the same object.
        if (appPreferences == null) {
            appPreferences = new AppPreferences(this);
        }
        return appPreferences;
    }

    public AppPreferences getSettings() {
        return getAppPreferences();
    }

    public AppPreferences settings() {
        return getAppPreferences();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each onCreate starts a fresh reporter, which the matching onDestroy cancels.
        launcher.startReporter();
    }

    @Override
    protected void onDestroy() {
        // The reporter is cancelled and the dialog dismissed before super.onDestroy runs, while
        // the activity can still do both.
        launcher.stopReporter();
        AppUtils.dismissQuietly(dialog);
        dialog = null;
        super.onDestroy();
    }
}
