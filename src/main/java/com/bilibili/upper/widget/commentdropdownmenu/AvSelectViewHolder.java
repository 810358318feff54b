/*
 * Renders one row of the video or article picker as a title plus a check icon. A row counts as
 * selected when its id equals the id passed to bind, not when its own isSelect flag is set. Items
 * that are neither VideoItem nor ArticleItem leave the views as the recycled row last had them.
 */
package com.bilibili.upper.widget.commentdropdownmenu;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.player.CallbackViewHolder;
import app.player.ItemAdapter2;
import app.player.ResourceIds9;

import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.upper.api.bean.ArticleItem;
import com.bilibili.upper.api.bean.VideoItem;

/**
 * desc : 项目的通用下拉菜单Adapter中的 tv_xx_listHolder
 */
class AvSelectViewHolder extends CallbackViewHolder {
    private final TextView titleView;
    private final TintImageView checkView;

    AvSelectViewHolder(View itemView, ItemAdapter2 adapter) {
        super(itemView, adapter);
        titleView = (TextView) itemView.findViewById(ResourceIds9.id.tv_av_name);
        checkView = (TintImageView) itemView.findViewById(ResourceIds9.id.check);
    }

    /**
     * A VideoItem is compared by aid and an ArticleItem by id, and an empty or null title shows as
     * an empty string. Each branch sets the title's selected state and the check icon's visibility
     * together, so a recycled row never keeps an old mark.
     */
    void bind(DropDownMenuItem item, long selectedId) {
        if (item instanceof VideoItem) {
            VideoItem videoItem = (VideoItem) item;
            titleView.setText(TextUtils.isEmpty(videoItem.title) ? "" : videoItem.title);
            if (selectedId == videoItem.aid) {
                titleView.setSelected(true);
                checkView.setVisibility(View.VISIBLE);
            } else {
                titleView.setSelected(false);
                checkView.setVisibility(View.GONE);
            }
        } else if (item instanceof ArticleItem) {
            ArticleItem articleItem = (ArticleItem) item;
            titleView.setText(TextUtils.isEmpty(articleItem.title) ? "" : articleItem.title);
            if (selectedId == articleItem.id) {
                titleView.setSelected(true);
                checkView.setVisibility(View.VISIBLE);
            } else {
                titleView.setSelected(false);
                checkView.setVisibility(View.GONE);
            }
        }


    }
}
