/*
 * Builds the danmaku panel row with a switch that turns the danmaku mask on or off, and keeps the
 * mask state in step across DanmakuSettings, the render config and the player params. createView
 * resolves the starting value, applies it through setMaskEnabled and attaches the toggle listener.
 * onPosition and getSpanSize share one ConfigReader key, and onDetach reports the final switch
 * state.
 */
package tv.danmaku.biliplayer.features.danmaku.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.player.DanmakuContext2;
import app.player.PlayerContext2;
import app.player.PlayerRouting.PlayerConfig;
import app.player.PlayerSettings.DanmakuSettings;
import app.player.R;

import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.danmaku.DanmakuHost;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;

public class DanmakuMaskSection extends SectionNestedScrollView.Section {
   private CheckBox maskSwitch;
   private TextView maskTitle;
   private DanmakuHost playerService;

   public DanmakuMaskSection(DanmakuHost playerService) {
      this.playerService = playerService;
   }

   @Override
   public View createView(ViewGroup parent) {
      View ret = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_player_danmaku_section_mask, parent, false);
      this.maskTitle = (TextView)ret.findViewById(R.id.player_options_danmaku_mask_title);
      this.maskSwitch = (CheckBox)ret.findViewById(R.id.player_options_danmaku_mask_switch);
      this.maskTitle.setEnabled(false);
      Context context = parent.getContext();
      // createView uses the host without a null check, so the section must be built with a
      // non-null DanmakuHost.
      PlayerParams params = this.playerService.getPlayerParams();
      boolean isEpisode = params != null && params.isEpisode();
      boolean enabled;
      // When isMask is true, the value from getMask (false by default) is used. Otherwise
      // PlayerConfig picks the default by whether the params are an episode, and missing params
      // count as not an episode.
      if (DanmakuSettings.isMask(context)) {
         enabled = DanmakuSettings.getMask(context, false);
      } else {
         enabled = PlayerConfig.isDanmakuMaskEnabled(isEpisode);
      }

      DanmakuSettings.setMaskEnabled(enabled);
      this.setMaskEnabled(enabled);
      // The checked state is set before the listener is attached, so this initial value does not
      // run the toggle path.
      this.maskSwitch.setChecked(enabled);
      this.maskSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView != null) {
               // Each toggle updates the same places as the startup path, plus setMask with the
               // view's context.
               DanmakuSettings.setMask(buttonView.getContext(), isChecked);
               DanmakuSettings.setMaskEnabled(isChecked);
               DanmakuMaskSection.this.setMaskEnabled(isChecked);
            }
         }
      });
      return ret;
   }

   @Override
   public void bindView(View view, int region) {
   }

   /**
    * Pushes the value to the render config's DANMAKU_MASK_ENABLE option and to the params' danmaku
    * settings. Each target is skipped on its own when null, so one can be updated without the
    * other.
    */
   private void setMaskEnabled(boolean enabled) {
      PlayerContext2 config = this.playerService.getDanmakuConfig();
      if (config != null) {
         DanmakuContext2 context = config.getRenderConfig();
         if (context != null) {
            context.setOption(IDanmakuPlayer.DanmakuOptionName.DANMAKU_MASK_ENABLE, new Boolean[]{Boolean.valueOf(enabled)});
         }
      }

      PlayerParams params = this.playerService.getPlayerParams();
      if (params != null) {
         params.danmakuParams.setMaskEnabled(enabled);
      }

   }

   @Override
   public void onShow() {
      super.onShow();
      this.maskSwitch.setVisibility(View.GONE);
   }

   @Override
   public void onHide() {
      super.onHide();
      this.maskSwitch.setVisibility(View.VISIBLE);
   }

   @Override
   public boolean isDeferred() {
      return true;
   }

   @Override
   public void onPosition(int position) {
      // The title is enabled only while the section is shown and at position 1. Nothing reaches
      // the store until createView has set maskSwitch, because its context is needed.
      boolean selected = position == 1;
      ConfigReader store = this.getContextStore();
      if (store != null && this.maskSwitch != null) {
         store.hasInteger(this.maskSwitch.getContext(), "pref_danmaku_panel_block_danmku_mask", Integer.valueOf(position));
      }

      if (this.maskTitle != null) {
         this.maskTitle.setEnabled(this.shown && selected);
      }

   }

   @Override
   public int getSpanSize() {
      ConfigReader store = this.getContextStore();
      // Falls back to 1 when there is no store or the view has not been created yet.
      return store != null && this.maskSwitch != null ? store.getInteger(this.maskSwitch.getContext(), "pref_danmaku_panel_block_danmku_mask", Integer.valueOf(1)).intValue() : 1;
   }

   @Override
   public void onDetach() {
      super.onDetach();
      if (this.maskSwitch != null && this.playerService != null) {
         PlayerParams params = this.playerService.getPlayerParams();
         // The report goes out only when mask params exist; the switch is sent as "1" when checked
         // and "2" when not.
         if (params != null && params.danmakuParams.getMaskParams() != null) {
            this.playerService.logInfo("BasePlayerEventNeuronsReportEvent", new Object[]{new NeuronsEvents.NeuronsEvent("player.player.danmaku-set.danmaku-mask.player", new String[]{"switch", this.maskSwitch.isChecked() ? "1" : "2"})});
         }
      }

   }

   private ConfigReader getContextStore() {
      return this.playerService.getPlayerContext();
   }
}
