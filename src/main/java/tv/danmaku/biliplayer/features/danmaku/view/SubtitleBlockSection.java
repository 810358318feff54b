/*
 * Drives the danmaku settings section that keeps danmaku from covering subtitles. bindView sets
 * the checkbox from the player params bundle, and each toggle writes the value back. A toggle
 * updates the bundle, the danmaku preferences and the live player option. Showing the section
 * hides the switch; hiding it brings the switch back. The position is handed to the config reader
 * under the key that getSpanSize reads. The final switch state is reported on detach as "1" or
 * "2".
 */
package tv.danmaku.biliplayer.features.danmaku.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.player.AppResources14;
import app.player.DanmakuPrefUpdater;
import app.player.PlayerContext2;

import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.danmaku.DanmakuHost;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;

public class SubtitleBlockSection extends SectionNestedScrollView.Section {
    private Context context;
    private DanmakuHost host;

    private CheckBox switchBox;
    private TextView titleView;

    public SubtitleBlockSection(Context context, DanmakuHost host) {
        this.context = context;
        this.host = host;
    }

    @Override
    public View createView(ViewGroup parent) {
        Context ctx = parent != null ? parent.getContext() : null;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        return inflater.inflate(
                AppResources14.Layouts.bili_app_player_danmaku_section_block_below_subtitle, parent, false);
    }

    @Override
    public void bindView(View view, int position) {
        // Views are looked up once and kept for later binds. The code below uses switchBox without
        // a null check, so the layout must contain it.
        if (switchBox == null)
            switchBox = (CheckBox) view.findViewById(AppResources14.Ids.player_options_avoid_over_sub);

        if (titleView == null)
            titleView = (TextView) view.findViewById(AppResources14.Ids.player_options_title_avoid_over_sub);

        ParamsBundle params = ParamsBundle.fromParams(getPlayerParams());
        final boolean avoidSubtitleDanmaku = (boolean)(Boolean)params.getValue("bundle_key_player_params_controller_avoid_danmaku_on_sub",false);
        // The checkbox is synced from the params before this bind's listener is attached, so the
        // sync itself does not save anything.
        if (switchBox.isChecked() != avoidSubtitleDanmaku)
            switchBox.setChecked(avoidSubtitleDanmaku);

        switchBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSubtitleBlock(isChecked);
            }
        });

    }

    @Override
    public void onShow() {
        super.onShow();
        if (switchBox != null)
            switchBox.setVisibility(View.GONE);
    }

    @Override
    public void onHide() {
        super.onHide();
        if (switchBox != null)
            switchBox.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPosition(int position) {
        // The title is enabled only when the section is shown and the position is 1; in every
        // other case it is disabled.
        if (shown) {
            final boolean b = position == 1;
            if (this.titleView != null)
                this.titleView.setEnabled(b);
        } else if (titleView != null)
            titleView.setEnabled(false);

        ConfigReader configReader = getPrefStore();
        if (configReader != null) {
            // Uses the same key that getSpanSize reads back, so the span follows the last reported
            // position.
            configReader.hasInteger(context, "pref_danmaku_panel_block_by_subtitle_state", position);
        }
    }

    @Override
    public int getSpanSize() {
        ConfigReader configReader = getPrefStore();
        // Defaults to 1 when there is no reader or no stored value.
        return configReader != null
                ? configReader.getInteger(context, "pref_danmaku_panel_block_by_subtitle_state", 1) : 1;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(switchBox != null && host != null) {
            host.logInfo("BasePlayerEventNeuronsReportEvent"
                    , new NeuronsEvents.NeuronsEvent("player.player.danmaku-set.anti-block-subtitle.player","switch",switchBox.isChecked() ? "1" : "2") );
        }
    }

    private void saveSubtitleBlock(boolean isChecked) {
        PlayerParams params = getPlayerParams();
        // With no player params, nothing is written: no bundle value, no preference, and no player
        // option.
        if (params != null) {
            ParamsBundle bParams = ParamsBundle.fromParams(params);
            bParams.putSerializable("bundle_key_player_params_controller_avoid_danmaku_on_sub", isChecked);
            // Takes its danmaku params from the player params, not from the host's separate
            // danmaku params.
            DanmakuPrefUpdater.applyDanmakuPref(context, params.danmakuParams,
                    getPrefStore(), "pref_key_player_avoid_danmaku_on_sub", isChecked);

            PlayerContext2 provider = host.getDanmakuConfig();
            if (provider != null) {
                // The player receives the flag as a one-element Boolean array.
                provider.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.DANMAKU_BLOCK_BY_SUBTITLE
                        ,new Boolean[] {isChecked});
            }
        }
    }

    private PlayerParams getPlayerParams() {
        return host.getPlayerParams();
    }

    private ConfigReader getPrefStore() {
        return host.getPlayerContext();
    }

}
