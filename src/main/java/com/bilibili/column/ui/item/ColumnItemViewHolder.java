/*
 * Binds a Column to a card item view and opens the author's space when the author's avatar or name
 * is tapped. The constructor looks up every known subview by id. Card layouts differ, so any of
 * these views may be absent, and each later use is guarded by a null check. bindColumn fills the
 * views that are present and stores the Column as the tag of the avatar views and the name, and
 * onClick reads that tag back to route. The class is abstract, so concrete card holders extend it.
 */
package com.bilibili.column.ui.item;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.CallbackViewHolder;
import app.player.ColumnRouter;
import app.player.ColumnImageLoader;
import app.player.ColumnResources;
import app.player.ItemAdapter2;

import com.bilibili.column.api.response.Column;
import com.bilibili.column.helper.AspectRatioHelper;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.ui.widget.PendantAvatarLayout;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.magicasakura.widgets.TintImageView;

import tv.danmaku.bili.widget.AutoNightImageLayout;

public abstract class ColumnItemViewHolder extends CallbackViewHolder implements View.OnClickListener {

    public ImageView avatar;
    public PendantAvatarLayout avatarLayout;
    public ImageView namePlate;
    public AutoNightImageLayout vipPlate;
    public TextView headerName;
    public TextView time;
    public TextView title;
    public ScalableImageView cover1;
    public ScalableImageView cover2;
    public ScalableImageView cover3;
    public TextView summary;
    public TextView comments;
    public TextView category;
    public TextView views;
    /**
     * Used only as click targets; no data is bound to them in this class.
     */
    private View likesLayout;
    private View commentsLayout;
    protected TintImageView likeIcon;
    public TextView likes;
    public TextView listInfo;

