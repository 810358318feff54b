/*
 * Base view holder for Column items shown as list rows with a single full-width cover, a title, a
 * summary and the author's avatar, plates and name. The constructor looks up optional views,
 * attaches this holder as the click listener and fixes thumbnail sizes. bind fills the views from
 * a Column and ignores a null one. Author clicks open the author's page using the Column that bind
 * stored as the view tag, and a click on the likes text plays a bounce animation on the like icon.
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
import app.player.CallbackViewHolder;
import app.player.ItemAdapter2;

import com.bilibili.column.api.response.Column;
import com.bilibili.column.helper.AnimationHelper;
import com.bilibili.column.helper.AspectRatioHelper;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.ui.widget.PendantAvatarLayout;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.magicasakura.widgets.TintImageView;

import tv.danmaku.bili.widget.AutoNightImageLayout;

public abstract class ColumnListHolder extends CallbackViewHolder implements View.OnClickListener {

    public TextView title;
    public ScalableImageView cover;
    public TextView summary;
    public TextView comments;

    public ImageView avatar;
    public PendantAvatarLayout avatarLayout;
    public ScalableImageView namePlate;
    public AutoNightImageLayout vipPlate;
    public TextView headerName;
    public TextView time;

    public TextView views;
    public TextView likes;
    public TextView category;
    public TintImageView likeIcon;
    public View likesLayout;
    public View commentsLayout;
    public TextView listInfo;

    /**
     * Any view missing from the layout stays null and is skipped wherever it is used.
     */
    public ColumnListHolder(View itemView, ItemAdapter2 adapter) {
        super(itemView, adapter);
        title = (TextView) itemView.findViewById(ColumnResources.IdRes2.title);
        cover = (ScalableImageView) itemView.findViewById(ColumnResources.IdRes2.cover);
        summary = (TextView) itemView.findViewById(ColumnResources.IdRes2.summary);
        comments = (TextView) itemView.findViewById(ColumnResources.IdRes2.comments);

        avatar = (ImageView) itemView.findViewById(ColumnResources.IdRes2.avatar);
        avatarLayout = (PendantAvatarLayout) itemView.findViewById(ColumnResources.IdRes2.avatar_layout);
        namePlate = (ScalableImageView) itemView.findViewById(ColumnResources.IdRes2.name_plate);
        vipPlate = itemView.findViewById(ColumnResources.IdRes2.vip_plate);
        headerName = (TextView) itemView.findViewById(ColumnResources.IdRes2.header_name);
        time = (TextView) itemView.findViewById(ColumnResources.IdRes2.time);

        views = (TextView) itemView.findViewById(ColumnResources.IdRes2.views);
        likes = (TextView) itemView.findViewById(ColumnResources.IdRes2.likes);
        category = (TextView) itemView.findViewById(ColumnResources.IdRes2.category);
        likeIcon = (TintImageView) itemView.findViewById(ColumnResources.IdRes2.like_icon);
        likesLayout = itemView.findViewById(ColumnResources.IdRes2.likes_layout);
        commentsLayout = itemView.findViewById(ColumnResources.IdRes2.comments_layout);
        listInfo = (TextView) itemView.findViewById(ColumnResources.IdRes2.list_info);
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
            // The cover thumbnail uses the full screen width and 2 as the second argument, unlike
            // the card holder's third of the width with 1.
            int[] sizes = AspectRatioHelper.computeAspectSize(ColumnUtils.getScreenWidth(itemView.getContext()), 2);
            cover.setThumbWidth(sizes[0]);
            cover.setThumbHeight(sizes[1]);
        }
        if (namePlate != null) {
            // This is 18 dp in pixels, replaced by a positive layout height. Negative values such
            // as MATCH_PARENT and WRAP_CONTENT keep the default.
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
        // A null Column returns at once and leaves every view showing whatever it last showed.
        if (data == null) return;
        if (title != null) {
            title.getPaint().setFakeBoldText(true);
            title.setText(data.getTitle());
        }

        if (cover != null) {
            // Only the first image URL is used, since this layout has one cover.
            ColumnImageLoader.INSTANCE.loadImage(data.getImageUrl1(), cover);
        }

        // Runs whenever the author is known. Without a pendant no pendant image is passed, so the
        // avatars, verify badge and tag are always those of the current author.
        if (avatarLayout != null && data.author != null) {
            avatarLayout.loadAvatars(data.getFaceUrl(), data.author.pendant != null ? data.author.pendant.image : null);
            avatarLayout.setVerify(data.author.officialVerify, PendantAvatarLayout.VerifySize.SMALL);
            avatarLayout.setTag(data);
        }

        if (namePlate != null) {
            // A missing author, a missing plate or an empty image hides the plate, which clears
            // what a recycled row showed before.
            if (data.author != null && data.author.namePlate != null && !TextUtils.isEmpty(data.author.namePlate.image)) {
                namePlate.setVisibility(View.VISIBLE);
                ColumnImageLoader.INSTANCE.loadImage(data.author.namePlate.image, namePlate);
            } else {
                namePlate.setVisibility(View.GONE);
            }
        }

        if (vipPlate != null) {
            // This applies the same visibility rule as the card holder: the new vip label flag
            // must be set and the label path must be non-empty.
            if (ColumnRouter.isNewVipLabel() && data.author != null && data.author.vip.label != null && !TextUtils.isEmpty(data.author.vip.label.path)) {
                vipPlate.setVisibility(View.VISIBLE);
                ColumnImageLoader.INSTANCE.loadImage(data.author.vip.label.path, vipPlate.getImageView());
            } else {
                vipPlate.setVisibility(View.GONE);
            }
        }

        if (summary != null) {
            summary.setText(data.getSummary());
        }
        if (avatar != null) {
            ColumnImageLoader.INSTANCE.loadImage(data.getFaceUrl(), avatar);
            // The tag set here, and the tags on the header name and avatar layout, are what
            // onClick reads back.
            avatar.setTag(data);
        }

        if (headerName != null) {
            headerName.setText(data.getAuthorName());
            headerName.setTag(data);
            // The colour depends on the author's vip data, as in the other holders.
            headerName.setTextColor(ColumnUtils.getVipOrHintColor(data.getAuthorVip()));
        }
        if (time != null) {
            // cTime is in seconds
            time.setText(ColumnUtils.formatNumber(data.cTime * 1000L));
        }
        if (null != listInfo) {
            // Only visibility depends on whether the Column has a list; the text of listInfo is
            // not set in this method.
            if (data.list == null) {
                listInfo.setVisibility(View.GONE);
            } else {
                listInfo.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Views without a Column tag, for example before the first bind, pass the id check but
        // open nothing.
        if (v.getId() == ColumnResources.IdRes2.avatar || v.getId() == ColumnResources.IdRes2.header_name || v.getId() == ColumnResources.IdRes2.avatar_layout) {
            Object object = v.getTag();
            Context context = v.getContext();
            if (object instanceof Column) {
                Column column = (Column) object;
                ColumnRouter.openAuthorContribute(context, column.getAuthorMid(), column.getAuthorName());
            }
        } else if (v.getId() == ColumnResources.IdRes2.likes) {
            AnimationHelper.bounceScale(likeIcon);
        }
    }

}
