/*
 * One handler serves both back paths. The no-argument invoke makes the decision, and the form that
 * takes the OnBackPressedCallback just delegates to it, so both paths behave the same.
 */
package back;

import androidx.activity.OnBackPressedCallback;

import com.zenvetra.ui.directinput.DirectInputActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Back on the direct input screen (kind 6), from the back gesture callback or the back press
 * callback: with unsaved changes it asks first, otherwise the screen closes.
 */
public final class BackPressedAction implements Function0<Unit>, Function1<OnBackPressedCallback, Unit> {
    public final DirectInputActivity activity;
    public final int kind;

    public BackPressedAction(DirectInputActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        // changed is read at the moment of the press, so edits made after the callback was
        // registered still bring up the dialog.
        if (activity.changed) {
            DirectInputActivity.showChangedDialog(activity);
        } else {
            activity.finish();
        }
        // Both Kotlin function interfaces expect a Unit return, which is why the value is returned
        // here.
        return Unit.INSTANCE;
    }

    @Override
    public final Unit invoke(OnBackPressedCallback callback) {
        return invoke();
    }
}
