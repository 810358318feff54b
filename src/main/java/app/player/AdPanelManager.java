/*
 * Process-wide access point that shows the player's interactive danmaku ad panel in the form that
 * matches the screen mode: a bottom sheet for the vertical thumbnail mode, and popup panels for
 * landscape and vertical fullscreen. show gets the panel object from the controller's UGC panel
 * manager, gives it the container (and, for the sheet, a computed height), then passes the event
 * id and the bean's index to its onProgress. For events 0 and 1 it also tells the controller's
 * data provider to hide all or to show the bean. The last panel shown in each mode is kept so that
 * dismissAll can finish it.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.jetbrains.annotations.NotNull;

import com.bilibili.ad.adview.videodetail.danmaku.AdDanmakuController;
import com.bilibili.ad.adview.videodetail.panel.ugc.DanmuPanelManager;
import com.bilibili.adcommon.basic.Provider;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuBean;

/**
 * UGC的弹幕互动广告面板
 */
public class AdPanelManager {

  /**
   * Created lazily in getInstance without synchronization, so getInstance should be called from
   * one thread.
   */
  private static AdPanelManager instance;

  private VerticalFullscreenPanel fullscreenPanel;
  private BottomSheetPanel sheetPanel;
  private LandscapePanel landscapePanel;

  private AdPanelManager(){}

  public static AdPanelManager getInstance() {
    if (instance == null) {
      instance = new AdPanelManager();
    }
    return instance;
  }

  /**
   * 显示面板
   *
   * @param activity        当前Activity，用来计算面板高度
   * @param container       面板容器View
   * @param screenMode      当前显示模式
   * @param eventId         事件
   * @param controller      相关组件（弹幕控制器）
   * @param bean             当前弹幕
   */
  public void show(Activity activity, ViewGroup container, PlayerScreenMode screenMode, int eventId,
      AdDanmakuController controller, AdDanmakuBean bean) {
    if (controller == null) return;
    DanmuPanelManager manager = controller.getUgcPanel();
    if (manager == null) return;

    // The index goes straight to onProgress; each panel's onProgress returns early when it is
    // negative.
    int index = controller.indexOfBean(bean);
    if (screenMode == PlayerScreenMode.VERTICAL_THUMB) {
      // A previous panel of this mode is replaced without calling onFinish, so dismissAll reaches
      // only the most recent panel of each mode.
      sheetPanel = manager.getLandscapeAdapter();
      if (sheetPanel != null) {
        sheetPanel.setContainer(container);
        int height = computePanelHeight(activity);
        sheetPanel.setPanelHeight(height);
        sheetPanel.onProgress(eventId, index);
      }
    } else if (screenMode == PlayerScreenMode.LANDSCAPE) {
      landscapePanel = manager.getFullscreenAdapter();
      if (landscapePanel != null) {
        landscapePanel.setContainer(container);
        landscapePanel.onProgress(eventId, index);
      }
    } else if (screenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
      fullscreenPanel = manager.getPortraitAdapter();
      if (fullscreenPanel != null) {
        fullscreenPanel.setContainer(container);
        fullscreenPanel.onProgress(eventId, index);
      }
    }
    // Runs for every screen mode, including one that matches none of the branches above.
    if (eventId == 0) {
      if (controller.createDataProvider() != null) {
        controller.createDataProvider().hideAll();
      }
    } else if (eventId == 1) {
      if (controller.createDataProvider() != null) {
        controller.createDataProvider().showBean(bean);
      }
    }
  }

  /**
   * Each panel is finished before its reference is cleared; modes that were never shown are null
   * and skipped.
   */
  public void dismissAll() {
    if (landscapePanel != null) {
      landscapePanel.onFinish();
      landscapePanel = null;
    }
    if (fullscreenPanel != null) {
      fullscreenPanel.onFinish();
      fullscreenPanel = null;
    }
    if (sheetPanel != null) {
      sheetPanel.onFinish();
      sheetPanel = null;
    }
  }

  /**
   * 根据屏幕高度、Activity提供的占用高度和可见区域计算面板高度。
   *
   * @param activity 面板所在 Activity
   * @return 面板高度
   */
  private int computePanelHeight(Activity activity) {
    // Returns 0 if anything throws, for example when provide() returns null or a value that is not
    // an Integer. Worked example: screenH 2340 and visible bottom 2214 give 126; with otherH 600
    // the height is 2340 - 600 - 126 = 1614.
    int height = 0;
    try {
      int otherH = 0;
      // An Activity that is not a Provider contributes no occupied height.
      if (activity instanceof Provider) {
        otherH = ((Integer) ((Provider) activity).provide());
      }

      // screenH 是屏幕绝对显示高度, 包含 statusBar, 底部的虚拟navigationBar
      int screenH = getScreenHeight(activity);

      //可见区域底部以下被遮挡的高度
      Rect visibleFrame = new Rect();
      activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
      int showH = visibleFrame.bottom;
      int visibleStatusBarH = screenH - showH;

      //面板高度
      height = screenH - otherH - visibleStatusBarH;
    } catch (Exception e) {
      ErrorReporter2.report(e);
    }
    return height;
  }

  private static int getScreenHeight(@NotNull Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Point point = new Point();
    // getRealSize, available from API 17, includes the system bars. The older getSize returns only
    // the size available to the app.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      windowManager.getDefaultDisplay().getRealSize(point);
    } else {
      windowManager.getDefaultDisplay().getSize(point);
    }
    return point.y;
  }

}
