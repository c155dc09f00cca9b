/*
 * Click listener that finishes the activity it holds whenever its view is clicked, with no
 * confirmation step.
 */
package base;

import android.app.Activity;
import android.view.View;

/**
 * The toolbar's up arrow: closes the screen.
 */
public final class ActivityClickListener implements View.OnClickListener {
    private final Activity activity;

    public ActivityClickListener(Activity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
