package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

// Stand-in for the support library's Preference: made from XML (android:key/title/summary/defaultValue), kept in
// the default SharedPreferences, shown as a list row. Field n = click listener, m = change listener.
public class Preference {
    static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /** OnPreferenceClickListener */
    public interface d {
        boolean a();
    }

    /** OnPreferenceChangeListener */
    public interface c_2 {
        boolean a(Object newValue);
    }

    public c_2 m;
    public d n;

    final String key;
    protected CharSequence title, summary;
    private final String defaultValue;
    private e manager;
    View row;

    public Preference(Context context, AttributeSet attrs) {
        key = string(context, attrs, "key");
        title = string(context, attrs, "title");
        summary = string(context, attrs, "summary");
        defaultValue = string(context, attrs, "defaultValue");
    }

    /** An android: attribute as text, references resolved. */
    protected static String string(Context context, AttributeSet attrs, String name) {
        // Only android: attributes are read; the support Preference also accepts the app: forms,
        // such as app:key.
        int id = attrs.getAttributeResourceValue(ANDROID, name, 0);
        if (id == 0) return attrs.getAttributeValue(ANDROID, name);
        TypedValue value = new TypedValue();
        context.getResources().getValue(id, value, true);
        CharSequence text = value.coerceToString();
        return text == null ? null : text.toString();
    }

    /** Joins the manager: takes the stored value, or stores the default. */
    void attach(e manager) {
        this.manager = manager;
        if (key == null) return;
        Object stored = manager.prefs().getAll().get(key);
        if (stored != null) {
            onSetInitialValue(stored);
        } else if (defaultValue != null) {
            Object value = onGetDefaultValue(defaultValue);
            onSetInitialValue(value);
            persist(value);
        }
    }

    /**
     * The raw text becomes the default and is stored; the support Preference's own
     * onGetDefaultValue returns null and leaves defaults to subclasses.
     */
    protected Object onGetDefaultValue(String value) {
        return value;
    }

    protected void onSetInitialValue(Object value) {
    }

    protected boolean persist(Object value) {
        // android:persistent is ignored, so any keyed value is written; the support Preference
        // writes only while it is persistent.
        if (manager == null || key == null) return false;
        SharedPreferences.Editor editor = manager.prefs().edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else editor.putString(key, String.valueOf(value));
        editor.apply();
        return true;
    }

    /** persistInt */
    public boolean b(int value) {
        return persist(value);
    }

    public boolean callChangeListener(Object newValue) {
        return m == null || m.a(newValue);
    }

    protected void onClick() {
    }

    protected void performClick() {
        onClick();
        // No enabled check, the listener's result is ignored and no android:intent is started,
        // where the support Preference stops on a true result or else starts its intent.
        if (n != null) n.a();
    }

    /** onDetached: the row is no longer shown. */
    public void k() {
        row = null;
    }

    public String getKey() {
        return key;
    }

    public CharSequence getSummary() {
        return summary;
    }

    public View view(ViewGroup parent) {
        row = onCreateView(parent);
        row.setTag(this);
        return row;
    }

    /** Redraws the row after a value change. */
    public void notifyChanged() {
        if (row == null || !(row.getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) row.getParent();
        int index = parent.indexOfChild(row);
        parent.removeViewAt(index);
        parent.addView(view(parent), index);
    }

    /** A row: a column with title and summary, then the widget. */
    @SuppressWarnings("deprecation")
    protected View onCreateView(ViewGroup parent) {
        Context context = parent.getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight((int) (56 * dp));
        row.setPadding((int) (16 * dp), (int) (8 * dp), (int) (16 * dp), (int) (8 * dp));
        TypedValue background = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true))
            row.setBackgroundResource(background.resourceId);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setTextAppearance(context, android.R.style.TextAppearance_Material_Subhead);
        titleView.setText(title);
        texts.addView(titleView);
        CharSequence text = getSummary();
        if (!TextUtils.isEmpty(text)) {
            TextView summaryView = new TextView(context);
            summaryView.setTextAppearance(context, android.R.style.TextAppearance_Small);
            summaryView.setText(text);
            texts.addView(summaryView);
        }
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        View widget = onCreateWidget(context);
        if (widget != null) row.addView(widget);
        row.setOnClickListener(v -> performClick());
        return row;
    }

    protected View onCreateWidget(Context context) {
        return null;
    }
}
