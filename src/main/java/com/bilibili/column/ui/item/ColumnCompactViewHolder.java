/*
 * Binds a Column to a compact row, using the same optional-view pattern as the card holder. The
 * constructor looks up views, sizes thumbnails and attaches this holder as the click listener.
 * bind fills whichever views exist, and onClick opens the author's space from the Column tagged on
 * the avatar and name. This row has three differences. The cover prefers the recommendation image.
 * Counters show a plain word when a count is zero or less. A recommendation label can take the
 * category's place and re-anchor the views counter.
 */
package com.bilibili.column.ui.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.ColumnRouter;
import app.player.ColumnImageLoader;
import app.player.ColumnResources;

import com.bilibili.column.api.response.Column;
import com.bilibili.column.helper.AspectRatioHelper;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.helper.NumberFormatter;
import com.bilibili.column.ui.widget.PendantAvatarLayout;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.TintImageView;

import tv.danmaku.bili.widget.AutoNightImageLayout;

public abstract class ColumnCompactViewHolder extends ColumnViewHolder<Column> implements View.OnClickListener {

    public ImageView avatarView;
    public PendantAvatarLayout avatarLayout;
    public ScalableImageView namePlateView;
    public AutoNightImageLayout vipPlateView;
    public TextView headerNameView;

    public TextView titleView;
    public StaticImageView coverView;
    public TextView commentsView;
    public TextView categoryView;
    public TextView recommendView;
    public TextView viewsView;

    public TextView likesView;
    public View likesLayout;
    public View commentsLayout;
    public TintImageView likeIconView;

