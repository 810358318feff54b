/*
 * Stand-in for preference-v7's PreferenceScreen (see Preference): the root of a settings list, as
 * the inflater makes it from a preference XML; nested in another screen it is one row.
 */
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

public final class PreferenceScreen extends PreferenceGroup {

    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    boolean isOnSameScreenAsChildren() {
        return false;
    }
}
