/*
 * Binds the presenter's menu entries onto a fixed list of image views and sends taps on those
 * views to the fragment's URL opener. bind() walks the views from last to first, so menu entry 0
 * lands on the last view. When there are fewer entries than views, the leading views are hidden.
 * Each bound view gets an image, a tint chosen by the translucent flag, and its jump URL as a tag,
 * which onClick reads back.
 */
package com.mall.ui.show;

import android.text.TextUtils;
import android.view.View;

import common.R;
import app.player.ShowHomeContract;
import app.player.UiUtils;

import com.bilibili.lib.image.drawee.StaticImageView;
import com.mall.base.ImageLoader;
import com.mall.domain.show.bean.ShowHomeMenuBean;
import com.mall.ui.ActionHandler;
import com.mall.ui.base.MallBaseFragment;

import java.util.List;

public class ShowHomeMenuBinder extends ActionHandler implements View.OnClickListener{
    private List<View> menuViews;
    private MallBaseFragment fragment;
    private ShowHomeContract.ShowHomePresenter presenter;
    /**
     * Set only by the four-argument constructor. When true, items are tinted with the
     * white_alpha70 colour instead of plain white.
     */
    private boolean translucent; //是否显示半透明的menu

    /**
     * Leaves translucent false, so every bound item gets the plain white tint.
     */
    public ShowHomeMenuBinder(MallBaseFragment fragment, ShowHomeContract.ShowHomePresenter presenter, List<View> menuViews) {
        this.fragment = fragment;
        this.menuViews = menuViews;
        this.presenter = presenter;
    }

    public ShowHomeMenuBinder(MallBaseFragment fragment, ShowHomeContract.ShowHomePresenter presenter, List<View> menuViews, boolean translucent) {
        this.fragment = fragment;
        this.menuViews = menuViews;
        this.presenter = presenter;
        this.translucent = translucent;
    }

    @Override
    public void execute() {
    }

    @Override
    public void cancel() {
    }

    /**
     * Entries map to views in reverse: view i gets entry expectedCount-1-i. Example with 3 views
     * and 2 entries: view 2 gets entry 0, view 1 gets entry 1, and view 0 is hidden because 0 <
     * 3-2. With 3 views and 5 entries the threshold is -2, so all views show entries 0 to 2 and
     * entries 3 and 4 are never bound. Every view must be a StaticImageView, or the cast throws.
     */
    public void bind() {
        List<ShowHomeMenuBean> menuList = presenter.getMenuList();
        int expectedCount = menuViews.size();
        int menuListCount = menuList.size();
        for (int i = expectedCount - 1; i >= 0; i--) {
            if (i < (expectedCount - menuListCount)) {
                menuViews.get(i).setVisibility(View.GONE);//menu数量少于view数量时前几个view隐藏
            } else {
                menuViews.get(i).setVisibility(View.VISIBLE);
                bindItem(menuList.get(expectedCount - 1 - i), (StaticImageView)menuViews.get(i));
            }
        }
    }

    /**
     * A null entry hides its view, even though bind has just made it visible.
     */
    private void bindItem(ShowHomeMenuBean item, StaticImageView view) {
        if (item == null) {
            view.setVisibility(View.GONE);
        } else {
            // Either URL being non-empty selects the remote path, which loads imgUrl, or
            // nightImgUrl when imgUrl is empty. Otherwise the bundled resId is used.
            if (!TextUtils.isEmpty(item.imgUrl)||!TextUtils.isEmpty(item.nightImgUrl)) {
                ImageLoader.loadImage(!TextUtils.isEmpty(item.imgUrl) ? item.imgUrl : item.nightImgUrl,view);
            } else {
                view.setImageResource(item.resId);
            }

            if (translucent) {
                view.setColorFilter(UiUtils.getColor(R.color.white_alpha70));
            } else {
                view.setColorFilter(UiUtils.getColor(R.color.white));
            }

            // onClick reads this tag back. A null jumpUrl makes the click a no-op.
            view.setTag(item.jumpUrl);
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // A null view or a view with no tag does nothing. Otherwise the tag's string form is
        // opened through the fragment.
        Object tag = (v != null) ? v.getTag() : null;
        if (tag != null) {
            fragment.openUrl(tag.toString());
        }
    }
}
