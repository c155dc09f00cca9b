package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

// Stand-in for the support library's DropDownPreference: a string chosen from android:entries/entryValues in a
// drop-down under its row; the summary shows the chosen entry (through "%s" if a summary is given).
public class DropDownPreference extends Preference {
    private final CharSequence[] entries, values;
    private String value;

    public DropDownPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        entries = array(context, attrs, "entries");
        values = array(context, attrs, "entryValues");
    }

    private static CharSequence[] array(Context context, AttributeSet attrs, String name) {
        int id = attrs.getAttributeResourceValue(ANDROID, name, 0);
        return id == 0 ? new CharSequence[0] : context.getResources().getTextArray(id);
    }

    /** setValue */
    public void a(String value) {
        this.value = value;
        persist(value);
        // Notifies even when the value is unchanged; ListPreference.setValue notifies only on a
        // change.
        notifyChanged();
    }

    @Override
    protected void onSetInitialValue(Object value) {
        this.value = String.valueOf(value);
    }

    @Override
    public CharSequence getSummary() {
        CharSequence entry = null;
        for (int i = 0; i < values.length && i < entries.length; i++)
            if (values[i].toString().equals(value)) entry = entries[i];
        // With no summary given the chosen entry is shown; the support ListPreference then shows
        // no summary at all.
        if (summary == null) return entry;
        return String.format(summary.toString(), entry == null ? "" : entry);
    }

    @Override
    protected void onClick() {
        if (row == null) return;
        final ListPopupWindow popup = new ListPopupWindow(row.getContext());
        popup.setAnchorView(row);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(row.getContext(), android.R.layout.simple_spinner_dropdown_item, entries));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            String chosen = values[position].toString();
            if (!chosen.equals(value) && callChangeListener(chosen)) a(chosen);
        });
        popup.show();
    }
}
