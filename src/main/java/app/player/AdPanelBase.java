/*
 * Base for a player ad panel that stacks up to three holders (a ViewPager card strip, a recycler
 * list and a web panel) in one FrameLayout and switches which of them is visible. Each holder
 * setter links the holder back to this panel, inflates its view against rootLayout and adds it
 * with the holder's layout params. updatePanel and shouldInterceptUrl share one rule, driven by an
 * action code and a position, in which the urlProvider's link decides whether the web holder or
 * the card strip is shown. Subclasses place rootLayout on screen in their onProgress.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bilibili.ad.adview.videodetail.panel.ugc.PanelUtils;
import com.bilibili.adcommon.commercial.AdItem;

import java.util.List;

/**
 * 播放器弹幕互动广告面板，提供滑动卡片，全屏点击，横屏和竖屏小窗样式
 */
public abstract class AdPanelBase<T extends AdItem> implements ProgressTracker {

  /**
   * Anchor view set through setContainer; the popup subclasses show rootLayout against it.
   */
  @Nullable private View container;
  @Nullable protected List<T> items;
  @NonNull private Context context;
  @Nullable private FrameLayout rootLayout;

  @Nullable protected ViewPagerPanel thumbHolder;
  @Nullable protected RecyclerPanel fullscreenHolder;
  @Nullable protected WebPanel panelHolder;

  private UrlProvider urlProvider;

  public AdPanelBase(@NonNull Context context, @Nullable List<T> items) {
    this.context = context;
    this.items = items;
    // rootLayout exists from construction, so the holder setters always have a parent to inflate
    // against and add to.
    rootLayout = new FrameLayout(context);
  }

  public void setHolderVisible(boolean visible) {
    if (fullscreenHolder != null) {
      fullscreenHolder.setVisible(visible);
    }

    if (thumbHolder != null) {
      thumbHolder.setVisible(visible);
    }

    if (panelHolder != null) {
      panelHolder.setVisible(visible);
    }
  }

  /**
   * 设置ViewPager滑动卡片面板
   */
  public void setThumbHolder(@Nullable ViewPagerPanel panelHolder) {
    // The field is assigned even when null; that drops the reference but leaves any earlier
    // holder's view inside rootLayout.
    this.thumbHolder = panelHolder;
    if (panelHolder != null) {
      panelHolder.setPanel(this);
      // Layout params are built before inflation. The view is then added here explicitly, and
      // adding a view that already has a parent throws, so createView must return it unattached.
      FrameLayout.LayoutParams layoutParams = panelHolder.createLayoutParams();
      View view = panelHolder.createView(LayoutInflater.from(context), rootLayout);
      if (view != null) {
        panelHolder.setView(view);
        if (rootLayout != null) {
          rootLayout.addView(view, layoutParams);
        }
      }
    }
  }

  /**
   * 设置推荐位卡片面板
   */
  public void setFullscreenHolder(@Nullable RecyclerPanel holder) {
    this.fullscreenHolder = holder;
    if (holder != null) {
      holder.setPanel(this);
      FrameLayout.LayoutParams layoutParams = holder.createLayoutParams();
      View view = holder.createView(LayoutInflater.from(context), rootLayout);
      if (view != null) {
        holder.setView(view);
        if (rootLayout != null) {
          rootLayout.addView(view, layoutParams);
        }
      }
    }
  }

  /**
   * 设置WebView面板
   */
  public void setPanelHolder(@Nullable WebPanel panelHolder) {
    // Subclasses may override this; BottomSheetPanel does so to keep the web view out of
    // rootLayout.
    this.panelHolder = panelHolder;
    if (panelHolder != null) {
      panelHolder.setPanel(this);
      FrameLayout.LayoutParams layoutParams = panelHolder.createLayoutParams();
      View view = panelHolder.createView(LayoutInflater.from(context), rootLayout);
      if (view != null) {
        panelHolder.setView(view);
        if (rootLayout != null) {
          rootLayout.addView(view, layoutParams);
        }
      }
    }
  }

  @Nullable public WebPanel getPanelHolder() {
    return panelHolder;
  }

  @Nullable public final View getRootLayout() {
    return rootLayout;
  }

  @Nullable public final View getContainer() {
    return container;
  }

  @NonNull public final Context getContext() {
    return context;
  }

  /**
   * 内容点击
   *
   * @param position 索引
   */
  public void selectIndex(int position) {
    // Leaves only the card strip showing, moved to position.
    if (fullscreenHolder != null) {
      fullscreenHolder.hide();
    }

    if (panelHolder != null) {
      panelHolder.hide();
    }

    if (thumbHolder != null) {
      thumbHolder.setPosition(position);
      thumbHolder.show();
    }
  }