    /**
     * findViewById returns null when the inflated layout lacks an id, which is why every field is
     * checked before use.
     */
    public ColumnItemViewHolder(View itemView, ItemAdapter2 adapter) {
        super(itemView, adapter);
        avatar = itemView.findViewById(ColumnResources.IdRes2.avatar);
        avatarLayout = itemView.findViewById(ColumnResources.IdRes2.avatar_layout);
        namePlate = itemView.findViewById(ColumnResources.IdRes2.name_plate);
        vipPlate = itemView.findViewById(ColumnResources.IdRes2.vip_plate);
        headerName = itemView.findViewById(ColumnResources.IdRes2.header_name);
        time = itemView.findViewById(ColumnResources.IdRes2.time);
        title = itemView.findViewById(ColumnResources.IdRes2.title);
        cover1 = itemView.findViewById(ColumnResources.IdRes2.cover1);
        cover2 = itemView.findViewById(ColumnResources.IdRes2.cover2);
        cover3 = itemView.findViewById(ColumnResources.IdRes2.cover3);
        summary = itemView.findViewById(ColumnResources.IdRes2.summary);
        comments = itemView.findViewById(ColumnResources.IdRes2.comments);
        category = itemView.findViewById(ColumnResources.IdRes2.category);
        views = itemView.findViewById(ColumnResources.IdRes2.views);
        likesLayout = itemView.findViewById(ColumnResources.IdRes2.likes_layout);
        commentsLayout = itemView.findViewById(ColumnResources.IdRes2.comments_layout);
        likeIcon = itemView.findViewById(ColumnResources.IdRes2.like_icon);
        likes = itemView.findViewById(ColumnResources.IdRes2.likes);
        listInfo = itemView.findViewById(ColumnResources.IdRes2.list_info);

        // This holder listens to all of these views, but onClick below acts only on avatar,
        // avatar_layout and header_name. Clicks on the other views do nothing here unless a
        // subclass overrides onClick.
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
            // The thumbnail size comes from AspectRatioHelper given a third of the screen width;
            // on a 1080px-wide screen that input is 360. Each cover computes it separately with
            // the same arguments.
            int[] thumbSize = AspectRatioHelper.computeAspectSize(ColumnUtils.getScreenWidth(itemView.getContext()) / 3, 1);
            cover1.setThumbWidth(thumbSize[0]);
            cover1.setThumbHeight(thumbSize[1]);
        }
        if (cover2 != null) {
            int[] thumbSize = AspectRatioHelper.computeAspectSize(ColumnUtils.getScreenWidth(itemView.getContext()) / 3, 1);
            cover2.setThumbWidth(thumbSize[0]);
            cover2.setThumbHeight(thumbSize[1]);
        }
        if (cover3 != null) {
            int[] thumbSize = AspectRatioHelper.computeAspectSize(ColumnUtils.getScreenWidth(itemView.getContext()) / 3, 1);
            cover3.setThumbWidth(thumbSize[0]);
            cover3.setThumbHeight(thumbSize[1]);
        }
    }

    /**
     * Every branch that has a view reads from column, so column must be non-null when any bound
     * view exists.
     */
    public void bindColumn(Column column) {
        if (avatar != null) {
            ColumnImageLoader.INSTANCE.loadImage(column.getFaceUrl(), avatar);
            // The tag lets onClick recover the Column from the clicked view itself.
            avatar.setTag(column);
        }
        // The pendant avatar is refreshed whenever the author is known. Without a pendant no
        // pendant image is passed, so it never keeps the previous images and tag.
        if (avatarLayout != null && column.author != null) {
            avatarLayout.loadAvatars(column.getFaceUrl(), column.author.pendant != null ? column.author.pendant.image : null);
            avatarLayout.setVerify(column.author.officialVerify, PendantAvatarLayout.VerifySize.SMALL);
            avatarLayout.setTag(column);
        }

        if (namePlate != null) {
            // Hidden unless a non-empty plate image exists, so a recycled holder does not keep the
            // previous author's plate.
            if (column.author != null && column.author.namePlate != null && !TextUtils.isEmpty(column.author.namePlate.image)) {
                namePlate.setVisibility(View.VISIBLE);
                ColumnImageLoader.INSTANCE.loadImage(column.author.namePlate.image, namePlate);
            } else {
                namePlate.setVisibility(View.GONE);
            }
        }
        if (vipPlate != null) {
            // Shown only when ColumnRouter.isNewVipLabel() is true and the author has a label with
            // a non-empty path. Otherwise it is hidden, so recycling cannot leave a stale label
            // visible.
            if (ColumnRouter.isNewVipLabel() && column.author != null && column.author.vip.label != null && !TextUtils.isEmpty(column.author.vip.label.path)) {
                vipPlate.setVisibility(View.VISIBLE);
                ColumnImageLoader.INSTANCE.loadImage(column.author.vip.label.path, vipPlate.getImageView());
            } else {
                vipPlate.setVisibility(View.GONE);
            }

        }
        if (headerName != null) {
            headerName.setText(column.getAuthorName());
            headerName.setTag(column);
            headerName.setTextColor(ColumnUtils.getVipOrHintColor(column.getAuthorVip()));
        }
        if (time != null) {
            // The 1000L literal makes the multiplication long, so a large cTime cannot overflow
            // int.
            time.setText(ColumnUtils.formatNumber(column.cTime * 1000L));
        }

        if (title != null) {
            TextPaint textPaint = title.getPaint();
            // Fake bold is set on the TextView's own paint, and it is reapplied on every bind.
            textPaint.setFakeBoldText(true);
            title.setText(column.getTitle());
        }
        if (summary != null) {
            summary.setText(column.getSummary());
        }

        if (cover1 != null) {
            // Each cover loads its own URL from the Column; covers the layout does not contain are
            // null and are skipped.
            ColumnImageLoader.INSTANCE.loadImage(column.getImageUrl1(), cover1);
        }
        if (cover2 != null) {
            ColumnImageLoader.INSTANCE.loadImage(column.getImageUrl2(), cover2);
        }
        if (cover3 != null) {
            ColumnImageLoader.INSTANCE.loadImage(column.getImageUrl3(), cover3);
        }
        if (listInfo != null) {
            // Only whether column.list is present matters here; its contents are not shown by this
            // holder.
            if (column.list == null) {
                listInfo.setVisibility(View.GONE);
            } else {
                listInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The three ids cover both avatar views and the author name. Any other view falls through
        // with no action.
        if (v.getId() == ColumnResources.IdRes2.avatar || v.getId() == ColumnResources.IdRes2.header_name || v.getId() == ColumnResources.IdRes2.avatar_layout) {
            Object data = v.getTag();
            Context context = v.getContext();
            // The instanceof check rejects a missing or non-Column tag, such as on a view clicked
            // before bindColumn ran.
            if (data instanceof Column) {
                Column column = (Column) data;
                ColumnRouter.openAuthorSpace(context, column.getAuthorMid(), column.getAuthorName());
            }
        }
    }
}
