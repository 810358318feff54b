/*
 * Stand-in for preference-v7's PreferenceManager (see Preference): the SharedPreferences that a
 * screen's preferences persist to (the context's "<package>_preferences"), the screen, its
 * inflation from a preference XML, and the fragment that hears clicks and changes.
 */
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Constructor;

public class PreferenceManager {

    interface OnPreferenceTreeClickListener {
        boolean onPreferenceTreeClick(Preference preference);
    }

    private final Context context;
    private SharedPreferences sharedPreferences;
    PreferenceScreen screen;
    OnPreferenceTreeClickListener treeClickListener;
    Runnable onChanged;

    PreferenceManager(Context context) {
        this.context = context;
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = getDefaultSharedPreferences(context);
        }
        return sharedPreferences;
    }

    Preference findPreference(CharSequence key) {
        return screen == null ? null : screen.findPreference(key);
    }

    void notifyChanged() {
        if (onChanged != null) {
            onChanged.run();
        }
    }

    /**
     * Inflates a preference XML: each tag names a Preference class (short names are this package's),
     * built with (Context, AttributeSet) and added to its parent tag's group. Into a given screen,
     * the XML's root screen adds its children there.
     */
    PreferenceScreen inflateFromResource(Context context, int xmlRes, PreferenceScreen into) {
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        try {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            }
            if (type != XmlPullParser.START_TAG) {
                throw new IllegalStateException("No start tag found in preference XML " + xmlRes);
            }
            PreferenceScreen root = into;
            if (root == null) {
                Preference made = create(context, parser.getName(), attrs);
                if (!(made instanceof PreferenceScreen)) {
                    throw new IllegalStateException("The root of preference XML " + xmlRes + " is not a PreferenceScreen");
                }
                root = (PreferenceScreen) made;
                root.onAttachedToHierarchy(this);
            }
            inflateChildren(context, parser, root, attrs);
            return root;
        } catch (Exception e) {
            throw new IllegalStateException("Can't inflate preference XML " + xmlRes, e);
        } finally {
            parser.close();
        }
    }

    private void inflateChildren(Context context, XmlPullParser parser, PreferenceGroup parent, AttributeSet attrs)
            throws Exception {
        int depth = parser.getDepth();
        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            Preference child = create(context, parser.getName(), attrs);
            parent.addPreference(child);
            if (child instanceof PreferenceGroup) {
                inflateChildren(context, parser, (PreferenceGroup) child, attrs);
            } else {
                readIntent(context, parser, child, attrs);
            }
        }
    }

    /** A row's children: an <intent> becomes the page that its click opens; others are skipped. */
    private static void readIntent(Context context, XmlPullParser parser, Preference child, AttributeSet attrs)
            throws Exception {
        int depth = parser.getDepth();
        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG && "intent".equals(parser.getName())) {
                child.setIntent(android.content.Intent.parseIntent(context.getResources(), parser, attrs));
            }
        }
    }

    private static Preference create(Context context, String name, AttributeSet attrs) throws Exception {
        String className = name.indexOf('.') < 0 ? "android.support.v7.preference." + name : name;
        Class<? extends Preference> clazz = Class.forName(className, true, context.getClassLoader())
                .asSubclass(Preference.class);
        Constructor<? extends Preference> constructor = clazz.getConstructor(Context.class, AttributeSet.class);
        return constructor.newInstance(context, attrs);
    }
}
