/*
 * Abstract page view for a vertical flipper: it inflates a layout with an icon and a content
 * container, and subclasses fill it from a FlipperItemModel. Callers pass the model to
 * setInfoItem, which stores it and then calls the subclass's bindData. Subclasses then use the
 * protected helpers to set the icon from a resource or URL, append content views, attach a click
 * action and open links.
 */
package app.player;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.upper.flipperinfo.model.FlipperItemModel;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 竖向flipper显示控件的 每个页面控件
 *
 */

public abstract class FlipperInfoItemView extends LinearLayout {

  public FlipperInfoItemView(Context context) {
    this(context, null);
  }

  public FlipperInfoItemView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FlipperInfoItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    // The paint only carries the comment text size from resources; it is exposed to subclasses and
    // nothing here draws with it.
    paint = new Paint();
    paint.setTextSize(EditUtils.getDimensionPixelSize2(context,R.dimen.upper_flipper_info_comment_text_size));
    initViews(context);
  }

  protected Context context;
  private View rootView;
  private SimpleDraweeView iconView;
  private LinearLayout contentLayout;
  protected Paint paint;
  protected FlipperItemModel infoItem;

  private void initViews(Context context) {
    // Inflating with this as root attaches the layout to this view and returns this, so rootView
    // is the item itself and its click listener covers the whole item.
    rootView = LayoutInflater.from(context).inflate(R.layout.layout_bili_app_uper_flipper_info_item, this);
    iconView = (SimpleDraweeView) rootView.findViewById(R.id.ic_header);
    contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
  }

  public void setInfoItem(FlipperItemModel infoItem){
    this.infoItem = infoItem;
    bindData();
  }

  protected abstract void bindData();

  protected void loadIconRes(int resId) {
    ImageLoader.getInstance().setPlaceholder(resId, iconView);
  }

  protected void loadIconUrl(String iconUrl) {
    ImageLoader.getInstance().loadImage(iconUrl, iconView);
  }

  protected void addContentView(View view) {
    contentLayout.addView(view);
  }

  protected void setItemClickListener(OnClickListener listener) {
    // With a null listener the item still has a click listener, but taps do nothing.
    rootView.setOnClickListener(v -> {
      if (listener != null) {
        listener.onClick(v);
      }
    });
  }

  protected void openUrl(Context context, String url) {
    MainRouteLauncher.openUri(context, url);
  }
}
