/*
 * Builds the danmaku panel row that opens the danmaku list panel when clicked, and ties its
 * title's enabled look and its span size to a position value. bindView finds the title and wires
 * the click. onPosition sets the title's enabled state and passes the position to the host's
 * ConfigReader under a key that getSpanSize reads back, with a default of 1.
 */
package tv.danmaku.biliplayer.features.danmaku.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.R;

import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.event.DemandPlayerEvent;
import tv.danmaku.biliplayer.features.danmaku.DanmakuHost;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;

public class DanmakuCheckSection extends SectionNestedScrollView.Section {
   private TextView titleView;
   private DanmakuHost playerService;

   public DanmakuCheckSection(DanmakuHost playerService) {
      this.playerService = playerService;
   }

   @Override
   public View getTitleView() {
      return super.getTitleView();
   }

   @Override
   public View createView(ViewGroup parent) {
      return LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_player_danmaku_section_check, parent, false);
   }

   @Override
   public void bindView(View view, int region) {
      this.titleView = (TextView)view.findViewById(R.id.block_list_title);
      FrameLayout checkButton = (FrameLayout)view.findViewById(R.id.check_danmaku_list);
      // The click needs a non-null host; with none, a click does nothing. Three events go out in
      // order: dismiss all popups first so the list panel opens alone, then show DanmakuListPanel,
      // then the neurons report.
      checkButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (DanmakuCheckSection.this.playerService != null) {
               DanmakuCheckSection.this.playerService.logInfo("DemandPlayerEventDismissAllPopupWindow", new Object[0]);
               DanmakuCheckSection.this.playerService.logInfo("DemandPlayerEventShowPopupWindow", new Object[]{DemandPlayerEvent.DemandPopupWindows.DanmakuListPanel});
               DanmakuCheckSection.this.playerService.logInfo("BasePlayerEventNeuronsReportEvent", new Object[]{new NeuronsEvents.NeuronsEvent("player.player.danmaku-set.danmaku-list.player")});
            }

         }
      });
   }

   @Override
   public void onPosition(int position) {
      // The title is enabled only while the section is shown and the position is 1. For example,
      // shown at position 2 gives false, and a hidden section is always disabled.
      if (this.shown) {
         boolean enabled = true;
         if (position != 1) {
            enabled = false;
         }

         if (this.titleView != null) {
            this.titleView.setEnabled(enabled);
         }
      } else if (this.titleView != null) {
         this.titleView.setEnabled(false);
      }

      // The position goes to the store on every call, whether or not the title exists. Without a
      // host or a store this step is skipped.
      ConfigReader store = null;
      if (this.playerService != null) {
         store = this.playerService.getPlayerContext();
      }

      if (store != null) {
         store.hasInteger(this.playerService.getActivity(), "pre_danmaku_panel_check_button_state", Integer.valueOf(position));
      }

   }

   @Override
   public int getSpanSize() {
      ConfigReader store = null;
      if (this.playerService != null) {
         store = this.playerService.getPlayerContext();
      }

      // Without a host or a store the span falls back to 1, the same default used for the stored
      // key.
      return store != null ? store.getInteger(this.playerService.getActivity(), "pre_danmaku_panel_check_button_state", Integer.valueOf(1)).intValue() : 1;
   }
}