  /**
   * 全屏(推荐位卡片)
   */
  public void showFullscreenOnly() {
    if (thumbHolder != null) {
      thumbHolder.hide();
    }

    if (panelHolder != null) {
      panelHolder.hide();
    }

    if (fullscreenHolder != null) {
      fullscreenHolder.show();
    }
  }

  /**
   * 只显示推荐位卡片面板
   */
  public void showPanelOnly() {
    // Shows the recycler holder and hides the card strip and the web holder.
    if (thumbHolder != null) {
      thumbHolder.hide();
    }

    if (panelHolder != null) {
      panelHolder.hide();
    }

    if (fullscreenHolder != null) {
      fullscreenHolder.show();
    }
  }

  /**
   * 只显示WebView面板，并定位到指定索引
   */
  public void updatePanelIndex(int position) {
    // BottomSheetPanel overrides this to show the web view in a dialog instead.
    if (fullscreenHolder != null) {
      fullscreenHolder.hide();
    }

    if (thumbHolder != null) {
      thumbHolder.hide();
    }

    if (panelHolder != null) {
      panelHolder.setPosition(position);
      panelHolder.show();
    }
  }

  /**
   * 显示推荐位面板，隐藏其余面板
   */
  public void hideAll() {
    if (fullscreenHolder != null) {
      fullscreenHolder.show();
    }

    if (thumbHolder != null) {
      thumbHolder.hide();
    }

    if (panelHolder != null) {
      panelHolder.hide();
    }
  }

  public final void setContainer(@Nullable ViewGroup container) {
    this.container = container;
  }

  /**
   * Subclasses call this from their dialog or popup dismiss listeners, asking the web holder to
   * rebuild its views through initViews.
   */
  public void onDismiss() {
    if (panelHolder != null) {
      panelHolder.initViews();
    }
  }

  private boolean isExternalUrl(String url) {
    // True only for a non-empty link that starts with "http" and that PanelUtils does not flag as
    // an APK. An empty string, or a link with another scheme, returns false.
    return !TextUtils.isEmpty(url) && (url.startsWith("https")
        || url.startsWith("http"))
        && !PanelUtils.isApkUrl(url);
  }

  /**
   * Action 0 with a single item judges the link at index 0 regardless of position; with several
   * items it shows the recycler list. Actions 1 and 2 judge the link at position. For example,
   * action 1 with position 2 and a web link leads to updatePanelIndex(2). Any other action changes
   * nothing. Without a urlProvider, the visibility flags are still set but no holder is shown or
   * hidden.
   */
  public void updatePanel(int action, int position) {
    if (items == null) return;

    if (action == 0) {
      // Flags are cleared first and set again only in the single-item branch, so the multi-item
      // branch leaves every holder flagged invisible.
      setHolderVisible(false);
      if (items.size() == 1) {
        setHolderVisible(true);
        if (urlProvider != null) {
          if (isExternalUrl(urlProvider.getUrl(0))) {
            updatePanelIndex(position);
          } else {
            selectIndex(position);
          }
        }
      } else {
        showPanelOnly();
      }
    } else if (action == 1
        || action == 2) {
      setHolderVisible(true);
      if (urlProvider != null) {
        if (isExternalUrl(urlProvider.getUrl(position))) {
          updatePanelIndex(position);
        } else {
          selectIndex(position);
        }
      }
    }
  }

  /**
   * 判断对应位置的链接是否为外部网页链接（非apk）
   *
   * @param action   动作
   * @param position 索引
   */
  public boolean shouldInterceptUrl(int action, int position) {
    // Returns true exactly when updatePanel with the same arguments would call updatePanelIndex.
    boolean shouldInterceptUrl = false;

    if (items == null) return shouldInterceptUrl;

    if (action == 0) {
      if (items.size() == 1 && urlProvider != null) {
        shouldInterceptUrl = isExternalUrl(urlProvider.getUrl(0));
      }
    } else if (action == 1
        || action == 2) {
      if (urlProvider != null) {
        shouldInterceptUrl = isExternalUrl(urlProvider.getUrl(position));
      }
    }
    return shouldInterceptUrl;
  }

  public void setUrlProvider(UrlProvider provider) {
    this.urlProvider = provider;
  }

  /**
   * Supplies the link for an item index; in this class it is used only to classify that link with
   * isExternalUrl.
   */
  public interface UrlProvider {

    String getUrl(int position);
  }

}
