/*
 * Shows a small action popup for a selected danmaku in the list panel and carries out the chosen
 * action: undo, copy, block or report. showPopup picks the actions by whether the comment is the
 * user's own, tags each visible view with the danmaku and places the popup above or below the row.
 * onClick reads that tag back and dispatches. Block work goes through DanmakuBlockBatcher and
 * DanmakuBlockController, whose listener callbacks update ban state and order in the shared
 * CommentBlockAdapter items and then redraw.
 */
package tv.danmaku.biliplayer.features.danmaku.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.player.ClipboardUtils;
import app.player.LongSparseArray2;
import app.player.PlayerContext2;
import app.player.R;

import com.bilibili.api.BiliApiException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.bilibili.okretro.BaseResponse;
import tv.danmaku.biliplayer.api.MsgApiCallback;
import tv.danmaku.biliplayer.event.DemandPlayerEvent;
import tv.danmaku.biliplayer.features.danmaku.DanmakuCommentUtils;
import tv.danmaku.biliplayer.features.danmaku.DanmakuHost;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;

public class DanmakuOperatePopup implements View.OnClickListener, DanmakuBlockController.BlockListener {
   private PopupWindow popupWindow;
   private View popupView;
   private TextView undoView;
   private TextView copyView;
   private TextView blockView;
   private TextView reportView;
   private RefreshListener refreshListener;
   private DanmakuHost playerService;
   private DanmakuBlockController danmakuManager;
   private DanmakuBlockBatcher blockManager;
   private DanmakuOperatePopup.PopupStateListener stateListener;
   private CommentBlockAdapter danmakuPanel;
   private LongSparseArray2<MsgApiCallback<BaseResponse>> blockRequests;

   public DanmakuOperatePopup(@NonNull DanmakuHost playerService, @NonNull CommentBlockAdapter adapter) {
      this.blockManager = new DanmakuBlockBatcher(playerService.getActivity(), playerService);
      this.danmakuManager = new DanmakuBlockController(playerService.getActivity(), playerService);
      // The listener is set before loadBlockedUsers so that its results come back to this object.
      this.danmakuManager.setListener(this);
      this.danmakuManager.loadBlockedUsers();
      this.danmakuPanel = adapter;
      this.playerService = playerService;
   }

