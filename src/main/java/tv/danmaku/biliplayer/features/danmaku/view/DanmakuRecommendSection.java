/*
 * Drives the settings-panel section for smart danmaku blocking: a switch turns it on and a seekbar
 * picks a block level from 1 to 10. The constructor keeps the player's EmptyDanmaku config, and
 * bindView or bindListeners call bindRecommend, which loads the per-cid RecommendState and copies
 * its level, text and enabled flag onto the widgets. Listeners are attached only after those
 * initial values are set. onShow and onHide save and restore the widgets with listeners detached.
 * User changes flow through the two listeners into preferences, danmaku params and the player
 * option, mark the section dirty, and onDetach reports the collected levels once.
 */
package tv.danmaku.biliplayer.features.danmaku.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import app.player.DanmakuPrefUpdater;
import app.player.EmptyDanmaku;
import app.player.NeuronsEventReporter;
import app.player.PlayerContext2;
import app.player.PlayerSettings;
import app.player.R;

import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.danmaku.DanmakuHost;
import tv.danmaku.biliplayer.view.MinMaxLabelSeekbar;
import tv.danmaku.videoplayer.core.danmaku.DanmakuRecommendStore;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;

public class DanmakuRecommendSection extends SectionNestedScrollView.Section {
    /**
     * Stays null when the player's danmaku is not an EmptyDanmaku; bindRecommend then hides the
     * whole layout.
     */
    private EmptyDanmaku recommendConfig;

    private View recommendLayout;
    private TextView countText;
    private MinMaxLabelSeekbar transparencySeekbar;
    private CheckBox recommendSwitch;                                     // 智能防蔽开关
    private TextView titleText;
    private TextView descriptionText;
    /**
     * Per-cid state from DanmakuRecommendStore, replaced on every bind; the listeners and onDetach
     * read its level.
     */
    private DanmakuRecommendStore.RecommendState recommendInfo;

    private Context context;
    private LevelSeekListener seekListener;
    private SwitchCheckListener switchListener;
    /**
     * first is the config threshold at the first fresh bind, second is the level applied (0 when
     * the setting is off), third is the level at detach (0 when the switch is off).
     */
    private NeuronsEventReporter.Triple2<Integer, Integer, Integer> levelValues = new NeuronsEventReporter.Triple2<>();
    /**
     * Set by either listener and cleared after onDetach reports, so one batch of changes is
     * reported once.
     */
    private boolean dirty = false;

    /**
     * savedProgress and wasChecked are written by onShow and read back by onHide, so onHide must
     * follow onShow.
     */
    private int savedProgress;
    private boolean wasChecked;
    private DanmakuHost playerWrapper;

