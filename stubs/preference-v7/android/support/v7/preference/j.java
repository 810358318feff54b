/*
 * Stand-in for preference-v7 (see Preference): PreferenceManager under the short name that
 * preferences' onAttachedToHierarchy, a(j), receives it by.
 */
package android.support.v7.preference;

import android.content.Context;

public class j extends PreferenceManager {
    j(Context context) {
        super(context);
    }
}