    /**
     * Any lookup may return null when the layout lacks the view. Later uses check for null, except
     * in the recommendation block of bind.
     */
    public ColumnCompactViewHolder(View root) {
        super(root);
        avatarView = (ImageView) root.findViewById(ColumnResources.IdRes2.avatar);
        avatarLayout = (PendantAvatarLayout) root.findViewById(ColumnResources.IdRes2.avatar_layout);
        namePlateView = (ScalableImageView) root.findViewById(ColumnResources.IdRes2.name_plate);
        vipPlateView = (AutoNightImageLayout)root.findViewById(ColumnResources.IdRes2.vip_plate);

        headerNameView = (TextView) root.findViewById(ColumnResources.IdRes2.header_name);
        titleView = (TextView) root.findViewById(ColumnResources.IdRes2.title);
        coverView = (StaticImageView) root.findViewById(ColumnResources.IdRes2.cover);
        commentsView = (TextView) root.findViewById(ColumnResources.IdRes2.comments);
        categoryView = (TextView)root.findViewById(ColumnResources.IdRes2.category);
        recommendView = (TextView)root.findViewById(ColumnResources.IdRes2.recommend);
        viewsView = (TextView) root.findViewById(ColumnResources.IdRes2.views);
        likesView = (TextView) root.findViewById(ColumnResources.IdRes2.likes);

        likesLayout = root.findViewById(ColumnResources.IdRes2.likes_layout);
        commentsLayout = root.findViewById(ColumnResources.IdRes2.comments_layout);
        likeIconView = (TintImageView) root.findViewById(ColumnResources.IdRes2.like_icon);

        if (avatarView != null) {
            avatarView.setOnClickListener(this);
        }
        if (avatarLayout != null) {
            avatarLayout.setOnClickListener(this);
        }
        if (coverView != null) {
            // The cover's thumbnail size comes from AspectRatioHelper on the screen width with
            // argument 3, where the card holder uses 2.
            int[] sizes = AspectRatioHelper.computeAspectSize(ColumnUtils.getScreenWidth(root.getContext()), 3);
            coverView.setThumbWidth(sizes[0]);
            coverView.setThumbHeight(sizes[1]);
        }
        if (namePlateView != null) {
            final int defaultFallbackSize = ColumnUtils.dpToPx(root.getContext(), 18);
            ViewGroup.LayoutParams params = namePlateView.getLayoutParams();
            // As in the card holder, the size input is the layout height if it is positive;
            // otherwise it is 18dp in pixels.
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
        if (avatarView != null) {
            ColumnImageLoader.INSTANCE.loadImage(data.getFaceUrl(), avatarView);
            avatarView.setTag(data);
        }
        if (avatarLayout != null) {
            // A pendant URL is passed only when both the author and the pendant exist; otherwise
            // null is passed.
            avatarLayout.loadAvatars(data.getFaceUrl(), data.author != null && data.author.pendant != null ? data.author.pendant.image : null);
            if (data.author != null) {
                avatarLayout.setVerify(data.author.officialVerify, PendantAvatarLayout.VerifySize.SMALL);
            }
            avatarLayout.setTag(data);
        }
        if (namePlateView != null) {
            // The plate is shown only when there is a non-empty name-plate image. Otherwise it is
            // set GONE, so a recycled row drops any older plate.
            if (data.author != null && data.author.namePlate != null && !TextUtils.isEmpty(data.author.namePlate.image)) {
                namePlateView.setVisibility(View.VISIBLE);
                ColumnImageLoader.INSTANCE.loadImage(data.author.namePlate.image, namePlateView);
            } else {
                namePlateView.setVisibility(View.GONE);
            }
        }
        if (null != vipPlateView) {
            // Requires the ColumnRouter.isNewVipLabel switch, an author, a label and a non-empty
            // path; any other case hides the plate.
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
            headerNameView.setTextColor(ColumnUtils.getVipOrHintColor(data.getAuthorVip()));
        }
        if (titleView != null) {
            titleView.getPaint().setFakeBoldText(true);
            titleView.setText(data.getTitle());
        }
        if (coverView != null) {
            // A non-empty recImage takes priority over the regular cover URL from getImageUrl1.
            if (!TextUtils.isEmpty(data.recImage)) {
                ColumnImageLoader.INSTANCE.loadImage(data.recImage, coverView);
            } else {
                ColumnImageLoader.INSTANCE.loadImage(data.getImageUrl1(), coverView);
            }
        }
        if (commentsView != null) {
            // A reply count of zero or less shows the word 评论, meaning comments, instead of a
            // number. Positive counts go through NumberFormatter.formatCountPlain.
            if (data.getReplyCount() <= 0) {
                commentsView.setText("评论");
            } else {
                commentsView.setText(NumberFormatter.formatCountPlain(data.getReplyCount()));
            }
        }

        if (categoryView != null) {
            categoryView.setText(data.getCategoryName());
        }

        // This block uses categoryView and viewsView without null checks, so any layout with a
        // recommend view must contain both.
        if (recommendView != null) {
            recommendView.setText(data.rectText);
            // A non-empty rectText shows the recommendation and hides the category; an empty or
            // null one does the reverse. Both paths set RIGHT_OF on viewsView. addRule overwrites
            // the earlier RIGHT_OF anchor, so a recycled row switches cleanly between the two
            // arrangements.
            if (!TextUtils.isEmpty(data.rectText)) {
                recommendView.setVisibility(View.VISIBLE);
                categoryView.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) viewsView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, ColumnResources.IdRes2.recommend);
            } else {
                recommendView.setVisibility(View.GONE);
                categoryView.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) viewsView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, ColumnResources.IdRes2.category);
            }
        }

        if (viewsView != null) {
            // A view count of zero or less hides the counter. Otherwise it shows the formatted
            // count followed by 阅读, meaning reads.
            if (data.getViewCount() <= 0) {
                viewsView.setVisibility(View.GONE);
            } else {
                viewsView.setVisibility(View.VISIBLE);
                viewsView.setText(String.format("%s阅读", NumberFormatter.formatCountPlain(data.getViewCount())));
            }
        }
        if (likesView != null) {
            // As with comments, a count of zero or less shows the word 喜欢, meaning like, instead
            // of a number.
            if (data.getLikeCount() <= 0) {
                likesView.setText("喜欢");
            } else {
                likesView.setText(NumberFormatter.formatCountPlain(data.getLikeCount()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the avatar, avatar layout and author name ids act, and only when their tag is a
        // Column set by bind.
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
