/*
 * Vertical fullscreen ad panel that switches holders with the base updatePanel and shows
 * rootLayout in a PopupWindow anchored to the container, with a size argument of 418 dp converted
 * to pixels. onFinish dismisses the popup if it is showing.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.features.verticalplayer.PlayerPopupHelper;

/**
 * 竖屏全屏模式下以PopupWindow展示的面板
 */
public class VerticalFullscreenPanel extends AdPanelBase {

  private PopupWindow popup;

  public VerticalFullscreenPanel(@NonNull Context context, @Nullable List items) {
    super(context, items);
  }

  @Override public void onProgress(int action, int position) {
    if (position < 0) return;
    updatePanel(action, position);
    View container = getContainer();
    View rootView = getRootLayout();
    // Without a container, holders are still switched but nothing is shown. The popup is created
    // once per panel and reused, and its content and dismiss listener are reset on every call.
    if (rootView != null && container != null) {
      if (popup == null) {
        popup = PlayerPopupHelper.createPopupWindowWithView(
            PlayerScreenMode.VERTICAL_FULLSCREEN, rootView);
      }
      popup.setContentView(rootView);
      popup.setOnDismissListener(this::onDismiss);
      // The 418 dp is converted at the current density on each show; for example, at density 3 it
      // becomes 1254 px.
      PlayerPopupHelper.showPopupWindowLimited(popup, PlayerScreenMode.VERTICAL_FULLSCREEN,
          container, (int) DisplayUtils.dpToPx(getContext(), 418.0F));
    }
  }

  @Override public void onFinish() {
    if (popup != null && popup.isShowing()) {
      popup.dismiss();
    }
  }
}
