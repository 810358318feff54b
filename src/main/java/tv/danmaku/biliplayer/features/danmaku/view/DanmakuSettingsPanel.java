/*
 * A collapsible block of the danmaku options panel with two sliders (opacity, text size) and two
 * tick selectors (screen area, scroll speed) that pushes each change to the player and to stored
 * preferences. bindView finds the views once, builds the tick controllers, attaches listeners and
 * then calls applyParams to load the current IDanmakuParams into the controls. A user change goes
 * through seekBarListener (on drag end) or optionChangeListener; each calls setDanmakuOption on
 * the PlayerContext2, posts a KVO event and calls DanmakuPrefUpdater. onShow detaches the
 * listeners before zeroing the controls, and onHide reloads real values before reattaching them.
 * onDetach reports the final settings as analytics events.
 */
package tv.danmaku.biliplayer.features.danmaku.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.player.DanmakuPrefUpdater;
import app.player.PlayerContext2;
import app.player.ProgressLabelCache;
import app.player.R;

import java.math.BigDecimal;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.features.danmaku.DanmakuHost;
import tv.danmaku.biliplayer.features.danmaku.view.expandable.VerticalExpandableView;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.view.MinMaxLabelSeekBarBox;
import tv.danmaku.biliplayer.view.MinMaxLabelSeekbar;
import tv.danmaku.videoplayer.core.danmaku.DanmakuSpeedFactor;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;

/**
 * Acts as a scrollable section and as the click handler for the expand/collapse icon; onClick
 * reacts to no other view.
 */
public class DanmakuSettingsPanel extends SectionNestedScrollView.Section implements View.OnClickListener {
    private Context context;
    private DanmakuHost danmakuFeature;
    private ViewGroup container;
    private TextView titleView;
    private ImageView switchIcon;
    private VerticalExpandableView settingsGroup;

    private MinMaxLabelSeekbar transparencySeekBar;
    private MinMaxLabelSeekbar textSizeSeekBar;

    /**
     * Screen-area selector; its five ticks run from a quarter of the screen up to 2.
     */
    private TicksSeekBarController domainOptions;
    /**
     * Scroll-speed selector; its tick values fall from 1.6 to 0.45, so the first section is the
     * lowest speed.
     */
    private TicksSeekBarController speedOptions;

    /**
     * Label formats fetched from ProgressLabelCache on the first bind and kept for later binds.
     */
    private ProgressLabelCache.ProgressLabels textSizeFormat, textSizeScrollFormat, transparencyFormat, maxOnScreenFormat, speedFactorFormat;

    /**
     * In VERTICAL_FULLSCREEN the text size sent to the player is multiplied by the scroll speed.
     */
    private PlayerScreenMode screenMode;

    public DanmakuSettingsPanel(Context context, DanmakuHost danmakuFeature, PlayerScreenMode mode) {
        super();
        this.context = context;
        this.danmakuFeature = danmakuFeature;
        this.screenMode = mode;
    }

    @Override
    public View createView(ViewGroup parent) {
        // Inflated without attaching to the parent, so the caller adds the view.
        return LayoutInflater.from(parent != null ? parent.getContext() : null)
                .inflate(R.layout.bili_app_player_danmaku_section_settings, parent, false);
    }

