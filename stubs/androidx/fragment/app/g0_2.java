package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import kotlin.jvm.functions.Function1;

// Stand-in for the OnBackPressedCallback androidx's OnBackPressedDispatcherKt.addCallback makes (short name
// g0_2): enabled from the start, a back press invokes the action with this callback.
public final class g0_2 extends OnBackPressedCallback {
    private final Function1<? super OnBackPressedCallback, ?> action;

    public g0_2(Function1<? super OnBackPressedCallback, ?> action) {
        super(true);
        this.action = action;
    }

    @Override
    public void handleOnBackPressed() {
        action.invoke(this);
    }
}
