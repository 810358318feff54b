/*
 * Base view holder for Column items shown as cards with author details, a title, a summary and up
 * to three cover images. The constructor looks up each optional view by id; any of them may be
 * missing from a given layout, so every use is null-checked. It attaches this holder as the click
 * listener to the author and counter views and fixes the thumbnail sizes for the covers and the
 * name plate. bind fills the views from a Column and stores that Column as the tag on the author
 * views. onClick reads that tag back, so author clicks only navigate after bind has run.
 */
package com.bilibili.column.ui.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ColumnRouter;
import app.player.ColumnImageLoader;
import app.player.ColumnResources;

import com.bilibili.column.api.response.Column;
import com.bilibili.column.helper.AspectRatioHelper;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.ui.widget.PendantAvatarLayout;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.magicasakura.widgets.TintImageView;

import tv.danmaku.bili.widget.AutoNightImageLayout;

/**
 * Subclasses supply the layout through the itemView; bind is an override of ColumnViewHolder's
 * typed bind.
 */
public abstract class ColumnCardHolder extends ColumnViewHolder<Column> implements View.OnClickListener {

    public ImageView avatar;
    public PendantAvatarLayout avatarLayout;
    public ScalableImageView namePlate;
    public AutoNightImageLayout vipPlate;
    public TextView headerName;
    public TextView time;
    public TextView title;
    public ScalableImageView cover1;
    public ScalableImageView cover2;
    public ScalableImageView cover3;
    public TextView summary;
    public TextView comments;
    public TextView views;
    public TextView category;
    public TextView likes;
    public TintImageView likeIcon;
    public View likesLayout;
    public View commentsLayout;
    public TextView listInfo;

    /**
     * Views absent from the layout stay null and are skipped here and in bind.
     */
    public ColumnCardHolder(View itemView) {
        super(itemView);
        avatar = (ImageView) itemView.findViewById(ColumnResources.IdRes2.avatar);
        avatarLayout = (PendantAvatarLayout) itemView.findViewById(ColumnResources.IdRes2.avatar_layout);
        namePlate = (ScalableImageView) itemView.findViewById(ColumnResources.IdRes2.name_plate);
        headerName = (TextView) itemView.findViewById(ColumnResources.IdRes2.header_name);
        time = (TextView) itemView.findViewById(ColumnResources.IdRes2.time);

        title = (TextView) itemView.findViewById(ColumnResources.IdRes2.title);
        vipPlate = itemView.findViewById(ColumnResources.IdRes2.vip_plate);
        cover1 = (ScalableImageView) itemView.findViewById(ColumnResources.IdRes2.cover1);
        cover2 = (ScalableImageView) itemView.findViewById(ColumnResources.IdRes2.cover2);
        cover3 = (ScalableImageView) itemView.findViewById(ColumnResources.IdRes2.cover3);
        summary = (TextView) itemView.findViewById(ColumnResources.IdRes2.summary);
        comments = (TextView) itemView.findViewById(ColumnResources.IdRes2.comments);
        views = (TextView) itemView.findViewById(ColumnResources.IdRes2.views);
        category = (TextView) itemView.findViewById(ColumnResources.IdRes2.category);
        likes = (TextView) itemView.findViewById(ColumnResources.IdRes2.likes);
        likesLayout = itemView.findViewById(ColumnResources.IdRes2.likes_layout);
        commentsLayout = itemView.findViewById(ColumnResources.IdRes2.comments_layout);
        likeIcon = (TintImageView) itemView.findViewById(ColumnResources.IdRes2.like_icon);
        listInfo = (TextView) itemView.findViewById(ColumnResources.IdRes2.list_info);
        // Listeners go only on views found in the layout. onClick acts only on the avatar, avatar
        // layout and header name ids, so clicks on the other views do nothing here.
        if (avatar != null) {
            avatar.setOnClickListener(this);
        }
        if (avatarLayout != null) {
            avatarLayout.setOnClickListener(this);
        }
        if (headerName != null) {
            headerName.setOnClickListener(this);
        }
        if (likes != null) {
            likes.setOnClickListener(this);
        }

        if (likesLayout != null) {
            likesLayout.setOnClickListener(this);
        }
        if (commentsLayout != null) {
            commentsLayout.setOnClickListener(this);
        }
        if (category != null) {
            category.setOnClickListener(this);
        }
        if (cover1 != null) {
            // Each cover's thumbnail is derived from a third of the screen width, with 1 as the
            // second argument to computeAspectSize; the returned array gives width at index 0 and
            // height at index 1. On a 1080 px wide screen the first argument is 360.
            int[] sizes = AspectRatioHelper.computeAspectSize(ColumnUtils.getScreenWidth(itemView.getContext()) / 3, 1);
            cover1.setThumbWidth(sizes[0]);
            cover1.setThumbHeight(sizes[1]);
        }
        if (cover2 != null) {
            int[] sizes = AspectRatioHelper.computeAspectSize(ColumnUtils.getScreenWidth(itemView.getContext()) / 3, 1);
            cover2.setThumbWidth(sizes[0]);
            cover2.setThumbHeight(sizes[1]);
        }
        if (cover3 != null) {
            int[] sizes = AspectRatioHelper.computeAspectSize(ColumnUtils.getScreenWidth(itemView.getContext()) / 3, 1);
            cover3.setThumbWidth(sizes[0]);
            cover3.setThumbHeight(sizes[1]);
        }
        if (namePlate != null) {
            // The default is 18 dp converted to pixels. A positive layout height replaces it, for
            // example 54 px. Non-positive values such as MATCH_PARENT (-1) and WRAP_CONTENT (-2)
            // keep the 18 dp default.
            int dpAspectSize = ColumnUtils.dpToPx(itemView.getContext(), 18);
            ViewGroup.LayoutParams params = namePlate.getLayoutParams();
            if (params != null && params.height > 0) {
                dpAspectSize = params.height;
            }
            int[] sizes = AspectRatioHelper.computeAspectSize(dpAspectSize, 1);
            namePlate.setThumbWidth(sizes[0]);
            namePlate.setThumbHeight(sizes[1]);
        }
    }

