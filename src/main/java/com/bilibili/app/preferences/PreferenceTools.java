/*
 * Holds the preference fragments of the player tools area. Most only inflate an XML screen. The
 * danmaku fragments report changes through NeuronsEventReporter and InfoEyesManager, either when a
 * value changes or when the fragment is detached or destroyed. The play-completion fragment maps
 * stored values to report codes. The sleep mode fragment uses the player sleep-mode route as its
 * source of truth: it reads the current timer from that route, starts timers through it, and
 * reselects the radio group from its state after each change.
 */
package com.bilibili.app.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.text.TextUtils;

import app.player.NeuronsEventReporter;
import app.player.PlayerSettings;
import app.player.SleepTimePickerDialog;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BasePreferenceFragment;

import java.util.HashMap;

import tv.danmaku.bili.widget.preference.RadioButtonPreference;
import tv.danmaku.bili.widget.preference.RadioGroupPreference;

/**
 * Contains multiple PreferenceFragment relate to settings tools.
 * <p>
 */

public final class PreferenceTools {

    /**
     * Settings for video codec Preference.
     */
    public static class CodecPrefFragment extends BasePreferenceFragment {
        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            addPreferencesFromResource(R.xml.codec_preferences);
            // Sets a top padding of 16 dp converted to pixels, for example 48 px at a density of
            // 3.0.
            setPaddingTop((int) (getResources().getDisplayMetrics().density * 16));
        }
    }

    /**
     * Settings for video codec mode Preference.
     */
    public static class CodecModeFragment extends BasePreferenceFragment {
        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            addPreferencesFromResource(R.xml.codec_mode_preference);
        }
    }

    /**
     * Settings for video loop filter Preference.
     */
    public static class LoopFilterFragment extends BasePreferenceFragment {
        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            addPreferencesFromResource(R.xml.loop_filter_preference);
        }
    }

    /**
     * Settings for vout viewType Preference.
     */
    public static class VoutViewTypeFragment extends BasePreferenceFragment {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.vout_view_type_preference);
        }
    }

    /**
     * Settings for Danmaku Preference.
     */
    public static class DanmakuPrefFragment extends BasePreferenceFragment {
        private SwitchPreferenceCompat boldPref;
        /**
         * The source screen code from the fragment arguments; it stays 0 when no arguments are
         * given, and reportDanmakuSetting then sends nothing.
         */
        private int jumpFrom;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            if (null != bundle) {
                jumpFrom = bundle.getInt("PreferenceTools.From.Extra.JumpFrom", 0);
            }
        }

        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            addPreferencesFromResource(R.xml.danmaku_preferences);
            // Kept so onDetach can report the final bold state.
            boldPref = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_danmaku_style_bold));
            final Preference blockPreference;
            blockPreference = findPreference(
                    getString(R.string.pref_key_danmaku_block_settings));

            if (null != blockPreference) {
                // A tap reports the event and opens the danmaku block page through the router;
                // returning true marks the click as handled.
                blockPreference.setOnPreferenceClickListener(
                        preference -> {
                            NeuronsEventReporter.reportDanmakuPreventSetting();
                            Router.getGlobal()
                                    .withContext(getActivity())
                                    .getInstance("bilibili://main/danmaku-block");
                            return true;
                        });
            }

            final Preference boldPreference =
                    findPreference(getString(R.string.pref_key_danmaku_style_bold));
            if (null != boldPreference) {
                // The same preference as boldPref; this listener only reports the new value and
                // always accepts it.
                boldPreference.setOnPreferenceChangeListener(
                        (preference, newValue) -> {
                            if (newValue instanceof Boolean) {
                                NeuronsEventReporter.reportDanmakuBold((Boolean) newValue);
                            }
                            return true;
                        });
            }

            final Preference monospacedPreference =
                    findPreference(getString(R.string.pref_key_danmaku_Monospaced));
            if (null != monospacedPreference) {
                monospacedPreference.setOnPreferenceChangeListener(
                        (preference, newValue) -> {
                            if (newValue instanceof Boolean) {
                                NeuronsEventReporter.reportDanmakuMonospaced((Boolean) newValue);
                            }
                            return true;
                        });
            }

            final Preference switchPreference =
                    findPreference(getString(R.string.pref_key_danmaku_hide_by_default));
            if (null != switchPreference) {
                switchPreference.setOnPreferenceChangeListener(
                        (preference, newValue) -> {
                            if (newValue instanceof Boolean) {
                                NeuronsEventReporter.reportDanmakuDefaultSwitch((Boolean) newValue);
                            }
                            return true;
                        });
            }
        }

        @Override
        public void onDetach() {
            super.onDetach();
            if (boldPref != null) {
                // Reports "1" if bold is checked and "2" if not, once per detach.
                InfoEyesManager.getInstance().report(false, "000226", "community.danmaku-setting.bold.A50.pv", "pv", boldPref.isChecked() ? "1" : "2");
            }
            // Uses the application context because the fragment has already been detached from its
            // activity.
            reportDanmakuSetting(BiliContext.getApplication());
        }

        private void reportDanmakuSetting(Context context) {
            // Only source codes 17 and 18 produce a report, mapped to "1" and "2". For example,
            // jumpFrom 17 with the toast switcher unset reports "1" (default true) and jump "1".
            if (jumpFrom <= 0 || context == null) return;
            boolean isPlayerSetting = PreferenceHelper.getBooleanPref(context, context.getString(R.string.pref_key_danmaku_report_toast_switcher), true);
            String jump = null;
            if (jumpFrom == 17) {
                jump = "1";
            } else if (jumpFrom == 18) {
                jump = "2";
            }
            if (!TextUtils.isEmpty(jump)) {
                InfoEyesManager.getInstance().report(false, "000225", "community.danmu-set.dmmenu.0.click", "click", isPlayerSetting ? "1" : "0", jump);
            }
        }
    }

    public static class DanmakuTextStyleFragment extends BasePreferenceFragment {

        /**
         * Added to the stored text style before reporting, so a stored style of 1 is reported as
         * 3.
         */
        private final int styleOffset = 2;

        private int currentStyle, initialStyle;

        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            addPreferencesFromResource(R.xml.danmaku_text_style_preference);

            // Taken once at creation, so onDestroy can tell whether the style changed.
            initialStyle = PlayerSettings.DanmakuSettings.getTextStyle(getActivity()) + styleOffset;
            currentStyle = initialStyle;
            final Preference textStylePreference =
                    findPreference(getString(R.string.pref_key_danmaku_text_style));
            if (null != textStylePreference) {
                textStylePreference.setOnPreferenceChangeListener(
                        (preference, newValue) -> {
                            if (newValue instanceof String) {
                                try {
                                    // A value that is not a number leaves currentStyle as it was;
                                    // the change itself is still accepted.
                                    currentStyle = Integer.parseInt((String) newValue) + styleOffset;
                                } catch (NumberFormatException e) {
                                }
                            }
                            return true;
                        });
            }
        }

        @Override
        public void onDestroy() {
            // Reports only the final style at destroy, and only if it differs from the start;
            // switching away and back reports nothing.
            if (currentStyle != initialStyle) {
                NeuronsEventReporter.reportDanmakuStroke(currentStyle);
            }

            super.onDestroy();
        }
    }

    /**
     * Settings for sending play completion action
     */
    @Keep
    public static final class PlayCompletionActionFragment extends BasePreferenceFragment {

        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            addPreferencesFromResource(R.xml.completion_action_preference);
            RadioGroupPreference actionPrefs =
                    (RadioGroupPreference) findPreference(getString(R.string.pref_player_completionAction_key));

            // Maps the stored action value to a report mode: "0" to "1", "4" to "2", "2" to "3"
            // and "1" to "4". Any other value is not reported, and the change is always accepted.
            actionPrefs.setOnPreferenceChangeListener(
                    (preference, newValue) -> {
                        if (newValue instanceof String) {
                            String mode;
                            switch ((String) newValue) {
                                case "0" :
                                    mode = "1";
                                    break;
                                case "4" :
                                    mode = "2";
                                    break;
                                case "2" :
                                    mode = "3";
                                    break;
                                case "1" :
                                    mode = "4";
                                    break;
                                default:
                                    mode = "";
                                    break;
                            }

                            if (!TextUtils.isEmpty(mode)) {
                                NeuronsEventReporter.reportPlayModeClick(mode);
                            }
                        }

                        return true;
                    });
        }
    }

    @Keep
    public static class SleepModePrefFragment extends BasePreferenceFragment {

        private static final String REPORT_ID_MODE_EXIT_AFTER_15_MINUTES = "1";
        private static final String REPORT_ID_MODE_EXIT_AFTER_30_MINUTES = "2";
        private static final String REPORT_ID_MODE_EXIT_AFTER_60_MINUTES = "3";
        private static final String REPORT_ID_MODE_EXIT_AFTER_90_MINUTES = "4";
        private static final String REPORT_ID_MODE_EXIT_AFTER_CUR_VIDEO = "5";
        private static final String REPORT_ID_MODE_CUSTOM = "6";

        /**
         * Maps each sleep mode option value to its report id by position.
         */
        private HashMap<String, String> mSleepModeOptionReportIdMap;

        private SleepTimePickerDialog mBottomTimePicker;

        private String[] mSleepModeOptionArray;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.sleep_mode_preferences);
            setPaddingTop((int) (6 * getResources().getDisplayMetrics().density));

            // The last entry of this array is treated as the custom option both here and in
            // getSleepModeItem.
            mSleepModeOptionArray = getResources().getStringArray(R.array.SleepModeValues);
            String[] reportIds = new String[]{
                    REPORT_ID_MODE_EXIT_AFTER_15_MINUTES,
                    REPORT_ID_MODE_EXIT_AFTER_30_MINUTES,
                    REPORT_ID_MODE_EXIT_AFTER_60_MINUTES,
                    REPORT_ID_MODE_EXIT_AFTER_90_MINUTES,
                    REPORT_ID_MODE_EXIT_AFTER_CUR_VIDEO,
                    REPORT_ID_MODE_CUSTOM,
            };

            mSleepModeOptionReportIdMap =  new HashMap<>(8);
            // Pairs values with report ids by index, so the values array must have at most six
            // entries.
            for (int i = 0, len = mSleepModeOptionArray.length; i < len; i++) {
                mSleepModeOptionReportIdMap.put(mSleepModeOptionArray[i], reportIds[i]);
            }

            RadioGroupPreference radioGroupPreference =
                    (RadioGroupPreference) findPreference(getString(R.string.pref_key_screen_sleepModePref));
            // Shows the timer state the player route reports now, not a stored preference.
            radioGroupPreference.selectValue(getSleepModeItem());
            radioGroupPreference.setRadioChangeListener(
                    (RadioGroupPreference.RadioChangeInterceptor)
                            (RadioGroupPreference preference, RadioButtonPreference radioButton) -> {
                        String selectedValue = radioButton.getGroupValue();
                        // Choosing the last value opens a time picker, created once and reused on
                        // later taps.
                        if (selectedValue.equals(mSleepModeOptionArray[mSleepModeOptionArray.length-1])) {
                            if (mBottomTimePicker == null) {
                                mBottomTimePicker = new SleepTimePickerDialog(getActivity());
                                mBottomTimePicker.setTimePickerListener(new SleepTimePickerDialog.TimePickerListener() {
                                    @Override
                                    public void onTimeSet(SleepTimePickerDialog dialog, int hourOfDay, int minute) {
                                        // Converts the picked time to minutes, for example 1:30 to
                                        // 90, starts the timer, and then reselects from the
                                        // route's state.
                                        start(hourOfDay * 60 + minute);
                                        String currentItem = getSleepModeItem();
                                        preference.selectValue(currentItem);
                                        NeuronsEventReporter.reportSleepTimer(REPORT_ID_MODE_CUSTOM);
                                    }

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Reselects from the route on dismiss, so closing the
                                        // picker without a time restores the previous choice.
                                        String currentItem = getSleepModeItem();
                                        preference.selectValue(currentItem);
                                    }
                                });
                            }

                            mBottomTimePicker.show();
                        } else {
                            // Any other option value is parsed as a number and started directly.
                            start(Long.parseLong(selectedValue));
                            NeuronsEventReporter.reportSleepTimer(mSleepModeOptionReportIdMap.get(selectedValue));
                        }
                        // Returns false in both branches; the choice shown afterwards comes from
                        // selectValue calls that read the route state.
                        return false;
                    });
        }

        /**
         * Asks the sleep-mode route for its total time and returns the option value equal to that
         * number as text. If no option matches, the loop ends at the array length and is clamped
         * to the last (custom) entry. For example, a time of 45 with no "45" option selects
         * custom.
         */
        private String getSleepModeItem() {
            Bundle bundle = new Bundle();
            bundle.putString("param_action", "action_get_state");
            Bundle result = (Bundle) Router.getGlobal()
                    .withContext(getActivity())
                    .withExtras(bundle)
                    .open("action://main/player/sleep-mode/");
            long time = result.getLong("result_key_total_time", 0);

            String timeString = String.valueOf(time);
            int i;
            for (i = 0; i < mSleepModeOptionArray.length; i++)
                if (mSleepModeOptionArray[i].equals(timeString))
                    break;

            i = Math.min(i, mSleepModeOptionArray.length - 1);
            return mSleepModeOptionArray[i];
        }

        /**
         * Sends action_start with the given time to the sleep-mode route.
         */
        private void start(long time) {
            Bundle bundle = new Bundle();
            bundle.putString("param_action", "action_start");
            bundle.putLong("param_start", time);
            Router.getGlobal()
                    .withContext(getContext())
                    .withExtras(bundle)
                    .getInstance("action://main/player/sleep-mode/");
        }
    }
}
