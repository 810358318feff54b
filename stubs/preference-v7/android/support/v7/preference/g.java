/*
 * Stand-in for preference-v7 (see Preference): PreferenceFragmentCompat's base under its short name,
 * with the callback, g.c_2 (OnPreferenceStartFragmentCallback), through which a host activity opens
 * the fragment that a clicked preference names.
 */
package android.support.v7.preference;

import android.support.v4.app.Fragment;

public abstract class g extends Fragment {

    public interface c_2 {
        boolean a(g caller, Preference preference);
    }
}
