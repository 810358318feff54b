/*
 * Binds a recommended Column to a row with author details, one cover, a recommendation tag and
 * counts for comments, views and likes. The constructor looks up each optional view, attaches
 * click listeners and fixes thumbnail sizes. bind prefers the dedicated recommendation image for
 * the cover. It shows fixed label texts when the comment or like counts are zero or less, and
 * hides the view count in that case. When recommendation text is present it takes the category's
 * place, and the view count is re-anchored beside whichever of the two is visible. Author clicks
 * open the author's page through the Column stored as the view tag.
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
import app.player.CallbackViewHolder;
import app.player.ItemAdapter2;

import com.bilibili.column.api.response.Column;
import com.bilibili.column.helper.AspectRatioHelper;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.helper.NumberFormatter;
import com.bilibili.column.ui.widget.PendantAvatarLayout;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.TintImageView;

import tv.danmaku.bili.widget.AutoNightImageLayout;

public abstract class ColumnRecommendHolder extends CallbackViewHolder implements View.OnClickListener {
    public ImageView avatar;
    public PendantAvatarLayout avatarLayout;
    public ScalableImageView namePlate;
    public AutoNightImageLayout vipPlate;
    public TextView headerName;
    public TextView title;
    /**
     * The cover is a StaticImageView here, whereas the other holders use a ScalableImageView.
     */
    public StaticImageView cover;
    public TextView comments;
    public TextView recommend;
    public TextView views;
    public TextView likes;
    public TextView category;
    public View likesLayout;
    public View commentsLayout;
    public TintImageView likeIcon;

    public ColumnRecommendHolder(View itemView, ItemAdapter2 adapter) {
        super(itemView, adapter);
        avatar = (ImageView) itemView.findViewById(ColumnResources.IdRes2.avatar);
        avatarLayout = (PendantAvatarLayout) itemView.findViewById(ColumnResources.IdRes2.avatar_layout);
        namePlate = (ScalableImageView) itemView.findViewById(ColumnResources.IdRes2.name_plate);
        vipPlate = itemView.findViewById(ColumnResources.IdRes2.vip_plate);
        headerName = (TextView) itemView.findViewById(ColumnResources.IdRes2.header_name);
        title = (TextView) itemView.findViewById(ColumnResources.IdRes2.title);
        cover = (StaticImageView) itemView.findViewById(ColumnResources.IdRes2.cover);
        comments = (TextView) itemView.findViewById(ColumnResources.IdRes2.comments);
        recommend = (TextView) itemView.findViewById(ColumnResources.IdRes2.recommend);
        views = (TextView) itemView.findViewById(ColumnResources.IdRes2.views);
        likes = (TextView) itemView.findViewById(ColumnResources.IdRes2.likes);
        category = (TextView) itemView.findViewById(ColumnResources.IdRes2.category);
        likesLayout = itemView.findViewById(ColumnResources.IdRes2.likes_layout);
        commentsLayout = itemView.findViewById(ColumnResources.IdRes2.comments_layout);
        likeIcon = (TintImageView) itemView.findViewById(ColumnResources.IdRes2.like_icon);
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
        if (cover != null) {
            // The cover thumbnail uses the full screen width with 3 as the second argument to
            // computeAspectSize.
            int[] sizes = AspectRatioHelper.computeAspectSize(ColumnUtils.getScreenWidth(itemView.getContext()), 3);
            cover.setThumbWidth(sizes[0]);
            cover.setThumbHeight(sizes[1]);
        }
        if (namePlate != null) {
            // The default is 18 dp in pixels, overridden only by a positive layout height taken
            // from the layout params.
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

    public void bind(Column data) {
        if (avatar != null) {
            ColumnImageLoader.INSTANCE.loadImage(data.getFaceUrl(), avatar);
            avatar.setTag(data);
        }
        if (avatarLayout != null) {
            // The avatars load even without an author, with no pendant image in that case. The
            // verify badge is only updated when the author is known, while the tag is set every
            // time.
            avatarLayout.loadAvatars(data.getFaceUrl(), data.author != null && data.author.pendant != null ? data.author.pendant.image : null);
            if (data.author != null) {
                avatarLayout.setVerify(data.author.officialVerify, PendantAvatarLayout.VerifySize.SMALL);
            }
            avatarLayout.setTag(data);
        }
        if (namePlate != null) {
            if (data.author != null && data.author.namePlate != null && !TextUtils.isEmpty(data.author.namePlate.image)) {
                namePlate.setVisibility(View.VISIBLE);
                ColumnImageLoader.INSTANCE.loadImage(data.author.namePlate.image, namePlate);
            } else {
                namePlate.setVisibility(View.GONE);
            }
        }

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
            headerName.setTextColor(ColumnUtils.getVipOrHintColor(data.getAuthorVip()));
        }

        if (title != null) {
            title.getPaint().setFakeBoldText(true);
            title.setText(data.getTitle());
        }

        if (cover != null) {
            // The cover uses the recommendation image when it is non-empty and falls back to the
            // first image URL otherwise.
            if (!TextUtils.isEmpty(data.recImage)) {
                ColumnImageLoader.INSTANCE.loadImage(data.recImage, cover);
            } else {
                ColumnImageLoader.INSTANCE.loadImage(data.getImageUrl1(), cover);
            }
        }

        if (comments != null) {
            // A count of zero or less shows a fixed label instead of a number, so the row never
            // shows "0". Positive counts go through NumberFormatter.formatCountPlain.
            if (data.getReplyCount() <= 0) {
                comments.setText("评论");
            } else {
                comments.setText(NumberFormatter.formatCountPlain(data.getReplyCount()));
            }
        }

        if (category != null) {
            category.setText(data.getCategoryName());
        }

        if (recommend != null) {
            // The text is set before the check, so an empty rectText also clears text left from an
            // earlier bind.
            recommend.setText(data.rectText);
            if (!TextUtils.isEmpty(data.rectText)) {
                recommend.setVisibility(View.VISIBLE);
                category.setVisibility(View.GONE);
                // The recommend view replaces the category. RelativeLayout keeps one anchor per
                // rule verb, so addRule with RIGHT_OF replaces whichever anchor the previous bind
                // left.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) views.getLayoutParams();
                lp.addRule(RelativeLayout.RIGHT_OF, ColumnResources.IdRes2.recommend);
            } else {
                recommend.setVisibility(View.GONE);
                category.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) views.getLayoutParams();
                // Without recommendation text the category is shown again and the view count is
                // re-anchored to its right.
                lp.addRule(RelativeLayout.RIGHT_OF, ColumnResources.IdRes2.category);
            }
        }

        if (views != null) {
            // Unlike comments and likes, a count of zero or less hides the view count entirely. A
            // positive count is formatted and followed by a fixed suffix through String.format.
            if (data.getViewCount() <= 0) {
                views.setVisibility(View.GONE);
            } else {
                views.setVisibility(View.VISIBLE);
                views.setText(String.format("%s阅读", NumberFormatter.formatCountPlain(data.getViewCount())));
            }
        }

        if (likes != null) {
            // Zero or a negative count shows a fixed label. Otherwise the formatted number is
            // shown, as for comments.
            if (data.getLikeCount() <= 0) {
                likes.setText("喜欢");
            } else {
                likes.setText(NumberFormatter.formatCountPlain(data.getLikeCount()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the avatar, header name and avatar layout ids navigate; a view without a Column tag
        // does nothing.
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
