/*
 * Appends a short summary of an object to a builder: its simple class name, or a trimmed full name
 * when the simple name is empty (as it is for anonymous classes), then '{' and its identity hash
 * in hex.
 */
package app.player;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ObjectToStringHelper {
    public static void appendObjectSummary(Object o, StringBuilder sb) {
        if (o == null) {
            sb.append("null");
            return;
        }
        String name = o.getClass().getSimpleName();
        if (name == null || name.length() <= 0) {
            name = o.getClass().getName();
            // Keeps only the text after the last character with code 46, when one is found after
            // the first index.
            int end = name.lastIndexOf(46);
            if (end > 0) {
                name = name.substring(end + 1);
            }
        }
        sb.append(name);
        sb.append('{');
        sb.append(Integer.toHexString(System.identityHashCode(o)));
    }
}
