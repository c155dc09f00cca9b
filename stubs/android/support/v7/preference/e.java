/*
 * Inflates preference XML by building the preference tree on a stack of open tags, and keeps
 * values in the default shared preferences; every tag, even intent or extra, is taken as a
 * Preference class name, where the support library's inflater reads intent and extra tags into
 * their parent preference.
 */
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

// Stand-in for the support library's PreferenceManager (short name e): inflates preference XML (tags are
// class names, short ones in this package) and keeps values in the default SharedPreferences. c = the screen.
public class e {
    public PreferenceScreen c;
    private final Context context;

    protected e(Context context) {
        this.context = context;
    }

    SharedPreferences prefs() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** inflateFromResource: the XML's root becomes root when one is given. */
    public PreferenceScreen a(Context context, int xmlRes, PreferenceScreen root) {
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        try {
            return a(context, parser, root);
        } finally {
            parser.close();
        }
    }

    /** Inflates from an open parser, which the caller closes. */
    public PreferenceScreen a(Context context, XmlPullParser parser, PreferenceScreen root) {
        AttributeSet attrs = Xml.asAttributeSet(parser);
        ArrayList<Preference> open = new ArrayList<>();
        Preference top = null;
        try {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.END_TAG) {
                    open.remove(open.size() - 1);
                } else if (type == XmlPullParser.START_TAG) {
                    Preference preference;
                    if (open.isEmpty()) {
                        top = preference = root != null ? root : create(context, parser.getName(), attrs);
                    } else {
                        Preference parent = open.get(open.size() - 1);
                        if (!(parent instanceof PreferenceGroup))
                            throw new InflateException(parser.getPositionDescription() + ": parent is not a PreferenceGroup");
                        preference = create(context, parser.getName(), attrs);
                        ((PreferenceGroup) parent).children.add(preference);
                    }
                    preference.attach(this);
                    open.add(preference);
                }
            }
        } catch (XmlPullParserException | IOException ex) {
            throw new InflateException(ex);
        }
        return (PreferenceScreen) top;
    }

    private static Preference create(Context context, String name, AttributeSet attrs) {
        String className = name.indexOf('.') < 0 ? "android.support.v7.preference." + name : name;
        try {
            return (Preference) Class.forName(className, true, context.getClassLoader())
                    .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
        } catch (ReflectiveOperationException | ClassCastException ex) {
            throw new InflateException(attrs.getPositionDescription() + ": cannot make preference " + name, ex);
        }
    }
}
