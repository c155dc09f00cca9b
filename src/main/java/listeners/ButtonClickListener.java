package listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zenvetra.R;
import com.zenvetra.ui.directinput.DirectInputActivity;

/**
 * Buttons of the direct input form. Kind 0 (URL insert) pastes a URL from the clipboard into an
 * empty URL field, then fetches the page. Kind 1 (icon frame) picks an image as the icon.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final DirectInputActivity activity;
    public final int kind;

    public ButtonClickListener(DirectInputActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 1) {
            // The picker does not open while a page fetch is running.
            if (activity.loading) {
                return;
            }
            activity.resultLauncher.launch(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE));
            return;
        }
        TextView url = activity.findViewById(android.R.id.copyUrl);
        if (TextUtils.isEmpty(url.getText())) {
            TextInputLayout urlLayout = activity.findViewById(R.id.url_layout);
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = cm == null ? null : cm.getPrimaryClip();
            CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
            String found = TextUtils.isEmpty(text) ? "" : DirectInputActivity.extractUrl(text);
            if (found.length() == 0) {
                urlLayout.setError(activity.getString(R.string.clipboard_message, activity.getString(R.string.url)));
            } else {
                urlLayout.setError("");
                url.setText(found);
            }
        }
        activity.fetchIcon(false);
    }
}
