package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

// Stand-in for the support library's AlertDialog and its Builder (real names; the Builder's short names are the
// app's calls with constant arguments folded in: OK/Cancel labels, the inquiry title and choices).
public class AlertDialog extends b {
    AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private final int theme;
        private CharSequence title, message;
        private boolean positive, negative, items;
        private DialogInterface.OnClickListener positiveListener, negativeListener, itemListener;
        private ListAdapter adapter;

        public Builder(Context context, int themeResId) {
            this.context = context;
            theme = themeResId;
        }

        /** setTitle(R.string.inquire) */
        public Builder a() {
            title = context.getText(com.zenvetra.R.string.inquire);
            return this;
        }

        /** setMessage(int) */
        public Builder a(int messageId) {
            message = context.getText(messageId);
            return this;
        }

        /** setMessage(CharSequence) */
        public Builder b(CharSequence message) {
            this.message = message;
            return this;
        }

        /** setPositiveButton(android.R.string.ok, listener) */
        public Builder a(DialogInterface.OnClickListener listener) {
            positive = true;
            positiveListener = listener;
            return this;
        }

        /** setNegativeButton(android.R.string.cancel, listener) */
        public Builder b(DialogInterface.OnClickListener listener) {
            negative = true;
            negativeListener = listener;
            return this;
        }

        /** setItems(R.array.inquiry_items, listener) */
        public Builder c(DialogInterface.OnClickListener listener) {
            items = true;
            itemListener = listener;
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            this.adapter = adapter;
            itemListener = listener;
            return this;
        }

        /** create */
        public AlertDialog b() {
            final AlertDialog dialog = new AlertDialog(context, theme);
            final Context themed = dialog.getContext();
            if (title != null) dialog.setTitle(title);
            if (message != null) dialog.setMessage(message);
            if (positive)
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, themed.getText(android.R.string.ok), positiveListener);
            if (negative)
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, themed.getText(android.R.string.cancel), negativeListener);
            // Items from c() take precedence over a setAdapter adapter; in the support Builder the
            // adapter wins.
            ListAdapter list = !items ? adapter : new ArrayAdapter<>(themed, android.R.layout.select_dialog_item,
                    themed.getResources().getTextArray(com.zenvetra.R.array.inquiry_items));
            if (list != null) {
                ListView view = new ListView(themed);
                view.setAdapter(list);
                view.setOnItemClickListener((parent, row, which, id) -> {
                    if (itemListener != null) itemListener.onClick(dialog, which);
                    dialog.dismiss();
                });
                // A message and the list both show here, whereas the support AlertDialog leaves
                // its list out when a message is set.
                dialog.setView(view);
            }
            return dialog;
        }

        /** show: creates the dialog, shows it and returns it */
        public AlertDialog c() {
            AlertDialog dialog = b();
            dialog.show();
            return dialog;
        }
    }
}