   public void showPopup(View anchor, View container, View abovePanel, Danmaku danmaku) {
      // Does nothing unless every view and the danmaku are non-null and the danmaku has a
      // non-empty userHash.
      if (anchor != null && container != null && abovePanel != null && danmaku != null && !TextUtils.isEmpty(danmaku.userHash)) {
         Context context = anchor.getContext();
         // The content view is inflated once and reused across calls; only visibility, listeners
         // and tags change for each danmaku.
         if (this.popupView == null) {
            this.popupView = LayoutInflater.from(context).inflate(R.layout.bili_app_player_danmaku_operate_popup_window, null);
            this.undoView = (TextView)this.popupView.findViewById(R.id.operate_undo);
            this.copyView = (TextView)this.popupView.findViewById(R.id.operate_copy);
            this.blockView = (TextView)this.popupView.findViewById(R.id.operate_block);
            this.reportView = (TextView)this.popupView.findViewById(R.id.operate_report);
         }

         int yPosition;
         // Own comments offer undo and copy, and others offer copy, block and report. Hidden views
         // get a null listener and a null tag, so a danmaku left from an earlier call can't be
         // acted on.
         if (DanmakuCommentUtils.isOwnComment(context, danmaku)) {
            this.undoView.setVisibility(View.VISIBLE);
            this.copyView.setVisibility(View.VISIBLE);
            this.blockView.setVisibility(View.GONE);
            this.reportView.setVisibility(View.GONE);
            this.undoView.setOnClickListener(this);
            this.copyView.setOnClickListener(this);
            this.blockView.setOnClickListener(null);
            this.reportView.setOnClickListener(null);
            this.undoView.setTag(danmaku);
            this.copyView.setTag(danmaku);
            this.blockView.setTag(null);
            this.reportView.setTag(null);
         } else {
            this.undoView.setVisibility(View.GONE);
            this.copyView.setVisibility(View.VISIBLE);
            this.blockView.setVisibility(View.VISIBLE);
            this.reportView.setVisibility(View.VISIBLE);
            this.undoView.setOnClickListener(null);
            this.copyView.setOnClickListener(this);
            this.blockView.setOnClickListener(this);
            this.reportView.setOnClickListener(this);
            this.undoView.setTag(null);
            this.copyView.setTag(danmaku);
            this.blockView.setTag(danmaku);
            this.reportView.setTag(danmaku);
            if (DanmakuCommentUtils.isBlocked(danmaku)) {
               // Index 1 of getCompoundDrawables is the top drawable. Level 1 with the blocked
               // text and gray color marks an already blocked danmaku; level 0 with white marks
               // one that can still be blocked.
               this.blockView.getCompoundDrawables()[1].setLevel(1);
               this.blockView.setText(context.getString(R.string.danmaku_window_blocked));
               this.blockView.setTextColor(context.getResources().getColor(R.color.gray_dark));
            } else {
               this.blockView.getCompoundDrawables()[1].setLevel(0);
               this.blockView.setText(context.getString(R.string.danmaku_window_block));
               this.blockView.setTextColor(context.getResources().getColor(R.color.white));
            }
         }

         if (this.popupWindow == null) {
            // The transparent background drawable is what lets outside touches
            // dismiss the popup.
            this.popupWindow = new PopupWindow(this.popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.popupWindow.setOutsideTouchable(true);
            this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
         }

         // These settings are applied on every call, not only when the window is first built.
         // Turning clipping off lets the popup reach past the screen edges.
         this.popupWindow.setClippingEnabled(false);
         this.popupWindow.setContentView(this.popupView);
         this.popupWindow.setFocusable(true);
         // Measuring with 0,0 is an UNSPECIFIED spec, which gives the popup's natural wrap size;
         // the x and y math below needs that size before the popup is shown.
         this.popupView.measure(0, 0);
         int popupView = this.popupView.getMeasuredHeight();
         int[] screenPos = new int[2];
         abovePanel.getLocationOnScreen(screenPos);
         Rect anchorRect = new Rect();
         abovePanel.getGlobalVisibleRect(anchorRect);
         // Centres the popup over abovePanel. For example, with the panel at screen x 100, width
         // 400, and a popup width of 200, x is 100 + 200 - 100 = 200.
         int xPosition = screenPos[0] + abovePanel.getMeasuredWidth() / 2 - this.popupView.getMeasuredWidth() / 2;
         // If the panel's visible top is in the upper half of the container, the popup goes below
         // the panel with an up arrow; otherwise it goes above. For example, container height
         // 1000, top 800, screen y 800 and popup height 120 give y = 800 - 120 = 680.
         if (anchorRect.top <= container.getMeasuredHeight() / 2) {
            yPosition = screenPos[1] + abovePanel.getMeasuredHeight();
            this.popupView.setBackgroundResource(R.drawable.ic_danmaku_popupwindow_arrow_up_22);
            this.popupView.requestLayout();
            this.popupWindow.setAnimationStyle(R.style.scaleBottomPopupAnimation);
         } else {
            yPosition = screenPos[1] - popupView;
            this.popupView.setBackgroundResource(R.drawable.ic_danmaku_popupwindow_arrow_down_22);
            this.popupView.requestLayout();
            this.popupWindow.setAnimationStyle(R.style.scaleTopPopupAnimation);
         }

         // Undims on any dismiss, including outside touches and the dismiss calls in onClick and
         // reset.
         this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
               if (DanmakuOperatePopup.this.stateListener != null) {
                  DanmakuOperatePopup.this.stateListener.setDimmed(false);
               }

            }
         });
         this.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPosition, yPosition);
         // Dimming waits 100 ms and is skipped if the popup was dismissed in that time, so a quick
         // dismiss does not leave the screen dimmed.
         anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
               if (DanmakuOperatePopup.this.popupWindow != null && DanmakuOperatePopup.this.popupWindow.isShowing() && DanmakuOperatePopup.this.stateListener != null) {
                  DanmakuOperatePopup.this.stateListener.setDimmed(true);
               }

            }
         }, 100L);
      }
   }

   public boolean isShowing() {
      return this.popupWindow != null && this.popupWindow.isShowing();
   }

   public void setRefreshListener(RefreshListener listener) {
      this.refreshListener = listener;
   }

   public void setStateListener(DanmakuOperatePopup.PopupStateListener stateListener) {
      this.stateListener = stateListener;
   }

   /**
    * If every item in the list is permanently banned, the whole list is unblocked. Otherwise only
    * the items that are not permanently banned go to blockDanmaku, so [A banned, B not] blocks
    * just B. The selection is cleared either way.
    */
   public void setDanmakus(List<Danmaku> list) {
      if (this.danmakuManager != null && this.danmakuPanel != null) {
         if (DanmakuCommentUtils.isAllPermanentlyBanned(list)) {
            this.danmakuManager.unblockDanmaku(list);
         } else {
            List<Danmaku> ret = new ArrayList<>();
            for (Danmaku d : list) {
               if (!DanmakuCommentUtils.isPermanentlyBanned(d)) {
                  ret.add(d);
               }
            }
            this.danmakuManager.blockDanmaku(ret);
         }
         this.danmakuPanel.clearSelection();
         this.danmakuPanel.notifyDataSetChanged();
      }
   }

   /**
    * Hands the list to deleteDanmaku and clears the selection; this method does not remove the
    * items from the adapter's list itself.
    */
   public void addDanmakus(List<Danmaku> danmakus) {
      if (this.danmakuManager != null) {
         this.danmakuManager.deleteDanmaku(danmakus);
      }

      if (this.danmakuPanel != null) {
         this.danmakuPanel.clearSelection();
         this.danmakuPanel.notifyDataSetChanged();
      }
   }

   /**
    * Toggles the block state through the batcher. A newly blocked danmaku goes through removeItem
    * and is then appended to getItems(), which places it after the other items.
    */
   private void blockDanmaku(@NonNull Danmaku danmaku) {
      if (this.danmakuPanel != null) {
         if (DanmakuCommentUtils.isBlocked(danmaku)) {
            this.blockManager.markUnblocked(danmaku);
         } else {
            this.blockManager.markBlocked(danmaku);
            this.danmakuPanel.removeItem(danmaku);
            this.danmakuPanel.getItems().add(danmaku);
         }

         this.danmakuPanel.clearSelection();
         this.danmakuPanel.notifyDataSetChanged();
      }

   }

   /**
    * Dismisses all popups first so the report panel opens alone, and passes the danmaku along with
    * the show request.
    */
   private void showReportPanel(@NonNull Danmaku danmaku) {
      this.playerService.logInfo("DemandPlayerEventDismissAllPopupWindow", new Object[0]);
      this.playerService.logInfo("DemandPlayerEventShowPopupWindow", new Object[]{DemandPlayerEvent.DemandPopupWindows.DanmakuReportPanel, danmaku});
   }

   public void blockUser(final Danmaku danmaku) {
      if (danmaku != null && !TextUtils.isEmpty(danmaku.userHash)) {
         // On success, the toast shows the server message, the item leaves the panel and
         // BLOCK_DANMAKU_ON_SCREEN is set with this danmaku. Only BiliApiException errors show a
         // toast; other errors show nothing. isCancel turns true once the host or its activity is
         // gone.
         MsgApiCallback<BaseResponse> callback = new MsgApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
               DanmakuOperatePopup.this.playerService.logInfo("BasePlayerEventToastShow", new Object[]{PlayerToastFactory.createLeftToast((CharSequence) result.message)});
               DanmakuOperatePopup.this.danmakuPanel.removeItem(danmaku);
               if (DanmakuOperatePopup.this.refreshListener != null) {
                  DanmakuOperatePopup.this.refreshListener.onDataChanged();
               }
               if (DanmakuOperatePopup.this.danmakuPanel != null) {
                  DanmakuOperatePopup.this.danmakuPanel.notifyDataSetChanged();
               }
               PlayerContext2 config = DanmakuOperatePopup.this.playerService.getDanmakuConfig();
               if (config != null) {
                  config.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.BLOCK_DANMAKU_ON_SCREEN, new Danmaku[]{danmaku});
               }

            }

            @Override
            public void onError(Throwable e) {
               if (e instanceof BiliApiException) {
                  DanmakuOperatePopup.this.playerService.logInfo("BasePlayerEventToastShow", new Object[]{PlayerToastFactory.createLeftToast((CharSequence) e.getMessage())});
               }
            }

            @Override
            public boolean isCancel() {
               return DanmakuOperatePopup.this.playerService == null || DanmakuOperatePopup.this.playerService.getActivity() == null;
            }
         };
         // Comments with a "fake-" id are queued by time instead of being recalled right away
         if (danmaku.userHash.startsWith("fake-")) {
            // The map is created only the first time a queued request needs it.
            this.ensureBlockRequests();
            this.blockRequests.put(danmaku.time, callback);
         } else {
            this.blockManager.recallDanmaku(danmaku, callback);
         }
      }

   }

   private void ensureBlockRequests() {
      if (this.blockRequests == null) {
         this.blockRequests = new LongSparseArray2<>();
      }

   }

   /**
    * Removes the deleted items from the adapter, tells the refresh listener, then redraws. A null
    * list still triggers the refresh and the redraw.
    */
   @Override
   public void onDeleted(List<Danmaku> removed) {
      if (this.danmakuPanel != null) {
         if (removed != null) {
            this.danmakuPanel.getItems().removeAll(removed);
         }

         if (this.refreshListener != null) {
            this.refreshListener.onDataChanged();
         }

         this.danmakuPanel.notifyDataSetChanged();
      }

   }

   @Override
   public void onBanned(List<Danmaku> bannedDanmakus, boolean isUpdate) {
      // With isUpdate false the list is only redrawn. With true, each panel item whose danmakuId
      // matches a banned one gets ban state 3 and moves to the end, in the order of
      // bannedDanmakus: items [A, B, C] with banned [C, A] become [B, C, A]. The iterator's remove
      // avoids a ConcurrentModificationException while scanning.
      if (isUpdate) {
         if (this.danmakuPanel != null && !this.danmakuPanel.getItems().isEmpty() && bannedDanmakus != null && !bannedDanmakus.isEmpty()) {
            List<Danmaku> ret = new ArrayList<>(5);

            for (Danmaku d : bannedDanmakus) {
               Iterator<Danmaku> ai = this.danmakuPanel.getItems().iterator();
               while (ai.hasNext()) {
                  Danmaku a = ai.next();
                  if (TextUtils.equals(d.danmakuId, a.danmakuId)) {
                     DanmakuCommentUtils.setBanState(a, 3);
                     ret.add(a);
                     ai.remove();
                  }
               }
            }

            this.danmakuPanel.getItems().addAll(ret);
            this.danmakuPanel.notifyDataSetChanged();
         }
      } else if (this.danmakuPanel != null) {
         this.danmakuPanel.notifyDataSetChanged();
      }

   }

   @Override
   public void onUnbanned(List<Danmaku> unbannedDanmakus, boolean isUpdate) {
      // Unbanning sets ban state 0 on matching items but keeps their order. When isUpdate is true,
      // empty inputs skip the redraw.
      if (isUpdate) {
         if (this.danmakuPanel != null && !this.danmakuPanel.getItems().isEmpty() && unbannedDanmakus != null && !unbannedDanmakus.isEmpty()) {
            for (Danmaku add : unbannedDanmakus) {
               for (Danmaku a : this.danmakuPanel.getItems()) {
                  if (TextUtils.equals(add.danmakuId, a.danmakuId)) {
                     DanmakuCommentUtils.setBanState(a, 0);
                  }
               }
            }

            if (this.danmakuPanel != null) {
               this.danmakuPanel.notifyDataSetChanged();
            }
         }
      } else if (this.danmakuPanel != null) {
         this.danmakuPanel.notifyDataSetChanged();
      }

   }

   @Override
   public void onBlockedUsersLoaded(List<String> userHashes) {
      // Each panel item whose danmakuId equals one of the loaded strings gets ban state 3. The
      // list is redrawn only when both lists are non-empty.
      if (!this.danmakuPanel.getItems().isEmpty() && userHashes != null && !userHashes.isEmpty()) {
         for (String add : userHashes) {
            for (Danmaku a : this.danmakuPanel.getItems()) {
               if (TextUtils.equals(add, a.danmakuId)) {
                  DanmakuCommentUtils.setBanState(a, 3);
               }
            }
         }

         if (this.danmakuPanel != null) {
            this.danmakuPanel.notifyDataSetChanged();
         }
      }

   }

   public void reset() {
      // Each step runs only when its object exists, so reset works whether or not the popup was
      // ever shown. The batcher's pending changes are flushed last, after the controller reapplies
      // its filter.
      if (this.popupWindow != null && this.popupWindow.isShowing()) {
         this.popupWindow.dismiss();
      }
      if (this.danmakuPanel != null) {
         this.danmakuPanel.clearSelection();
         this.danmakuPanel.setMode(256);
         this.danmakuPanel.notifyDataSetChanged();
      }
      if (this.danmakuManager != null) {
         this.danmakuManager.reapplyFilter();
      }
      if (this.blockManager != null) {
         this.blockManager.flushPending();
      }
   }

   @Override
   public void onClick(View view) {
      // Only views tagged with a Danmaku act, but the popup is dismissed at the end whatever the
      // view.
      Object tag = view.getTag();
      if (tag instanceof Danmaku) {
         Danmaku danmaku = (Danmaku)tag;
         // The report flag joins userHash and alignment; for example, userHash "abc" and alignment
         // 1 give "[abc,1]".
         String flag = "[" + danmaku.userHash + "," + danmaku.alignment + "]";
         if (view == this.undoView) {
            this.blockUser(danmaku);
         } else if (view == this.copyView) {
            ClipboardUtils.copyToClipboard(view.getContext(), danmaku.text);
            PlayerToastFactory.postShow(this.playerService.getAdapter(), PlayerToastFactory.createLeftToastFromRes(R.string.snapshot_copy_suc));
            this.playerService.logInfo("BasePlayerEventNeuronsReportEvent", new Object[]{new NeuronsEvents.NeuronsEvent("player.player.danmaku-list.copy.player", new String[]{"dmid", danmaku.userHash, "flag", flag})});
         } else if (view == this.blockView) {
            // blockDanmaku toggles the state first, so isBlocked below reads the new state and the
            // view shows it at once.
            this.blockDanmaku(danmaku);
            if (DanmakuCommentUtils.isBlocked(danmaku)) {
               this.blockView.getCompoundDrawables()[1].setLevel(1);
               this.blockView.setText(view.getContext().getString(R.string.danmaku_window_blocked));
               this.blockView.setTextColor(view.getContext().getResources().getColor(R.color.gray_dark));
            } else {
               this.blockView.getCompoundDrawables()[1].setLevel(0);
               this.blockView.setText(view.getContext().getString(R.string.danmaku_window_block));
               this.blockView.setTextColor(view.getContext().getResources().getColor(R.color.white));
            }

            this.playerService.logInfo("BasePlayerEventNeuronsReportEvent", new Object[]{new NeuronsEvents.NeuronsEvent("player.player.danmaku-list.block-user.player", new String[]{"dmid", danmaku.userHash, "flag", flag})});
         } else if (view == this.reportView) {
            this.showReportPanel(danmaku);
            this.playerService.logInfo("BasePlayerEventNeuronsReportEvent", new Object[]{new NeuronsEvents.NeuronsEvent("player.player.danmaku-list.report.player", new String[]{"dmid", danmaku.userHash, "flag", flag})});
         }
      }

      if (this.popupWindow != null && this.popupWindow.isShowing()) {
         this.popupWindow.dismiss();
      }
   }

   /**
    * Receives true about 100 ms after the popup shows, and false when it is dismissed.
    */
   public interface PopupStateListener {
      void setDimmed(boolean dimmed);
   }

   /**
    * Called after an item leaves the panel, from the blockUser success path and from onDeleted.
    */
   public interface RefreshListener {
      void onDataChanged();
   }
}
