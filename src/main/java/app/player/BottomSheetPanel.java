/*
 * Portrait ad panel that shows its content in one of two dialogs. A BottomSheetDialog wraps
 * rootLayout for the card and list holders, and an AdDialog pinned to the bottom with a fixed
 * height holds the web holder's view. onProgress picks the dialog with shouldInterceptUrl, and
 * updatePanelIndex is overridden so the web holder always appears through its dialog. The web view
 * is kept out of rootLayout so it can become the dialog's content. setPanelHeight must be called
 * before the web dialog opens; otherwise the height stays 0.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

/**
 * 竖屏模式下以底部弹窗展示的面板
 */
public class BottomSheetPanel extends AdPanelBase {

  private int panelHeight = 0;
  private BottomSheetDialog sheetDialog;
  private AdDialog panelDialog;

  public BottomSheetPanel(@NonNull Context context, @Nullable List items) {
    super(context, items);
    if (getRootLayout() != null) {
      // Gives rootLayout the panel background before any holder view is added.
      getRootLayout().setBackgroundColor(context.getResources().getColor(R.color.ad_panel_view));
    }
  }

  @Override public void onProgress(int action, int position) {
    if (position < 0) return;

    // Web links that are not APKs go to the web dialog; everything else goes through showForIndex
    // and the sheet.
    if (shouldInterceptUrl(action, position)) {
      if (getPanelHolder() != null) {
        setHolderVisible(true);
        // The cast requires the web holder set on this panel to be a PortraitWebPanel; any other
        // WebPanel throws ClassCastException.
        PortraitWebPanel panel = (PortraitWebPanel) getPanelHolder();
        panel.createWebContainer(position);
        View view = getPanelHolder().getView();
        showPanelDialog(getContext(), view, panelHeight);
      }
    } else {
      showForIndex(action, position);
      View view = getRootLayout();
      if (view != null) {
        showSheet(getContext(), view);
      }
    }
  }

  @Override public void setPanelHolder(@Nullable WebPanel panelHolder) {
    // Unlike the base setter, this inflates with a null parent and does not add the view to
    // rootLayout, so showPanelDialog can later make it a dialog's content view.
    this.panelHolder = panelHolder;
    if (panelHolder != null) {
      panelHolder.setPanel(this);
      View view = panelHolder.createView(LayoutInflater.from(getContext()), null);
      if (view != null) {
        panelHolder.setView(view);
      }
    }
  }

  private void showForIndex(int action, int position) {
    // Makes the same holder choice as the base updatePanel but without checking the urlProvider,
    // since onProgress calls this only when the link is not external. Actions 1 and 2 behave the
    // same; other actions leave the holders unchanged, yet the sheet is still shown.
    if (action == 0) {
      setHolderVisible(false);
      if (items != null && items.size() == 1) {
        setHolderVisible(true);
        selectIndex(position);
      } else {
        showPanelOnly();
      }
    } else if (action == 1) {
      setHolderVisible(true);
      selectIndex(position);
    } else if (action == 2) {
      setHolderVisible(true);
      selectIndex(position);
    }
  }

  @Override public void onFinish() {
    // Dismissing panelDialog fires its dismiss listener, which calls onDismiss.
    if (sheetDialog != null && sheetDialog.isShowing()) {
      sheetDialog.dismiss();
    }

    if (panelDialog != null && panelDialog.isShowing()) {
      panelDialog.dismiss();
    }
  }

  private void showPanelDialog(Context context, View view, final int panelHeight) {
    if (view == null) return;

    // A view can have only one parent, so it is detached from the previous dialog before reuse.
    if (view.getParent() != null) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
    view.setVisibility(View.VISIBLE);
    if (panelDialog != null && panelDialog.isShowing()) {
      // The listener is removed first so that dismissing the old dialog does not run onDismiss and
      // rebuild the web views that are about to be shown again.
      panelDialog.setOnDismissListener(null);
      panelDialog.dismiss();
    }
    panelDialog = new AdDialog(context);
    panelDialog.setOnDismissListener(dialog -> onDismiss());
    panelDialog.setCanceledOnTouchOutside(true);
    panelDialog.setContentView(view);
    Window window = panelDialog.getWindow();
    if (window != null) {
      // The window is left undimmed and placed at the bottom, full width and panelHeight pixels
      // tall.
      window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
      window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      WindowManager.LayoutParams attributes = window.getAttributes();
      attributes.gravity = Gravity.BOTTOM;
      attributes.height = panelHeight;
      attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
      window.setAttributes(attributes);
      window.setWindowAnimations(R.style.DM_H5_Panel);
    }
    panelDialog.show();
  }

  private void showSheet(Context context, View view) {
    if (view.getParent() != null) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
    if (sheetDialog != null && sheetDialog.isShowing()) {
      sheetDialog.dismiss();
    }
    sheetDialog = new BottomSheetDialog(context);
    sheetDialog.setContentView(view);
    // setContentView places the view inside the sheet's container, so its new parent is the view
    // the behavior belongs to; this lookup must come after setContentView.
    BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) view.getParent());
    // measure(0, 0) passes UNSPECIFIED specs, so the peek height equals the content's natural
    // height.
    view.measure(0, 0);
    behavior.setPeekHeight(view.getMeasuredHeight());
    sheetDialog.setOnDismissListener(dialog -> behavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
    sheetDialog.show();
  }

  public void setPanelHeight(int panelHeight) {
    this.panelHeight = panelHeight;
  }

  /**
   * Replaces the base holder switching: it closes any open sheet, then shows the web dialog for
   * position.
   */
  @Override public void updatePanelIndex(int position) {
    if (sheetDialog != null && sheetDialog.isShowing()) {
      sheetDialog.dismiss();
    }

    if (getPanelHolder() != null) {
      PortraitWebPanel panel = (PortraitWebPanel) getPanelHolder();
      panel.createWebContainer(position);
      View view = getPanelHolder().getView();
      showPanelDialog(getContext(), view, panelHeight);
    }
  }
}
