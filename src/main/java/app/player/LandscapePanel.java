/*
 * Landscape ad panel that switches holders with the base updatePanel and shows rootLayout in a
 * PopupWindow anchored to the container, with MATCH_PARENT passed to PlayerPopupHelper as the size
 * argument. The popup is created once and reused. Each onProgress resets its content and dismiss
 * listener and shows it again, and onFinish dismisses it.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.List;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.features.verticalplayer.PlayerPopupHelper;

/**
 * 横屏模式下以PopupWindow展示的面板
 */
public class LandscapePanel extends AdPanelBase {

  private PopupWindow popup;

  public LandscapePanel(@NonNull Context context, @Nullable List items) {
    super(context, items);
  }

  @Override public void onProgress(int action, int position) {
    if (position < 0) return;
    updatePanel(action, position);

    View container = getContainer();
    View rootView = getRootLayout();
    // Without a container set through AdPanelManager.show, holders are still switched but nothing
    // is shown.
    if (rootView != null && container != null) {
      if (popup == null) {
        popup = PlayerPopupHelper.createPopupWindowWithView(PlayerScreenMode.LANDSCAPE, rootView);
      }
      popup.setContentView(rootView);
      // Dismissing the popup rebuilds the web holder's views through onDismiss.
      popup.setOnDismissListener(this::onDismiss);
      PlayerPopupHelper.showPopupWindowLimited(popup, PlayerScreenMode.LANDSCAPE,
          container, ViewGroup.LayoutParams.MATCH_PARENT);
    }
  }

  @Override public void onFinish() {
    if (popup != null && popup.isShowing()) {
      popup.dismiss();
    }
  }
}
