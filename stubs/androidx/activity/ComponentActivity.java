package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.h;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;

// Stand-in for androidx's ComponentActivity (real name never written by the app), on the support stand-in's
// FragmentActivity h: a Lifecycle driven by the activity's callbacks, a back dispatcher, launchers for
// activity results (usable from field initializers) and menu providers that fill and handle the options menu.
public class ComponentActivity extends h implements LifecycleOwner {
    private static final int FIRST_REQUEST = 0xA000;

    /**
     * Only LifecycleOwner here; the library's activity also owns a ViewModelStore and a
     * SavedStateRegistry.
     */
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher(super::onBackPressed);
    /**
     * Launchers live only in this instance; the library saves pending request codes in the saved
     * state, so results reach a recreated activity.
     */
    private final ArrayList<Launcher<?, ?>> launchers = new ArrayList<>();
    private final ArrayList<MenuProvider> menuProviders = new ArrayList<>();

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        onBackPressedDispatcher.onBackPressed();
    }

    public <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract,
            ActivityResultCallback<O> callback) {
        // Codes count up from FIRST_REQUEST in registration order, with no lifecycle check; the
        // library picks random request codes and throws when registering after the activity has
        // started.
        Launcher<I, O> launcher = new Launcher<>(this, FIRST_REQUEST + launchers.size(), contract, callback);
        launchers.add(launcher);
        return launcher;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Launcher<?, ?> launcher : launchers)
            if (launcher.result(requestCode, resultCode, data)) return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** The provider's items follow the activity's own; it leaves when its owner is destroyed. */
    public void addMenuProvider(final MenuProvider provider, LifecycleOwner owner) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        menuProviders.add(provider);
        invalidateOptionsMenu();
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event != Lifecycle.Event.ON_DESTROY) return;
                menuProviders.remove(provider);
                source.getLifecycle().removeObserver(this);
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        boolean show = super.onCreatePanelMenu(featureId, menu);
        if (featureId != Window.FEATURE_OPTIONS_PANEL) return show;
        for (MenuProvider provider : new ArrayList<>(menuProviders)) provider.onCreateMenu(menu, getMenuInflater());
        return true;
    }

    @Override
    public boolean onPreparePanel(int featureId, android.view.View view, Menu menu) {
        boolean show = super.onPreparePanel(featureId, view, menu);
        if (featureId != Window.FEATURE_OPTIONS_PANEL) return show;
        for (MenuProvider provider : new ArrayList<>(menuProviders)) provider.onPrepareMenu(menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) return true;
        if (featureId != Window.FEATURE_OPTIONS_PANEL) return false;
        for (MenuProvider provider : new ArrayList<>(menuProviders))
            if (provider.onMenuItemSelected(item)) return true;
        return false;
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_OPTIONS_PANEL)
            for (MenuProvider provider : new ArrayList<>(menuProviders)) provider.onMenuClosed(menu);
        super.onPanelClosed(featureId, menu);
    }

    /**
     * The launcher registerForActivityResult hands out: starts the contract's intent under its own request code;
     * the activity passes the result back through result().
     */
    private static final class Launcher<I, O> extends ActivityResultLauncher<I> {
        private final Activity activity;
        private final int requestCode;
        private final ActivityResultContract<I, O> contract;
        private ActivityResultCallback<O> callback;

        Launcher(Activity activity, int requestCode, ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.contract = contract;
            this.callback = callback;
        }

        @Override
        public void launch(I input) {
            if (callback == null) throw new IllegalStateException("Launcher used after unregister()");
            activity.startActivityForResult(contract.createIntent(activity, input), requestCode);
        }

        @Override
        public void unregister() {
            callback = null;
        }

        /** True when the result was for this launcher; its callback then has it. */
        public boolean result(int requestCode, int resultCode, Intent data) {
            if (requestCode != this.requestCode || callback == null) return false;
            callback.onActivityResult(contract.parseResult(resultCode, data));
            return true;
        }
    }
}
