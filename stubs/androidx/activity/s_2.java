package androidx.activity;

import android.window.OnBackInvokedCallback;

import kotlin.jvm.functions.Function0;

// Stand-in for androidx.activity's OnBackInvokedCallback lambda group (short name s_2, the int is the
// lambda's id; 1 = the callback OnBackPressedDispatcher's Api33Impl makes): a back gesture invokes the action.
public final class s_2 implements OnBackInvokedCallback {
    private final Function0<?> action;
    private final int id;

    public s_2(Function0<?> action, int id) {
        this.action = action;
        this.id = id;
    }

    @Override
    public void onBackInvoked() {
        if (id == 1) action.invoke();
    }
}