    public DanmakuRecommendSection(Context context, DanmakuHost player) {
        this.context = context;
        this.playerWrapper = player;
        seekListener = new LevelSeekListener();
        switchListener = new SwitchCheckListener();
        // The config is captured once here, so a danmaku swapped in later is not seen by
        // bindRecommend.
        if (playerWrapper.getPlayerParams() != null && (playerWrapper.getPlayerParams().danmakuParams.getDanmaku() instanceof EmptyDanmaku)) {
            recommendConfig = (EmptyDanmaku) playerWrapper.getPlayerParams().danmakuParams.getDanmaku();
        }
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bili_app_player_danmaku_section_recommend, parent, false);
        transparencySeekbar = view.findViewById(R.id.option_danmaku_transparency);
        recommendSwitch = view.findViewById(R.id.player_options_danmaku_recommand_switch);
        descriptionText = view.findViewById(R.id.option_danmaku_txt);
        recommendLayout = view.findViewById(R.id.player_options_danmaku_recommend_layout);
        titleText = view.findViewById(R.id.player_options_title_danmaku_recommand);
        titleText.setEnabled(false);
        // Progress runs from 0 to 9; the listener adds 1, so the levels shown and applied are 1 to
        // 10.
        transparencySeekbar.setMax(9);
        transparencySeekbar.setMinLableText(parent.getContext().getString(R.string.player_danmaku_shield_level_desc));
        countText = view.findViewById(R.id.option_danmaku_count);
        return view;
    }

    @Override
    public void bindView(View view, int position) {
        PlayerParams params = playerWrapper.getPlayerParams();
        if (params == null || !(params.danmakuParams.getDanmaku() instanceof EmptyDanmaku)) {
            return;
        }
        // Listeners are attached only when binding succeeded; with no config or state they are not
        // attached in this call.
        if (bindRecommend(params)) {
            recommendSwitch.setOnCheckedChangeListener(switchListener);
            transparencySeekbar.setOnSeekBarChangeListener(seekListener);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Detaching the listener before resetting the progress keeps the reset to 0 from being
        // applied as a block level or marking the section dirty.
        savedProgress = transparencySeekbar.getProgress();
        transparencySeekbar.setOnSeekBarChangeListener(null);
        transparencySeekbar.setProgress(0.0F);
        transparencySeekbar.setMaxLableText(transparencySeekbar.getResources().getString(R.string.danmaku_recommend_flag_fmt, "1"));
        showLevelView(true);
        recommendSwitch.setVisibility(View.GONE);
        recommendSwitch.setOnCheckedChangeListener(null);
        wasChecked = recommendSwitch.isChecked();
        recommendSwitch.setChecked(false);
    }

    @Override
    public void onHide() {
        super.onHide();
        // The label uses savedProgress + 1 to match the listener's mapping, e.g. saved progress 4
        // shows level 5.
        transparencySeekbar.setProgress(savedProgress);
        transparencySeekbar.setOnSeekBarChangeListener(seekListener);
        transparencySeekbar.setMaxLableText(transparencySeekbar.getResources().getString(R.string.danmaku_recommend_flag_fmt, String.valueOf(savedProgress + 1)));
        showLevelView(wasChecked);
        recommendSwitch.setVisibility(View.VISIBLE);
        recommendSwitch.setChecked(wasChecked);
        recommendSwitch.setOnCheckedChangeListener(switchListener);
    }

    @Override
    public void onPosition(int position) {
        if (shown) {
            // While shown, the controls are enabled only at position 1; otherwise the title stays
            // disabled and the count and seekbar are enabled.
            boolean enabled = position == 1;
            titleText.setEnabled(enabled);
            countText.setEnabled(enabled);
            transparencySeekbar.setEnabled(enabled);
        } else {
            titleText.setEnabled(false);
            countText.setEnabled(true);
            transparencySeekbar.setEnabled(true);
        }
        ConfigReader configReader = getPrefs();
        if (configReader != null) {
            // Passes the position to hasInteger under the key that getSpanSize reads back.
            configReader.hasInteger(context, "pref_danmaku_panel_block_danmku_recommend", position);
        }
    }

    @Override
    public int getSpanSize() {
        ConfigReader configReader = getPrefs();
        if (configReader == null) {
            return 1;
        }
        // Falls back to a span of 1 when the key is absent or no config reader exists.
        return configReader.getInteger(context, "pref_danmaku_panel_block_danmku_recommend", 1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The switch state decides the reported third value: the stored level when checked, else
        // 0.
        if (recommendSwitch != null && recommendInfo != null) {
            if (recommendSwitch.isChecked()) {
                levelValues.setThird(recommendInfo.level);
            } else {
                levelValues.setThird(0);
            }
        }
        if (dirty) {
            NeuronsEventReporter.reportDanmakuAiFilter(playerWrapper, levelValues);
            dirty = false;
        }
    }

    public void bindListeners() {
        PlayerParams params = playerWrapper.getPlayerParams();
        if (params != null && (params.danmakuParams.getDanmaku() instanceof EmptyDanmaku)) {
            // Same guard and binding as bindView, callable without a bind pass.
            if (bindRecommend(params)) {
                recommendSwitch.setOnCheckedChangeListener(switchListener);
                transparencySeekbar.setOnSeekBarChangeListener(seekListener);
            }
        }
    }

    private IDanmakuParams getDanmakuParams() {
        return playerWrapper.getDanmakuParams();
    }

    private ConfigReader getPrefs() {
        return playerWrapper.getPlayerContext();
    }

    private PlayerContext2 getDanmakuOptions() {
        return playerWrapper.getDanmakuConfig();
    }

    /**
     * 智能防蔽配置
     */
    private boolean bindRecommend(@NonNull PlayerParams params) {
        // Returns null for a cid with no recommendation, which hides the layout and returns false.
        recommendInfo = DanmakuRecommendStore.get().getRecommend(params.getCid());
        if (recommendConfig == null || recommendInfo == null) {
            recommendLayout.setVisibility(View.GONE);
            return false;
        }
        recommendLayout.setVisibility(View.VISIBLE);
        // fresh marks the first bind of this state; it is cleared at once so later binds take the
        // else branch and keep user edits.
        if (recommendInfo.fresh) {
            recommendInfo.fresh = false;
            int libraryLevel = recommendConfig.getWeightThreshold();
            int defaultLevel = getDanmakuParams().getBlockLevel();
            // A block level of -1 means none is set, so the config's level is used.
            defaultLevel = defaultLevel == -1 ? libraryLevel : defaultLevel;
            levelValues.setFirst(recommendConfig.getWeightThreshold());

            // 使用当前设置
            recommendInfo.level = defaultLevel;
            String text = recommendConfig.getRecommendText();
            recommendInfo.text = text;
            boolean enable = recommendConfig.isRecommendEnabled();
            recommendInfo.enabled = enable;
            applyRecommend(defaultLevel, text, enable);
            transparencySeekbar.setMaxLableText(transparencySeekbar.getResources().getString(R.string.danmaku_recommend_flag_fmt, String.valueOf(defaultLevel)));
        } else {
            // Enabled when either the global playback setting or the state's own flag is on.
            boolean enable = PlayerSettings.PlaybackSettings.isDanmakuRecommend(recommendSwitch.getContext());
            applyRecommend(recommendInfo.level, recommendInfo.text, enable || recommendInfo.enabled);

            transparencySeekbar.setMaxLableText(transparencySeekbar.getResources().getString(R.string.danmaku_recommend_flag_fmt, String.valueOf(recommendInfo.level)));
        }

        return true;
    }

    private void applyRecommend(int level, String text, boolean enable) {
        // With the global setting off, only the report value is set to 0; the switch, seekbar and
        // description are left unchanged.
        if (!PlayerSettings.PlaybackSettings.isDanmakuRecommend(recommendSwitch.getContext())) {
            levelValues.setSecond(0);
            return;
        }
        levelValues.setSecond(level);
        // Setting the switch here reaches switchListener only if it is already attached from an
        // earlier bind.
        recommendSwitch.setChecked(enable ? true : false);
        showLevelView(enable);
        if (enable) {
            notifyRecommend(level);
        } else {
            if (!TextUtils.isEmpty(text)) {
                descriptionText.setText(text);
            } else {
                descriptionText.setText(R.string.option_danmaku_description);
            }
        }
        // The level is passed as a fraction, e.g. level 5 becomes 0.5F.
        setLevel((float) level / 10);
    }

    private void setLevel(float i) {
        transparencySeekbar.setPressed(true);
        transparencySeekbar.setProgress(i);
    }

    private void showLevelView(boolean show) {
        if (show) {
            transparencySeekbar.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.GONE);
        } else {
            transparencySeekbar.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
            descriptionText.setVisibility(View.VISIBLE);
        }
    }

    private void saveRecommendState(boolean enabled, int level) {
        if (playerWrapper.getPlayerParams() != null) {
            ConfigReader configReader = getPrefs();
            if (configReader != null) {
                // Writes the enabled flag through hasBoolean before the level is pushed to the
                // player.
                configReader.hasBoolean(context, "pref_key_player_enable_danmaku_recommand", enabled);
            }
            notifyRecommend(level);
        }
    }

    private void notifyRecommend(int value) {
        PlayerContext2 danmakuOptions = getDanmakuOptions();
        if (danmakuOptions != null) {
            // The level is sent as a one-element array under DANMAKU_RECOMMAND; nothing is sent
            // when no danmaku config is available.
            danmakuOptions.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.DANMAKU_RECOMMAND, new Integer[]{value});
        }
        if (recommendConfig != null) {
            // Keeps the config threshold in step, so a later fresh bind reads this value through
            // getWeightThreshold.
            recommendConfig.setWeightThreshold(value);
        }
    }

    private class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            dirty = true;
            // The level view toggles before the null checks, so the UI follows the switch even
            // without player params.
            showLevelView(isChecked);
            if (playerWrapper == null || playerWrapper.getPlayerParams() == null) {
                return;
            }
            playerWrapper.getPlayerParams().danmakuParams.setRecommendFlag(isChecked);
            PlayerSettings.PlaybackSettings.setDanmakuRecommend(recommendSwitch.getContext(), isChecked);
            if (recommendInfo == null) {
                return;
            }
            if (isChecked) {
                // Re-enabling restores the last stored level on the seekbar and pushes it to the
                // player.
                setLevel((float) recommendInfo.level / 10);
                saveRecommendState(true, recommendInfo.level);
            } else {
                // Turning off sends level 0 to the player but leaves recommendInfo.level intact
                // for the next switch-on.
                saveRecommendState(false, 0);
                titleText.setEnabled(false);
            }
        }
    }

    private class LevelSeekListener implements SeekBar.OnSeekBarChangeListener {
        int startProgress = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            dirty = true;
            // Maps 0-based progress to a level, e.g. progress 4 shows "5" and applies block level
            // 5 under danmaku_block_level.
            progress = progress + 1;
            transparencySeekbar.setMaxLableText(seekBar.getResources().getString(R.string.danmaku_recommend_flag_fmt, String.valueOf(progress)));
            IDanmakuParams danmakuParams = getDanmakuParams();
            DanmakuPrefUpdater.applyDanmakuPref(context, danmakuParams, getPrefs(), "danmaku_block_level", progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            startProgress = seekBar.getProgress() + 1;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress() + 1;
            // Only the final level on release is pushed to the player and stored in recommendInfo,
            // which the switch listener and later binds reuse.
            notifyRecommend(progress);
            if (recommendInfo != null) {
                recommendInfo.level = progress;
            }
        }
    }
}
