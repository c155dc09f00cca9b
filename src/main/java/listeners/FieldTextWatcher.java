/*
 * One watcher is built per form field, with the ids of that field's clear and insert buttons. Only
 * onTextChanged acts; the before and after hooks are empty.
 */
package listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.zenvetra.ui.directinput.DirectInputActivity;

/**
 * Watches a field of the direct input form: any edit marks the form changed (so back and up ask
 * first) and switches the field's clear and insert buttons.
 */
public final class FieldTextWatcher implements TextWatcher {
    public final DirectInputActivity activity;
    public final int clearId;
    public final int insertId;

    public FieldTextWatcher(DirectInputActivity activity, int clearId, int insertId) {
        this.activity = activity;
        this.clearId = clearId;
        this.insertId = insertId;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Set on every change, including programmatic ones such as a fetch filling the title, and
        // never cleared here.
        activity.changed = true;
        activity.updateClearVisibility(clearId, insertId, s);
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