    @Override
    public void bind(Column data) {
        if (avatar != null) {
            ColumnImageLoader.INSTANCE.loadImage(data.getFaceUrl(), avatar);
            // The tag is the Column that onClick reads to open the author's page.
            avatar.setTag(data);
        }
        // This runs whenever the author is known. Without a pendant no pendant image is passed,
        // so the avatars, verify badge and tag are always those of the current author.
        if (avatarLayout != null && data.author != null) {
            avatarLayout.loadAvatars(data.getFaceUrl(), data.author.pendant != null ? data.author.pendant.image : null);
            avatarLayout.setVerify(data.author.officialVerify, PendantAvatarLayout.VerifySize.SMALL);
            avatarLayout.setTag(data);
        }
        if (namePlate != null) {
            // The plate is shown only when the author, their name plate and a non-empty image are
            // all present. Otherwise it is set GONE, so a recycled holder does not keep the
            // previous item's plate.
            if (data.author != null && data.author.namePlate != null && !TextUtils.isEmpty(data.author.namePlate.image)) {
                namePlate.setVisibility(View.VISIBLE);
                ColumnImageLoader.INSTANCE.loadImage(data.author.namePlate.image, namePlate);
            } else {
                namePlate.setVisibility(View.GONE);
            }
        }

        // The label is shown only when ColumnRouter.isNewVipLabel() is true and the label
        // path is non-empty. Every other case hides the whole plate.
        if (vipPlate != null) {
            if (ColumnRouter.isNewVipLabel() && data.author != null && data.author.vip.label != null && !TextUtils.isEmpty(data.author.vip.label.path)) {
                vipPlate.setVisibility(View.VISIBLE);
                ColumnImageLoader.INSTANCE.loadImage(data.author.vip.label.path, vipPlate.getImageView());
            } else {
                vipPlate.setVisibility(View.GONE);
            }
        }

        if (headerName != null) {
            headerName.setText(data.getAuthorName());
            headerName.setTag(data);
            // The text colour comes from the author's vip data through
            // ColumnUtils.getVipOrHintColor.
            headerName.setTextColor(ColumnUtils.getVipOrHintColor(data.getAuthorVip()));
        }
        if (time != null) {
            // cTime is in seconds
            time.setText(ColumnUtils.formatNumber(data.cTime * 1000L));
        }

        if (title != null) {
            // Fake bold is reapplied on each bind because paint state stays with the recycled
            // TextView.
            title.getPaint().setFakeBoldText(true);
            title.setText(data.getTitle());
        }

        if (summary != null) {
            summary.setText(data.getSummary());
        }

        // The three covers take the first, second and third image URLs of the Column, in that
        // order.
        if (cover1 != null) {
            ColumnImageLoader.INSTANCE.loadImage(data.getImageUrl1(), cover1);
        }

        if (cover2 != null) {
            ColumnImageLoader.INSTANCE.loadImage(data.getImageUrl2(), cover2);
        }

        if (cover3 != null) {
            ColumnImageLoader.INSTANCE.loadImage(data.getImageUrl3(), cover3);
        }
        if (null != listInfo) {
            // Only visibility depends on the data here: the text of listInfo is not set in this
            // method.
            if (data.list == null) {
                listInfo.setVisibility(View.GONE);
            } else {
                listInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is null until bind has run, so the instanceof check makes early clicks do
        // nothing.
        if (v.getId() == ColumnResources.IdRes2.avatar || v.getId() == ColumnResources.IdRes2.header_name || v.getId() == ColumnResources.IdRes2.avatar_layout) {
            Object object = v.getTag();
            Context context = v.getContext();
            if (object instanceof Column) {
                Column column = (Column) object;
                ColumnRouter.openAuthorContribute(context, column.getAuthorMid(), column.getAuthorName());
            }
        }
    }

}
