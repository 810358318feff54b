/*
 * Banner page that holds one data item and shows the image whose URL a subclass returns from
 * getImageUrl. Both new and reused page views go through loadImage. Its listener reports to the
 * sentinel client. On success it hides the error layout and makes the page clickable; on failure
 * it shows the error layout and turns clicks off. The error layout's retry button hides it and
 * loads again, so a page can move between these states repeatedly.
 */
package com.bilibili.column.ui.item;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import app.player.ColumnResources;
import app.player.ImageLoadListenerBase;

import com.bilibili.column.helper.SentinelManager;
import com.bilibili.commons.RandomUtils;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.TintLinearLayout;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.opd.app.sentinel.SentinelClient;

import tv.danmaku.bili.widget.Banner;

public abstract class ColumnBannerItem<T> extends Banner.BannerItem {
    public T data;

    /**
     * Drawable shown in the error layout when the image fails. It is set once per item in the
     * constructor.
     */
    private int errorImageRes;

    public ColumnBannerItem(T data) {
        this.data = data;
        int position = RandomUtils.nextInt(0, 2);
        errorImageRes =  position == 0 ? ColumnResources.DrawableRes2.img_tips_error_load_error : ColumnResources.DrawableRes2.img_tips_error_load_error;
    }

    @Override
    public void reuseItemView(View v) {
        loadImage(v);
    }

    @Override
    public View createItemView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ColumnResources.LayoutRes2.bili_column_layout_banner_item, parent, false);
        loadImage(view);
        return view;
    }

    public void loadImage(final View root) {
        // The image view is looked up under the given root on each call, so a reused view loads
        // this item's URL into its own image view.
        StaticImageView staticImageView = (StaticImageView)root.findViewById(ColumnResources.IdRes2.image);

        ImageLoadListenerBase listener = new ImageLoadListenerBase() {
            @Override
            public SentinelClient getSentinel() {
                return SentinelManager.getInstance().getSentinel();
            }

            @Override
            public void onLoadCompleted(String url, View v, Bitmap bitmap) {
                super.onLoadCompleted(url, v, bitmap);
                hideError(root);
                root.setClickable(true);
            }

            @Override
            public void onLoadFailed(String url, View v, String errMsg) {
                super.onLoadFailed(url, v, errMsg);
                showError(root);
                root.setClickable(false);
            }
        };
        ImageLoader.getInstance().loadImageWithListener(getImageUrl(), staticImageView, listener);
    }

    /**
     * 出错时显示错误布局
     */
    private void showError(View root) {
        View errorView = root.findViewById(ColumnResources.IdRes2.error_layout);
        // On the first failure, error_layout is still a ViewStub and is inflated. Later calls find
        // the inflated layout by error_layout_inflate instead.
        if (errorView instanceof ViewStub) {
            errorView = ((ViewStub) errorView).inflate();
        } else {
            errorView = root.findViewById(ColumnResources.IdRes2.error_layout_inflate);
        }
        ImageView errorImage = (ImageView) errorView.findViewById(ColumnResources.IdRes2.error_view);
        TintTextView retryBtn = (TintTextView) errorView.findViewById(ColumnResources.IdRes2.retry);
        ((TintLinearLayout) errorView).tint();
        errorView.setVisibility(View.VISIBLE);
        errorImage.setImageResource(errorImageRes);
        retryBtn.tint();
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideError(root);
                loadImage(root);
            }
        });
    }

    private void hideError(View root) {
        // While error_layout is still a ViewStub, nothing has been inflated, so there is nothing
        // to hide. This makes the call a no-op after a first load that succeeds.
        if (!(root.findViewById(ColumnResources.IdRes2.error_layout) instanceof ViewStub)) {
            View errorView = root.findViewById(ColumnResources.IdRes2.error_layout_inflate);
            errorView.setVisibility(View.GONE);
        }
    }

    public abstract String getImageUrl();

    /**
     * Returns null by default; subclasses may override it to supply a target.
     */
    public String getTargetUrl() {
        return null;
    }
}
