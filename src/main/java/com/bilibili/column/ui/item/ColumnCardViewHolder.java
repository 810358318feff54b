/*
 * Binds a Column to a card layout in which every view is optional. The constructor looks up each
 * view, sizes the cover and name-plate thumbnails, and registers this holder as the click listener
 * on the views that exist. bind fills only the views that are present and stores the Column as a
 * tag on the avatar, avatar layout and author name. onClick reads that tag back to open the
 * author's space. Clicks on likes, comments and category also reach onClick but are ignored here.
 * The class stays abstract because bindExtra is left to subclasses.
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

public abstract class ColumnCardViewHolder extends ColumnViewHolder<Column> implements View.OnClickListener {

    public TextView titleView;
    public ScalableImageView coverView;
    public TextView summaryView;
    public TextView commentsView;

    public ImageView avatarView;
    public PendantAvatarLayout avatarLayout;
    public ScalableImageView namePlateView;
    public AutoNightImageLayout vipPlateView;
    public TextView headerNameView;
    public TextView timeView;

    public TextView viewsView;
    public TextView categoryView;

    public TextView likesView;
    public TintImageView likeIconView;
    public View likesLayout;
    public View commentsLayout;

    public TextView listInfoView;

    /**
     * Any lookup may return null when the layout lacks that view, which is why each later use
     * checks for null.
     */
    public ColumnCardViewHolder(View root) {
        super(root);
        titleView = (TextView) root.findViewById(ColumnResources.IdRes2.title);
        coverView = (ScalableImageView) root.findViewById(ColumnResources.IdRes2.cover);
        summaryView = (TextView) root.findViewById(ColumnResources.IdRes2.summary);
        commentsView = (TextView) root.findViewById(ColumnResources.IdRes2.comments);

        avatarView = (ImageView) root.findViewById(ColumnResources.IdRes2.avatar);
        avatarLayout = (PendantAvatarLayout) root.findViewById(ColumnResources.IdRes2.avatar_layout);
        namePlateView = (ScalableImageView) root.findViewById(ColumnResources.IdRes2.name_plate);
        vipPlateView = (AutoNightImageLayout)root.findViewById(ColumnResources.IdRes2.vip_plate);
        headerNameView = (TextView) root.findViewById(ColumnResources.IdRes2.header_name);
        timeView = (TextView) root.findViewById(ColumnResources.IdRes2.time);

        viewsView = (TextView) root.findViewById(ColumnResources.IdRes2.views);
        categoryView = (TextView) root.findViewById(ColumnResources.IdRes2.category);
        likesView = (TextView) root.findViewById(ColumnResources.IdRes2.likes);
        likeIconView = (TintImageView) root.findViewById(ColumnResources.IdRes2.like_icon);

        likesLayout = root.findViewById(ColumnResources.IdRes2.likes_layout);
        commentsLayout = root.findViewById(ColumnResources.IdRes2.comments_layout);

        listInfoView = (TextView) root.findViewById(ColumnResources.IdRes2.list_info);

        if (avatarView != null) {
            avatarView.setOnClickListener(this);
        }
        if (avatarLayout != null) {
            avatarLayout.setOnClickListener(this);
        }
        if (coverView != null) {
            // The cover's thumbnail size comes from AspectRatioHelper applied to the full screen
            // width with argument 2.
            int[] sizes = AspectRatioHelper.computeAspectSize(ColumnUtils.getScreenWidth(root.getContext()), 2);
            coverView.setThumbWidth(sizes[0]);
            coverView.setThumbHeight(sizes[1]);
        }
        if (namePlateView != null) {
            final int defaultFallbackSize = ColumnUtils.dpToPx(root.getContext(), 18);
            ViewGroup.LayoutParams params = namePlateView.getLayoutParams();
            // The size input is the view's layout height when params exist and the height is
            // positive; otherwise it is 18dp in pixels. For example, a height of 54px passes 54,
            // while WRAP_CONTENT, which is negative, falls back to 18dp.
            int width = params != null && params.height > 0 ? params.height : defaultFallbackSize;
            int[] sizes = AspectRatioHelper.computeAspectSize(width, 1);
            namePlateView.setThumbWidth(sizes[0]);
            namePlateView.setThumbHeight(sizes[1]);
        }
        if (headerNameView != null) {
            headerNameView.setOnClickListener(this);
        }
        if (likesView != null) {
            likesView.setOnClickListener(this);
        }
        if (likesLayout != null) {
            likesLayout.setOnClickListener(this);
        }
        if (commentsLayout != null) {
            commentsLayout.setOnClickListener(this);
        }
        if (categoryView != null) {
            categoryView.setOnClickListener(this);
        }
    }


    @Override
    public void bind(Column data) {
        if (titleView != null) {
            // setFakeBoldText draws the title bold without needing a bold typeface.
            titleView.getPaint().setFakeBoldText(true);
            titleView.setText(data.getTitle());
        }
        if (coverView != null) {
            ColumnImageLoader.INSTANCE.loadImage(data.getImageUrl1(), coverView);
        }
        if (summaryView != null) {
            summaryView.setText(data.getSummary());
        }
        if (avatarView != null) {
            ColumnImageLoader.INSTANCE.loadImage(data.getFaceUrl(), avatarView);
            // The tag carries the Column to onClick. Each bind replaces it, so a recycled card
            // opens the current item's author.
            avatarView.setTag(data);
        }
        // The pendant image is loaded only when the item has both an author and a pendant.
        if (avatarLayout != null) {
            String pendantImage = data.author != null && data.author.pendant != null ? data.author.pendant.image : null;
            avatarLayout.loadAvatars(data.getFaceUrl(), pendantImage);
            // setVerify is called only when the Column has an author.
            if (data.author != null) {
                avatarLayout.setVerify(data.author.officialVerify, PendantAvatarLayout.VerifySize.SMALL);
            }
            avatarLayout.setTag(data);
        }
        if (namePlateView != null) {
            // The plate is shown only when there is an author, a name plate and a non-empty image
            // URL. Every other case sets it GONE, so a recycled card doesn't keep an older plate.
            if (data.author != null && data.author.namePlate != null && !TextUtils.isEmpty(data.author.namePlate.image)) {
                namePlateView.setVisibility(View.VISIBLE);
                ColumnImageLoader.INSTANCE.loadImage(data.author.namePlate.image, namePlateView);
            } else {
                namePlateView.setVisibility(View.GONE);
            }
        }
        if (null != vipPlateView) {
            // The VIP label needs the ColumnRouter.isNewVipLabel switch on, an author, a label and
            // a non-empty path. Anything else hides the plate.
            if (ColumnRouter.isNewVipLabel() && null != data.author && null != data.author.vip.label && !TextUtils.isEmpty(data.author.vip.label.path)) {
                vipPlateView.setVisibility(View.VISIBLE);
                ColumnImageLoader.INSTANCE.loadImage(data.author.vip.label.path, vipPlateView.getImageView());
            } else {
                vipPlateView.setVisibility(View.GONE);
            }
        }
        if (headerNameView != null) {
            headerNameView.setText(data.getAuthorName());
            headerNameView.setTag(data);
            // The name colour comes from ColumnUtils.getVipOrHintColor, based on the author's VIP
            // data.
            headerNameView.setTextColor(ColumnUtils.getVipOrHintColor(data.getAuthorVip()));
        }
        if (timeView != null) {
            // cTime is multiplied by 1000L, turning seconds into milliseconds. The long literal
            // makes the product a long.
            timeView.setText(ColumnUtils.formatNumber(data.cTime * 1000L));
        }

        if (categoryView != null) {
            categoryView.setText(data.getCategoryName());
        }
        // Only visibility is set here: the view is shown when the Column has a list. Its text is
        // not set in this method.
        if (listInfoView != null) {
            if (data.list == null) {
                listInfoView.setVisibility(View.GONE);
            } else {
                listInfoView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the avatar, avatar layout and author name ids act. If the tag is not a Column, for
        // example before any bind, the click does nothing.
        if (v.getId() == ColumnResources.IdRes2.avatar || v.getId() == ColumnResources.IdRes2.header_name || v.getId() == ColumnResources.IdRes2.avatar_layout) {
            Object obj = v.getTag();
            Context context = v.getContext();
            if (obj instanceof Column) {
                Column column = (Column)obj;
                ColumnRouter.openAuthorSpace(context, column.getAuthorMid(), column.getAuthorName());
            }
        }
    }
}
