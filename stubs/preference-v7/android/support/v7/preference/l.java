/*
 * Stand-in for preference-v7 (see Preference): PreferenceViewHolder under the short name that
 * preferences' onBindViewHolder, a(l), receives it by.
 */
package android.support.v7.preference;

import android.view.View;

public class l extends PreferenceViewHolder {
    l(View itemView) {
        super(itemView);
    }
}