    @Override
    public void bindView(View view, int position) {
        // A null view returns before any lookup, leaving every control field as it was.
        container = (ViewGroup) view;
        if (container == null) {
            return;
        }
        // Each view is looked up only while its field is still null, so later binds reuse the
        // first references.
        if (titleView == null) {
            titleView = (TextView) container.findViewById(R.id.title_danmaku_settings);
        }
        if (settingsGroup == null) {
            settingsGroup = (VerticalExpandableView) container.findViewById(R.id.danmaku_settings_group);
        }
        // The stored flag defaults to expanded when no ConfigReader or context is available.
        boolean expandable = isSettingsExpanded();
        if (expandable)
            settingsGroup.expand();
        else
            settingsGroup.collapse();
        if (switchIcon == null) {
            switchIcon = (ImageView) container.findViewById(R.id.danmaku_settings_switch);
            switchIcon.setOnClickListener(this);
        }
        // Image level 1 shows the expanded icon and 0 the collapsed one; onClick and onHide use
        // the same levels.
        switchIcon.setImageLevel(expandable ? 1 : 0);

        if (transparencySeekBar == null)
          transparencySeekBar = (MinMaxLabelSeekbar) container.findViewById(R.id.option_danmaku_transparency);
        if(textSizeSeekBar == null) {
            textSizeSeekBar = (MinMaxLabelSeekbar) container.findViewById(R.id.option_danmaku_textsize_box);
        }
        if(textSizeScrollFormat == null) {
            textSizeScrollFormat = ProgressLabelCache.getLabels(this.context, R.string.Player_danmaku_options_pannel_value_danmaku_textsize_scroll_fmt, 0, 0);
        }
        if(textSizeFormat == null){
            textSizeFormat = ProgressLabelCache.getLabels(this.context, R.string.Player_danmaku_options_pannel_value_danmaku_textsize_fmt, 0, 0);
        }
        if(maxOnScreenFormat == null){
            maxOnScreenFormat = ProgressLabelCache.getLabels(this.context, R.string.Player_danmaku_options_pannel_value_danmaku_max_on_screen_fmt, R.string.Player_danmaku_options_pannel_value_danmaku_max_on_screen_maximum, 0);
        }
        if(speedFactorFormat == null){
            speedFactorFormat = ProgressLabelCache.getLabels(this.context, R.string.Player_danmaku_options_pannel_value_danmaku_speed_factor_fmt, 0, 0);
        }
        if(transparencyFormat == null){
            transparencyFormat = ProgressLabelCache.getLabels(this.context, R.string.Player_danmaku_options_pannel_value_danmaku_transparency_fmt, 0, 0);
        }
        if(domainOptions == null) {
            domainOptions = new TicksSeekBarController(this.context);
            // Ticks 0.25, 0.5, 0.75, 1 and 2 pair by index with the domain label array;
            // applyParams picks one of these by exact value.
            domainOptions.setTickValues(new float[]{
                    1/4f,
                    1/2f,
                    3/4f,
                    1f,
                    2f
            });
            domainOptions.setSectionLabels(this.context.getResources().getStringArray(R.array.Player_danmaku_options_pannel_label_danmaku_domain));
            // The controller is attached only if the box exists in the layout; without it the
            // ticks stay unattached.
            MinMaxLabelSeekBarBox domainBox = (MinMaxLabelSeekBarBox) container.findViewById(R.id.option_danmaku_domain_box);
            if(domainBox != null) {
                domainOptions.attachTo(domainBox);
            }
        }
        if(speedOptions == null) {
            speedOptions = new TicksSeekBarController(context);
            String[] labels = context.getResources().getStringArray(R.array.Player_danmaku_options_pannel_label_danmaku_format_speed_factor);
            speedOptions.setSectionLabels(labels);
            speedOptions.setTickValues(new float[]{
                    8/5f,
                    13/10f,
                    9/10f,
                    13/20f,
                    9/20f
            });
            // Six bounds, from 2 down to 0.3, for the five ticks; the ends match the clamp range
            // applied in optionChangeListener.
            speedOptions.setRangeBounds(2f, 8/5f, 13/10f, 9/10f, 13/20f, 3/10f);
            // Only the two ends get icons and the middle tick gets labels[2], so the label array
            // must hold at least three entries.
            speedOptions.setSectionTags(new Object[]{ContextCompat.getDrawable(context, R.drawable.ic_player_danmaku_rate_low), null, labels[2], null, ContextCompat.getDrawable(context, R.drawable.ic_player_danmaku_rate_high)});
            MinMaxLabelSeekBarBox speedBox = (MinMaxLabelSeekBarBox) container.findViewById(R.id.option_danmaku_speed_box);
            if(speedBox != null) {
                speedOptions.attachTo(speedBox);
            }
        }
        // Listeners are set on every bind, after both controllers are certain to exist.
        domainOptions.setSelectionListener(this.optionChangeListener);
        speedOptions.setSelectionListener(this.optionChangeListener);

        transparencySeekBar.setSelected(true);
        textSizeSeekBar.setSelected(true);
        transparencySeekBar.setOnSeekBarChangeListener(seekBarListener);
        textSizeSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Runs last so the controls reflect the current params once every view and controller is
        // in place.
        applyParams();
    }


