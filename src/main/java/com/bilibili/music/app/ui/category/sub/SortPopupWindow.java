/*
 * Drop-down popup for picking a sort order. Checking a button in its radio group maps to a sort
 * type, which is passed to the listener if one is set, and then the popup closes. Showing the
 * popup dims the host activity window to 0.9 alpha and dismiss restores 1.0, so each close has to
 * pass through the overridden dismiss. Clicking either option view also closes the popup.
 */
package com.bilibili.music.app.ui.category.sub;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import common.AppResources;

public class SortPopupWindow extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private RadioGroup sortGroup;
    private TextView hotNewOption;
    private TextView hotOption;
    private SortListener listener;

    public SortPopupWindow(Activity context) {
        super(context);
        activity = context;
        initView();
    }

    public void initView() {
        //加载布局文件
        View view = activity.getLayoutInflater().inflate(AppResources.Layout.music_category_sub_sort_wind, null);
        setContentView(view);
        //宽高
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击外部关闭
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置焦点，这样其他地方都不能使用了
        setFocusable(true);
        bindViews(view);
    }

    private void bindViews(View view) {
        sortGroup = (RadioGroup) view.findViewById(AppResources.Id.radioGroup);
        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (listener != null) {
                    int sortType;
                    // Only the hot button maps to 0; any other checked id, the hot-new one
                    // included, maps to 1.
                    if (checkedId == AppResources.Id.cate_sort_by_hot) {
                        sortType = 0;
                    } else {
                        sortType = 1;
                    }
                    listener.onSortChanged(sortType);
                }
                // The popup closes even when no listener is set.
                SortPopupWindow.this.dismiss();
            }
        });

        hotNewOption = (TextView) view.findViewById(AppResources.Id.cate_sort_by_hot_new);
        hotNewOption.setOnClickListener(this);
        hotOption = (TextView) view.findViewById(AppResources.Id.cate_sort_by_hot);
        hotOption.setOnClickListener(this);
    }

     /**
      * Changes the alpha of the whole activity window through its layout params, not the popup's
      * own alpha.
      */
     public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
         params.alpha = alpha;
         activity.getWindow().setAttributes(params);
    }

    public void showAt(View anchor) {
        setWindowAlpha(0.9f);
        setFocusable(true);
        Resources resources = activity.getResources();
        int right = (int) resources.getDimension(AppResources.Dimen.music_cate_sort_pop_margin_r);
        // The negative x offset moves the popup left of the anchor's left edge by the dimension's
        // pixel value.
        showAsDropDown(anchor, -right, 0);
    }

    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    /**
     * Overridden so that outside touches and option picks also restore the window alpha and drop
     * focus before the popup closes.
     */
    @Override
    public void dismiss() {
        setWindowAlpha(1.0f);
        setFocusable(false);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (hotNewOption == v) {
            dismiss();
        }

        if (hotOption == v) {
            dismiss();
        }
    }
}
