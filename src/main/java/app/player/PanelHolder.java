/*
 * Base for one section of an ad panel. It keeps the context, a link to the owning AdPanelBase, the
 * created view, a selected position, a listener and size settings, and shows or hides its view by
 * switching between VISIBLE and GONE. AdPanelBase sets the panel, asks for layout params, inflates
 * through the PanelViewFactory method and then stores the view with setView, in that order. The
 * visible flag is kept separately and does not itself change the view.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bilibili.adcommon.commercial.AdItem;

import tv.danmaku.android.log.BLog;

/**
 * 一片面板片段的持有者, 内部处理 View 的创建 & 隐藏显示等
 */
public abstract class PanelHolder<T extends AdItem> implements PanelViewFactory {

  private Context context;
  /**
   * Index of the item this holder shows, set by AdPanelBase before show().
   */
  private int position;
  @Nullable protected AdPanelBase panel;
  @Nullable private View view;
  @Nullable private DanmakuAdListener<T> listener;
  //LayoutParams in dp
  private int width;
  private int height;
  private int layoutType;
  private boolean visible = false;

  public PanelHolder(Context context, int layoutType, int width, int height) {
    this.context = context;
    this.layoutType = layoutType;
    this.width = width;
    this.height = height;
  }

  public Context getContext() {
    return context;
  }

  public int getPosition() {
    return position;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isVisible() {
    return visible;
  }

  public int getLayoutType() {
    return layoutType;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setView(@NonNull View view) {
    this.view = view;
  }

  @Nullable public View getView() {
    return view;
  }

  public void show() {
    if (view != null) {
      view.setVisibility(View.VISIBLE);
    }
  }

  public void hide() {
    if (view != null) {
      view.setVisibility(View.GONE);
    }
  }

  public void setPanel(@Nullable AdPanelBase panel) {
    this.panel = panel;
  }

  @Nullable public AdPanelBase getPanel() {
    return panel;
  }

  /**
   * 构造LayoutParams
   */
  protected FrameLayout.LayoutParams createLayoutParams() {
    // MATCH_PARENT and WRAP_CONTENT are negative constants and are kept as they are. Other values
    // are converted from dp and written back into the fields.
    if (width != ViewGroup.LayoutParams.MATCH_PARENT && width != ViewGroup.LayoutParams.WRAP_CONTENT) {
      width = dpToPx(context, width);
    }
    if (height != ViewGroup.LayoutParams.MATCH_PARENT && height != ViewGroup.LayoutParams.WRAP_CONTENT) {
      height = dpToPx(context, height);
    }
    return new FrameLayout.LayoutParams(width, height);
  }

  private static int dpToPx(@NonNull Context ctx, float dp) {
    int px = 0;
    try {
      final float scale = ctx.getResources().getDisplayMetrics().density;
      // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 33 dp at density
      // 2.75 is 90.75, plus 0.5 gives 91.25, which becomes 91.
      px = (int) (scale * dp + 0.5f);
    } catch (Exception e) {
      // On failure the error is logged and 0 px is returned.
      BLog.e(e.getMessage());
    }
    return px;
  }

  public DanmakuAdListener<T> getListener() {
    return listener;
  }

  public void setListener(@Nullable DanmakuAdListener<T> listener) {
    this.listener = listener;
  }
}