    @Override
    public void onClick(View view) {
        // Toggles the group, updates the icon level and stores the new state so the next bind
        // restores it.
        if (view == switchIcon && settingsGroup != null) {
            if (settingsGroup.isExpanded()) {
                settingsGroup.collapse();
                switchIcon.setImageLevel(0);
                setSettingsExpanded(false);
            } else {
                settingsGroup.expand();
                switchIcon.setImageLevel(1);
                setSettingsExpanded(true);
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // While shown, the group is forced open and the toggle hidden; switchIcon was set in the
        // same bind as settingsGroup.
        if(settingsGroup != null) {
            settingsGroup.expand();
            switchIcon.setVisibility(View.GONE);
        }
        if(transparencySeekBar != null) {
            // Each listener is removed before the reset, so zeroing the controls reaches neither
            // the player nor the preferences.
            transparencySeekBar.setOnSeekBarChangeListener(null);
            transparencySeekBar.setProgress(0f);
        }
        if(textSizeSeekBar != null) {
            textSizeSeekBar.setOnSeekBarChangeListener(null);
            textSizeSeekBar.setProgress(0f);
        }
        if(domainOptions != null) {
            domainOptions.setSelectionListener(null);
            domainOptions.setSelectedSection(0);
        }
        if(speedOptions != null) {
            speedOptions.setSelectionListener(null);
            speedOptions.setSelectedSection(0);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        // Collapses no matter what the stored expansion flag says; that flag is not updated here.
        if(settingsGroup != null) {
            settingsGroup.collapse();
            switchIcon.setVisibility(View.VISIBLE);
            switchIcon.setImageLevel(0);
        }
        // Real values are restored before the listeners return, so this reload does not fire
        // change handlers through them.
        applyParams();
        if(transparencySeekBar != null) {
            transparencySeekBar.setOnSeekBarChangeListener(seekBarListener);
        }
        if(textSizeSeekBar != null) {
            textSizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        }
        if(domainOptions != null) {
            domainOptions.setSelectionListener(this.optionChangeListener);
        }
        if(speedOptions != null) {
            speedOptions.setSelectionListener(this.optionChangeListener);
        }
    }

    @Override
    public void onPosition(int position) {
        // While the panel is shown, controls are enabled only at position 1; while hidden they
        // stay enabled at any position. The title is enabled only when shown and at position 1.
        boolean enabled = (position == 1);
        boolean seekBarEnabled = !shown || enabled;
        if(transparencySeekBar != null) {
            transparencySeekBar.setEnabled(seekBarEnabled);
        }
        if(textSizeSeekBar != null) {
            textSizeSeekBar.setEnabled(seekBarEnabled);
        }
        if(domainOptions != null) {
            domainOptions.setEnabled(seekBarEnabled);
        }
        if(speedOptions != null) {
            speedOptions.setEnabled(seekBarEnabled);
        }
        if(titleView != null) {
            titleView.setEnabled(shown && enabled);
        }
        ConfigReader ctx = getContextService();
        if(ctx != null) {
            // Passes the position under the same key that getSpanSize reads, with 1 as its
            // default.
            ctx.hasInteger(this.context, "pref_danmaku_panel_block_settings_state", position);
        }
    }

    @Override
    public int getSpanSize() {
        ConfigReader ctx = getContextService();
        return ctx != null ? ctx.getInteger(this.context, "pref_danmaku_panel_block_settings_state", 1) : 1;
    }

    private void applyParams()
    {
        IDanmakuParams params = this.getDanmakuParams();
        // Without params or a bound view nothing is loaded; the controllers are known to exist
        // once container is set.
        if(params == null || container == null) return;
        final float densityFactor = params.getDensity();
        // preset screen domain values are selected directly, others are derived from the line count
        if(densityFactor == 2f
                || densityFactor == 1f
                || densityFactor == 0.75f
                || densityFactor == 0.5f
                || densityFactor == 0.25f) {
            domainOptions.selectByValue(densityFactor);
        } else {
            final int maxLine = params.getMaxLines();
            // Any other density falls back to the value DanmakuSpeedFactor derives from the line
            // count.
            domainOptions.selectByValue(DanmakuSpeedFactor.getScrollFactor(maxLine));
        }

        float speedFactor = params.getScrollSpeed();
        speedOptions.selectByValue(speedFactor);

        float transparency = params.getAlpha();
        // Alpha 0.2–1.0 maps to 0–1; alpha 0.6 gives (0.6 − 0.2) / 0.8 = 0.5.
        transparencySeekBar.setProgress((transparency - 0.2f) / 0.8f);

        // The max is set before progress is applied. Text size 0.5–2.0 maps to 0–1, so size 1.0
        // gives 0.5 / 1.5 ≈ 0.33.
        textSizeSeekBar.setMax(100);
        float textSize = params.getTextSize();
        textSizeSeekBar.setProgress((textSize - 0.5f) / 1.5f);
    }

    private void setTransparencyTitle(String progressText)
    {
        if(transparencySeekBar != null) {
            Resources rs = transparencySeekBar.getResources();
            transparencySeekBar.setTitle(rs.getString(R.string.Player_danmaku_options_pannel_title_danmaku_format_untransparency), progressText);
        }
    }

    private void setTextSizeTitle(String progressText)
    {
        if(textSizeSeekBar != null) {
            Resources rs = textSizeSeekBar.getResources();
            textSizeSeekBar.setTitle(rs.getString(R.string.Player_danmaku_options_pannel_title_danmaku_format_textsize), progressText);
        }
    }



    private String formatAlpha(float percentage)
    {
        // Percentage 0.5 gives alpha 0.6, shown as 60.
        return transparencyFormat.formatText(percentage, (int)(alphaFromPercentage(percentage)*100));
    }

    private float alphaFromPercentage(float percentage) {
        return percentage * 0.8f + 0.2f;
    }

    private String formatTextSize(float percentage)
    {
        // Percentage 0.4 gives size 1.1, shown as 110.
        return textSizeScrollFormat.formatText(percentage, (int)(textSizeFromPercentage(percentage)*100));
    }

    private float textSizeFromPercentage(float percentage)
    {
        // Inverse of applyParams' mapping, rounded half-up to one decimal: 0.5 + 0.4 × 1.5 = 1.1.
        return new BigDecimal(0.5f + percentage * 1.5f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }


    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The callback receives the inner SeekBar; the id of its MinMaxLabelSeekbar parent
            // tells which control moved.
            ViewParent parent = seekBar.getParent();
            if(parent != null && parent instanceof MinMaxLabelSeekbar) {
                MinMaxLabelSeekbar seekbar = (MinMaxLabelSeekbar)seekBar.getParent();
                int id = seekbar.getId();
                float percentage = seekbar.getPercentage();
                if(id == R.id.option_danmaku_transparency){
                    // While dragging, only the title text is refreshed; the player changes on
                    // touch release.
                    setTransparencyTitle(formatAlpha(percentage));
                } else if (id == R.id.option_danmaku_textsize_box){
                    setTextSizeTitle(formatTextSize(percentage));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekbar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Nothing is applied or stored when the player controller is absent.
            if(getPlayerController() != null) {
                ViewParent parent = seekBar.getParent();
                if(parent != null && parent instanceof MinMaxLabelSeekbar) {
                    MinMaxLabelSeekbar seekbar = (MinMaxLabelSeekbar)seekBar.getParent();
                    int id = seekbar.getId();
                    float percentage = seekbar.getPercentage();
                    Float tag = null;
                    String key = null;
                    if(id == R.id.option_danmaku_transparency){
                        key = "danmaku_alpha_factor";
                        tag = alphaFromPercentage(percentage);
                        getPlayerController().setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.TRANSPARENCY, new Float[]{tag});
                    } else if (id == R.id.option_danmaku_textsize_box){
                        key = "danmaku_textsize_scale_factor";
                        float textSize = textSizeFromPercentage(percentage);
                        tag = textSize;
                        // In vertical fullscreen the player gets size × scroll speed; 1.2 at speed
                        // 1.3 sends 1.56, while the preference keeps 1.2.
                        if(screenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
                            final float scrollSpeed = getDanmakuParams().getScrollSpeed();
                            getPlayerController().setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.TEXTSIZE_SCALE, new Float[]{textSize*scrollSpeed});
                        } else {
                            getPlayerController().setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.TEXTSIZE_SCALE, new Float[]{textSize});
                        }
                    }
                    if("danmaku_max_on_screen".equals(key)) {
                        key = context.getString(R.string.pref_key_danmaku_max_on_screen);
                    }
                    // The event is posted even when key and tag stay null, but preferences are
                    // written only for a recognised control.
                    sendOptionChanged(key, tag);
                    if(tag != null) {
                        DanmakuPrefUpdater.applyDanmakuPref(context, getDanmakuParams(), getContextService(), key, tag);
                    }
                }
            }
        }
    };

    private TicksSeekBarController.OnSelectionListener optionChangeListener = new TicksSeekBarController.OnSelectionListener(){

        @Override
        public void onSelected(TicksSeekBarController controller, int section, String option, Float value) {
            String key = null;
            if(controller == DanmakuSettingsPanel.this.domainOptions) {
                // A tick without a value is ignored for both controllers.
                if(value == null) {
                    return;
                }
                key = "danmaku_screen_domain";
                if(getPlayerController() != null) {
                    getPlayerController().setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.SCREEN_DOMAIN, new Float[]{value});
                }
            } else if(controller == DanmakuSettingsPanel.this.speedOptions) {
                if(value == null) {
                    return;
                }
                float rate = 0f;
                PlayerContext2 pctx = getPlayerController();
                if(pctx != null) {
                    // Playback speed defaults to 1.0 if unset; without a controller rate stays 0
                    // and no compensation is applied.
                    rate = pctx.getOrDefault("GetPlaybackSpeed", 1.0f);
                }
                // compensate the scroll speed for the playback speed
                if(rate > 0.0f) {
                    // Faster playback lowers the factor: tick 1.3 at rate 1.5 gives 1.3 × 0.5 =
                    // 0.65, and at rate 2.0 gives 0.
                    value = value * (2.0f - rate);
                }
                // Results are clamped to 0.3–2.0, so the rate-2.0 example becomes 0.3.
                if(value <= 0.3f) {
                    value = 0.3f;
                } else if(value >= 2.0f) {
                    value = 2.0f;
                }
                // The preference stores the compensated value, not the raw tick value.
                key = "danmaku_duration_factor";
                if(pctx != null) {
                    pctx.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.SCROLL_SPPED_FACTOR, new Float[]{value});
                }
            }
            // For an unrecognised controller the key stays null, yet the event is still posted.
            sendOptionChanged(key, value);
            if(value != null) {
                DanmakuPrefUpdater.applyDanmakuPref(context, getDanmakuParams(), getContextService(), key, value);
            }
        }
    };

    private IDanmakuParams getDanmakuParams() {
        // Every call reaches the host, so params are read fresh and never cached here.
        return danmakuFeature.getDanmakuParams();
    }

    private void postEvent(String tag, Object...args) {
        danmakuFeature.logInfo(tag, args);
    }

    private ConfigReader getContextService() {
        // Settings are read and written through the host's ConfigReader, while the player is
        // driven through a separate PlayerContext2.
        return danmakuFeature.getPlayerContext();
    }

    private PlayerContext2 getPlayerController() {
        return danmakuFeature.getDanmakuConfig();
    }

    private void sendOptionChanged(String key, Object value)
    {
        // The key and value are passed as arguments of a single log event on the host.
        postEvent("DemandPlayerEventKVOOptionsChanged", key, value);
    }

    private boolean isSettingsExpanded() {
        ConfigReader ctx = getContextService();
        // Defaults to expanded when either the config service or the context is missing.
        return ctx != null && context != null ? ctx.getBoolean(this.context, "pref_danmaku_panel_block_settings_expanded", true) : true;
    }

    private void setSettingsExpanded(boolean expanded) {
        ConfigReader ctx = getContextService();
        // Silently skipped when the config service or the context is missing.
        if(ctx != null && context != null) {
            ctx.hasBoolean(this.context, "pref_danmaku_panel_block_settings_expanded", expanded);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if(this.domainOptions != null) {
            // Sections are reported 1-based, so the first tick is sent as "1".
            int section = domainOptions.getSelectedSection() + 1;
            // Each selection goes to two event channels: the legacy info event and a neurons
            // event.
            postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_danmaku_set_visiblearea", "value", "", String.valueOf(section));
            postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.danmaku-set.visible-area.player", "area", String.valueOf(section)));
        }

        if(this.speedOptions != null) {
            int section = speedOptions.getSelectedSection() + 1;
            postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_danmaku_set_speed", "value", "", String.valueOf(section));
            postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.danmaku-set.speed.player", "speed", String.valueOf(section)));
        }

        if(this.transparencySeekBar != null) {
            // Opacity is reported as a whole percent, for example "60%" for alpha 0.6.
            int alpha = (int) (alphaFromPercentage(transparencySeekBar.getPercentage()) * 100f);
            postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.danmaku-set.alpha.player", "alpha", String.valueOf(alpha) + "%"));
        }

        if(this.textSizeSeekBar != null) {
            // Reported as the rounded size, such as "1.1", not the raw slider position.
            float fontSize = textSizeFromPercentage(textSizeSeekBar.getPercentage());
            postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_danmaku_set_size", "value", "", String.valueOf(fontSize));
            postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.danmaku-set.font-size.player", "size", String.valueOf(fontSize)));
        }
    }
}
