package com.mall.ui.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mall.base.ImageLoader;
import com.mall.domain.mine.MineIconBean;
import com.mall.ui.TextSelectListener;
import com.mall.ui.base.BaseViewHolder;

import tv.danmaku.bili.R;

/**
 * An icon of the mine page (an order status, a function): its picture (the built-in drawable, else the
 * server's image), its name and its count; a click opens its link.
 */
public class MineIconViewHolder extends BaseViewHolder {
    private final ImageView image;
    private final TextView name;
    private final TextView count;
    private final TextSelectListener listener;
    private boolean nightTheme;

    public MineIconViewHolder(View itemView, MineFragment fragment) {
        this(itemView, fragment::openUrl);
        nightTheme = fragment.isNightTheme();
    }

    public MineIconViewHolder(View itemView, TextSelectListener listener) {
        super(itemView);
        this.listener = listener;
        image = (ImageView) itemView.findViewById(R.id.mine_icon_image);
        name = (TextView) itemView.findViewById(R.id.mine_icon_name);
        count = (TextView) itemView.findViewById(R.id.mine_icon_count);
    }

    public void setNightTheme(boolean nightTheme) {
        this.nightTheme = nightTheme;
    }

    public void bind(final MineIconBean bean, int position) {
        int drawable = nightTheme && bean.nightDrawableResId != 0 ? bean.nightDrawableResId : bean.drawableResId;
        if (drawable != 0) {
            image.setImageResource(drawable);
        } else {
            ImageLoader.loadImage(nightTheme && !TextUtils.isEmpty(bean.nightImageUrl) ? bean.nightImageUrl : bean.imageUrl, image);
        }
        name.setText(bean.name);
        count.setVisibility(bean.count > 0 ? View.VISIBLE : View.GONE);
        count.setText(bean.count > 99 ? "99+" : String.valueOf(bean.count));
        itemView.setOnClickListener(v -> listener.onTextSelected(bean.jumpUrl));
    }
}
