package tv.danmaku.bili.preferences;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.bilibili.app.preferences.BiliPreferencesActivity;
import com.bilibili.app.preferences.PreferenceHelper;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.BasePreferenceFragment;
import com.bilibili.xpref.XprefManager;

import java.util.Arrays;

import tv.danmaku.bili.R;

/**
 * The download settings: whether downloads start by themselves and where they are stored, in the
 * settings that PreferenceHelper.DownloadSettings reads.
 */
public class DownloadStoragePrefHelper {

    /** action://preference/get-download-fragment: opens the download settings. */
    public static class GetDownloadFragmentAction implements Action<Void> {
        @Override
        public Void act(RouteRequest2 request) {
            Context context = request.context;
            if (context != null) {
                context.startActivity(BiliPreferencesActivity.createIntentWithFragment(context,
                        DownloadPrefFragment.class.getName(), context.getString(R.string.pref_title_screen_downloadPref)));
            }
            return null;
        }
    }

    public static class DownloadPrefFragment extends BasePreferenceFragment {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.download_storage_preferences);
            Context context = getContext();
            SwitchPreferenceCompat autoStart = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_download_enable_auto_start));
            autoStart.setChecked(PreferenceHelper.DownloadSettings.isAutoStartDownload(context));
            autoStart.setOnPreferenceChangeListener((preference, newValue) -> {
                PreferenceHelper.putBooleanPrefRes(context, R.string.pref_key_download_enable_auto_start, (Boolean) newValue);
                return true;
            });

            Preference storage = findPreference(getString(R.string.pref_key_download_storage));
            String[] storages = getResources().getStringArray(R.array.download_storage_entries);
            storage.setSummary(storages[PreferenceHelper.DownloadSettings.getValidDownloadStorage(context) - 1]);
            storage.setOnPreferenceClickListener(preference -> {
                new AlertDialog.Builder(context)
                        // The custom folder (3) is set where a folder is picked, not here.
                        .setSingleChoiceItems(Arrays.copyOf(storages, 2), PreferenceHelper.DownloadSettings.getValidDownloadStorage(context) - 1,
                                (dialog, which) -> {
                                    // Storage 1 and 2 are the phone's and the SD card's; the stored value is the entry's number.
                                    XprefManager.getSharedPreferences(context, "bili_main_settings_preferences").edit()
                                            .putInt(getString(R.string.pref_key_download_storage), which + 1).apply();
                                    storage.setSummary(storages[which]);
                                    dialog.dismiss();
                                })
                        .show();
                return true;
            });
        }
    }
}
