/*
 * Builds a help screen from a preference XML resource and wires its entries to actions once the
 * hosting activity exists. Preferences are inflated in onCreatePreferences, while click handlers
 * and the version summary are attached later in onActivityCreated through initPreferences, so
 * lookups by key run after the preference tree is in place. Most entries start an activity or open
 * a router action; the update entry also reports a click event through InfoEyesManager before
 * routing. An entry whose key is absent from the inflated XML is left unbound instead of causing
 * an error.
 */
package com.bilibili.app.preferences.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.preference.Preference;

import com.bilibili.app.license.LicenseActivity;
import com.bilibili.app.preferences.PreferenceResources;
import com.bilibili.app.preferences.activity.CpuInfoActivity;
import com.bilibili.app.preferences.activity.PingTestActivity;
import com.bilibili.app.preferences.utils.RouteLauncher;
import com.bilibili.lib.foundation.Foundation;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BasePreferenceFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HelpFragment extends BasePreferenceFragment {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(PreferenceResources.xml.help_preferences);
        // The dimension is read as a float and truncated to whole pixels by the int cast.
        setPaddingTop((int) getResources().getDimension(PreferenceResources.dimen.preference_top_padding));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after super so the hierarchy built in onCreatePreferences can be looked up by key.
        initPreferences();
    }

    protected void initPreferences() {
        // The version code from Foundation's app info is placed inside the "(release-b...)" suffix
        // of a fixed version label, and the result fills the format string that becomes this
        // entry's summary.
        String appVersion = "5.47.0    (release-b" + Foundation.obtain().getAppInfo().getVersionCode() + ")";
        bindSummaryClick(PreferenceResources.string.pref_key_check_update, getString(PreferenceResources.string.pref_summary_app_version_fmt, appVersion),
                preference -> {
                    checkUpdate();
                    return true;
                });

        bindClick(PreferenceResources.string.pref_key_cpu_info, preference -> {
            // getActivity() is null once the fragment is detached; then nothing is started, but
            // the click is still reported as handled by returning true.
            if (getActivity() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(getActivity(), CpuInfoActivity.class);
                startActivity(intent);
            }
            return true;
        });

        bindClick(PreferenceResources.string.pref_key_diagnostics, preference -> {
            if (getActivity() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(getActivity(), PingTestActivity.class);
                startActivity(intent);
            }
            return true;
        });

        bindClick(PreferenceResources.string.pref_key_license, preference -> {
            if (getActivity() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(getActivity(), LicenseActivity.class);
                startActivity(intent);
            }
            return true;
        });

        bindClick(PreferenceResources.string.pref_key_joinus, preference -> {
            RouteLauncher.openUrl(getActivity(), "http://www.videosite.example/html/join.html", true);
            return true;
        });

        bindClick(PreferenceResources.string.pref_key_resetPreferences, preference -> {
            Router.getGlobal()
                    .withContext(getActivity())
                    .open("action://preference/reset");
            return true;
        });
    }

    /**
     * Reports the click event first, then asks the global router to open the update check action
     * with the current activity as context.
     */
    void checkUpdate() {
        // With one extra param, buildEventParams pads to six, so params holds eight strings: the
        // event id, "click", then six empty strings.
        String[] params = buildEventParams(
                "myth_update_click",
                "click",
                ""
        );
        InfoEyesManager.getInstance()
                .report(false, "000225", params);
        Router.getGlobal()
                .withContext(getActivity())
                .open("action://main/update/check-show/");
    }

    /**
     * A null lookup is skipped, so an XML without this key simply has no action for it.
     */
    private void bindClick(int keyRes, Preference.OnPreferenceClickListener listener) {
        Preference pref = this.findPreference(getString(keyRes));
        if (pref != null) {
            pref.setOnPreferenceClickListener(listener);
        }
    }

    private void bindSummaryClick(int keyRes, String summary, Preference.OnPreferenceClickListener listener) {
        Preference pref = this.findPreference(getString(keyRes));
        if (pref != null) {
            pref.setSummary(summary);
            pref.setOnPreferenceClickListener(listener);
        }
    }

    // Event id and label first, followed by the extra params padded with empty strings to six entries.
    private static String[] buildEventParams(@NonNull String p1, @NonNull String p2, @NonNull String... params) {
        List<String> list = new ArrayList<>(Arrays.asList(params));
        // l is negative when more than six params are given; then nothing is padded and every
        // param is kept. Example: one param gives l = 5, the list grows to six entries, and p ends
        // up with eight.
        int l = 6 - list.size();
        if (l > 0) {
            for (int i = 0; i < l; i++)
                list.add("");
        }

        // Two leading slots for the event id and label, followed by the padded list copied in from
        // index 2.
        String[] p = new String[list.size() + 2];
        p[0] = p1;
        p[1] = p2;
        System.arraycopy(list.toArray(new String[list.size()]), 0, p, 2, list.size());

        return p;
    }
}
