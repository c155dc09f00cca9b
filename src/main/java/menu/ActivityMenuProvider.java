/*
 * Inflates the direct input menu, keeps a weak reference to it on the screen and handles its four
 * items, returning false for any other id. Save either submits at once or, while a fetch is
 * pending and loading, starts one timer that polls each second until the fetch ends or the wait
 * runs out.
 */
package menu;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.zenvetra.AppUtils;
import com.zenvetra.R;
import com.zenvetra.ui.directinput.DirectInputActivity;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import actions.MenuCallback;

/**
 * Menu of the direct input screen (actions.MenuCallback kind 2): up, web search, refetch and save. A save waits up to
 * nine seconds for a running page fetch.
 */
public final class ActivityMenuProvider extends MenuCallback {
    private final DirectInputActivity screen;

    public ActivityMenuProvider(DirectInputActivity activity, int kind) {
        super(activity, kind);
        this.screen = activity;
    }

    @Override
    public final void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.direct, menu);
        // The weak reference lets the screen reach its menu without keeping it alive.
        screen.menuRef = new WeakReference<>(menu);
    }

    private String text(int id) {
        // The view must be a TextView; String.valueOf turns a null text into the word null rather
        // than failing.
        return String.valueOf(((TextView) screen.findViewById(id)).getText()).trim();
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // With unsaved changes, up asks first through the changed dialog.
                if (screen.changed) {
                    DirectInputActivity.showChangedDialog(screen);
                } else {
                    android.support.v4.app.x.a(screen);
                }
                return true;
            case R.id.action_search: {
                String title = text(android.R.id.title);
                String url = text(android.R.id.copyUrl);
                // Tries a web search for the title, then opening a valid URL from the field, then
                // a search with an empty query; the failure message appears only when all three
                // fail.
                boolean done = !TextUtils.isEmpty(title) && screen.searchWeb(title);
                done = done || (URLUtil.isValidUrl(url) && AppUtils.openUrl(screen, url));
                if (!done && !screen.searchWeb("")) {
                    screen.showMessage(R.string.failed_launch);
                }
                return true;
            }
            case R.id.action_refresh:
                screen.fetchIcon(true);
                return true;
            case R.id.action_done_all:
                if (screen.pendingCall == null || !screen.loading) {
                    screen.validateAndSubmit();
                } else if (screen.timer == null) {
                    screen.timer = new Timer(false);
                    screen.timer.schedule(new TimerTask() {
                        private int ticks = 0;

                        @Override
                        public void run() {
                            // The first tick comes after one second and the rest each second after
                            // it; the ninth, at about nine seconds, makes ticks 9 and submits even
                            // with the fetch still running.
                            if (++ticks > 8 || screen.pendingCall == null || !screen.loading) {
                                cancel();
                                screen.timer = null;
                                // The timer runs on its own thread, so the submit is posted to the
                                // UI thread.
                                screen.runOnUiThread(screen::validateAndSubmit);
                            }
                        }
                    }, 1000, 1000);
                }
                return true;
            default:
                return false;
        }
    }
}
