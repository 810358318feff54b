/*
 * Binds repost cards to rows of item_detail_repost: author name, avatar with optional pendant, vip
 * badge and label, level icon, relative time, linked text, repost count and like state. Full binds
 * go through bindCard. A like toggle in likeCard updates the card's description after the server
 * replies and posts notifyItemChanged with payload 1. bindPayloads routes that payload to
 * bindLikeState, so only the like views are redrawn. Reply taps, like taps and each attach of a
 * row beyond the highest position seen reach the RepostActionListener as action types 1, 2 and 3.
 */
package app.player;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import com.bilibili.bplus.baseplus.widget.span.TouchableSpanMovementMethod;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingCardDescription;
import com.bilibili.bplus.followingcard.api.entity.UserProfile;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.helper.FollowingSpanHelper;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.FollowingLikeState;
import com.bilibili.bplus.followingcard.widget.FollowingImageSpanTextView;
import com.bilibili.bplus.followingcard.widget.recyclerView.BaseCardAdapter2;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.okretro.ApiCallback;
import com.facebook.drawee.view.GenericDraweeView;

import java.lang.ref.WeakReference;
import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.AutoNightImageLayout;

public class RepostListAdapter extends BaseCardAdapter2 {
    private WeakReference<Activity> activityRef;
    private RepostActionListener listener;
    /**
     * Indexed by the user's level, so only levels 0 to 6 get an icon; bindCard hides the level
     * view otherwise.
     */
    private int[] levelIcons = new int[]{
            R.drawable.ic_user_level_0,
            R.drawable.ic_user_level_1,
            R.drawable.ic_user_level_2,
            R.drawable.ic_user_level_3,
            R.drawable.ic_user_level_4,
            R.drawable.ic_user_level_5,
            R.drawable.ic_user_level_6,
    };
    /**
     * Index 0 is the not-liked icon and index 1 the liked one, chosen by isLiked being 0 or
     * non-zero.
     */
    private int[] likeIcons = new int[]{
            R.drawable.ic_optimize_like,
            R.drawable.ic_optimize_like_active
    };

    private int baseLikeColor;
    private int activeLikeColor;
    /**
     * Highest adapter position counted so far; starting at -1 lets the first row, at position 0,
     * count.
     */
    private int maxPosition = -1;

    public RepostListAdapter(Activity activity, List<FollowingCard<RepostFollowingCard>> cards) {
        super(activity, cards);
        activityRef = new WeakReference<>(activity);
        // Both like colours are resolved once here and reused on every bind.
        baseLikeColor = activity.getResources().getColor(R.color.following_detail_repost_base);
        activeLikeColor = activity.getResources().getColor(R.color.following_detail_repost_active);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_detail_repost;
    }

    public void setListener(RepostActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindItem(CardViewHolder holder, int position, Object item) {

        FollowingCard followingCard = (FollowingCard<RepostFollowingCard>) item;
        bindCard(holder, position, followingCard);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Every bind with payloads goes through bindPayloads, which falls back to a full bind when
        // the list is empty.
        bindPayloads((CardViewHolder) holder, position, payloads);
    }

    public void bindPayloads(@NonNull CardViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, cast to int; within this adapter, likeCard posts
            // payload 1.
            int opt = (int) payloads.get(0);
            if (cards != null) {
                // A position past the end of cards yields a null card, which bindLikeState
                // ignores.
                final FollowingCard<RepostFollowingCard> card = position >= cards.size() ? null : (FollowingCard<RepostFollowingCard>) cards.get(position);
                bindLikeState(holder, position, card, opt);
            }
        }
    }

    /**
     * Only opt 1 is handled: it redraws the like count, icon and text colour from the card's
     * description and leaves the rest of the row as bound. Other values change nothing.
     */
    protected void bindLikeState(CardViewHolder holder, int position, FollowingCard<RepostFollowingCard> followingCard, int opt) {
        switch (opt) {
            case 1:
                if (followingCard != null) {
                    FollowingCardDescription description = followingCard.description;
                    if (description != null) {
                        int isLiked = followingCard.description.isLiked;
                        long like = description.like;
                        // A count of 0 or less leaves the label empty. A positive count is written
                        // as plain digits, e.g. 12 becomes "12", while the full bind formats it
                        // through formatCount.
                        if (like <= 0) {
                            holder.setText(R.id.like_count, "");
                        } else {
                            holder.setText(R.id.like_count, like + "");
                        }
                        if (likeIcons.length >= 2) {
                            if (isLiked == 0) {
                                holder.setImageResource(R.id.like_icon, likeIcons[0]);
                                holder.setTextColor(R.id.like_count, baseLikeColor);
                            } else {
                                holder.setImageResource(R.id.like_icon, likeIcons[1]);
                                holder.setTextColor(R.id.like_count, activeLikeColor);
                            }
                        }
                    }
                }
                break;
        }

    }

    /**
     * Reads counts, like state and profile from card.description, defaulting to 0 counts, empty
     * name and face, vip -1 and level -1. It then fills the row's views and sets its click
     * handlers. The avatar, name, reply and like handlers capture this card, so a recycled row
     * gets new handlers on each bind.
     */
    protected void bindCard(CardViewHolder holder, int position, FollowingCard<RepostFollowingCard> card) {
        UserProfile profile = null;
        String name = "";
        String face = "";
        UserProfile.VipBean vipBean;

        // Verify type from the profile card; stays -1 when there is no card or verify data and is
        // passed as such to AvatarBadgeBinder.
        int vip = -1;


        long repostCount = 0;
        long likeCount = 0;
        int likeState = 0;
        int level = -1;

        // A new VipBean per bind, filled only from profile.vip, so a row never carries the
        // previous card's vip data.
        vipBean = new UserProfile.VipBean();
        if (card != null && card.description != null) {
            FollowingCardDescription description = card.description;
            repostCount = description.repost;
            likeCount = description.like;
            likeState = description.isLiked;

            if (description.profile != null) {
                profile = description.profile;
            }
        }
        if (profile != null && profile.info != null) {
            name = profile.info.userName;
            face = profile.info.face;
            if (profile.card != null && profile.card.verify != null) {
                vip = profile.card.verify.type;
            }
            if (profile.vip != null) {
                vipBean.vipStatus = profile.vip.vipStatus;
                vipBean.vipType = profile.vip.vipType;
                vipBean.label = profile.vip.label;
            }
            if (profile.levelInfo != null) {
                level = profile.levelInfo.currentLevel;
            }
        } else {
            if (card.description != null && card.description.profile != null && card.description.profile.info != null) {
                name = card.description.profile.info.userName;
                face = card.description.profile.info.face;
            }
        }

        holder.setText(R.id.name, name);
        FollowingImageSpanTextView textView = (FollowingImageSpanTextView) holder.findView(R.id.content);
        // A transparent highlight hides the tap colour on spans. TouchableSpanMovementMethod lets
        // spans react to touches while the view itself is not focusable, clickable or
        // long-clickable.
        textView.setHighlightColor(ContextCompat.getColor(context, android.R.color.transparent));
        textView.setMovementMethod(new TouchableSpanMovementMethod());
        textView.setFocusable(false);
        textView.setClickable(false);
        textView.setLongClickable(false);

        String text = "";
        // Reading cardInfo may throw ClassCastException; the raw card payload is logged before the
        // exception is rethrown, so the failure can be matched to its data.
        try {
            if (card.cardInfo != null && card.cardInfo.item != null) {
                text = card.cardInfo.item.content;
            }
        } catch (ClassCastException e) {
            BLog.i("RepostListAdapter", "[original json]" + card.card);
            throw e;
        }
        if (text == null) {
            text = "";
        }
        if (card.extension != null && card.extension.from != null) {
            int emojiType = card.extension.from.emojiType;
        }
        if (card.cardInfo != null && card.cardInfo.item != null) {
            SpannableString content = new SpannableString(text);
            // Builds the shown text from the content and the item's ctrl entries, with a span
            // click listener tied to this card and its extension.
            CharSequence src = FollowingSpanHelper.buildTextWithLinks(
                    context,
                    textView,
                    content,
                    card.cardInfo.item.ctrl,
                    null,
                    FollowingSpanHelper.createSpanClickListener(context, -1,
                            card,
                            card.extension,
                            0,
                            "",
                            0,
                            ""));
            textView.setText(src);
        }


        holder.setOnClick(R.id.avatar, view -> {
            if (card.description != null) {
                CardRouter.openAuthorSpace(context, card.description.uid);
            }
        });
        holder.setOnClick(R.id.name, view -> {
            if (card.description != null) {
                CardRouter.openAuthorSpace(context, card.description.uid);
            }
        });


        holder.setText(R.id.time, card.description != null ? TimeFormatter3.formatRelativeTime(context, card.description.timeStamp) : "");
        TintTextView nameTv = (TintTextView) holder.findView(R.id.name);
        AvatarBadgeBinder.bind(nameTv, vip, vipBean);

        // With a non-empty pendant image, the frame holding avatar and pendant replaces the plain
        // avatar, and the badge is bound on the pendant view with flag true; otherwise the plain
        // avatar gets the badge with false.
        if (profile != null && profile.pendant != null && !TextUtils.isEmpty(profile.pendant.image)) {
            holder.setVisibility2(R.id.pendant_FrameLayout, View.VISIBLE);
            holder.setVisibility2(R.id.card_user_avatar, View.GONE);
            holder.setAllDayImage(R.id.card_user_avatar_with_pendant, face, R.drawable.ic_noface);
            holder.setAllDayImage(R.id.pendant, profile.pendant.image, -1);
            GenericDraweeView avatar = (GenericDraweeView) holder.findView(R.id.pendant);
            AvatarBadgeBinder.bind(avatar, vip, vipBean, true,showVipLabel);

        } else {
            holder.setVisibility2(R.id.pendant_FrameLayout, View.GONE);
            holder.setVisibility2(R.id.card_user_avatar, View.VISIBLE);
            holder.setAllDayImage(R.id.card_user_avatar, face, R.drawable.ic_noface);

            GenericDraweeView avatar = (GenericDraweeView) holder.findView(R.id.card_user_avatar);
            AvatarBadgeBinder.bind(avatar, vip, vipBean, false, showVipLabel);

        }
        AutoNightImageLayout vipLabel = (AutoNightImageLayout) holder.findView(R.id.following_vip_label);
        // The label image loads only when showVipLabel is set and the vip data has a label path;
        // otherwise the label view is hidden.
        if (showVipLabel && vipBean.hasLabelPath()) {
            ImageLoader.getInstance().loadImage(vipBean.label.path, vipLabel.getImageView());
            vipLabel.setVisibility(View.VISIBLE);
        } else {
            vipLabel.setVisibility(View.GONE);
        }

        // Example: level 3 shows ic_user_level_3; level -1 (no level info) or 7 hides the view.
        if (level >= 0 && level < levelIcons.length) {
            holder.setVisibility2(R.id.level, View.VISIBLE);
            holder.setImageResource(R.id.level, levelIcons[level]);
        } else {
            holder.setVisibility2(R.id.level, View.GONE);
        }


        holder.setText(R.id.replay_count, formatCount(repostCount));
        holder.setOnClick(R.id.replay, v ->
        {
            if (listener != null) {
                listener.onAction(card, 1);
            }
        });

        holder.setText(R.id.like_count, formatCount(likeCount));
        if (likeIcons.length >= 2) {
            if (likeState == 0) {
                holder.setImageResource(R.id.like_icon, likeIcons[0]);
                holder.setTextColor(R.id.like_count, baseLikeColor);
            } else {
                holder.setImageResource(R.id.like_icon, likeIcons[1]);
                holder.setTextColor(R.id.like_count, activeLikeColor);
            }
        }
        holder.setOnClick(R.id.like, view -> {
            likeCard(card);
        });
    }

    /**
     * Reports action 2 to the listener first, then asks the server to change the like with state
     * isLiked + 1, e.g. 0 becomes 1 and 1 becomes 2. The local count and flag change only after a
     * non-null reply. Errors leave the card as it was, and the callback never reports itself
     * cancelled.
     */
    private void likeCard(FollowingCard card) {
        if (card == null || card.description == null) {
            BLog.e("RepostListAdapter", "Repost interface data exception! Need detail data.");
            return;
        }
        if (listener != null) {
            listener.onAction(card, 2);
        }
        FollowingCardDescription description = card.description;
        int state = description.isLiked + 1;
        if (card.description != null) {
            FollowingNetApi.likeDynamic(card.description.uid, card.description.dynamicId, 0, 0, 0, state, new ApiCallback<FollowingLikeState>() {
                @Override
                public boolean isCanceled() {
                    return false;
                }

                @Override
                public void onSuccess(@Nullable FollowingLikeState followingLikeState) {
                    // Example: like 5 with isLiked 0 becomes 6 with isLiked 1; like 5 with isLiked
                    // 1 becomes 4 with isLiked 0.
                    if (followingLikeState != null) {
                        if (description.isLiked == 0) {
                            description.like++;
                            description.isLiked = 1;
                        } else {
                            description.like--;
                            if (description.isLiked < 0) {
                                description.isLiked = 0;
                            }
                            description.isLiked = 0;
                        }
                        // The card is looked up in cards when the reply arrives, since its
                        // position may have moved since the tap; if it is no longer there, nothing
                        // is redrawn.
                        int index = cards != null ? cards.indexOf(card) : -1;
                        if (index >= 0) {
                            notifyItemChanged(index, 1);
                        }
                    }
                }

                @Override
                public void onError(Throwable t) {

                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        onHolderAttached((CardViewHolder) holder);
    }

    /**
     * Example: with maxPosition 2, attaching position 5 sends one action 3 and leaves maxPosition
     * at 3.
     */
    public void onHolderAttached(@NonNull CardViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // maxPosition rises by one each time getAdapterPosition() exceeds it, and each rise sends action 3.
        if (holder.getAdapterPosition() > maxPosition) {
            maxPosition++;
            if (listener != null) {
                listener.onAction(null, 3);
            }
        }
    }


    /**
     * Zero or negative counts become an empty string, e.g. a like count of 0 shows no number.
     */
    private String formatCount(long count) {
        return count > 0 ? NumberFormatter.formatWan(count) : "";
    }


    /**
     * Receives row actions: 1 for a reply tap and 2 for a like tap, both with the card, and 3 for
     * a row attached beyond the highest position, with a null card.
     */
    public interface RepostActionListener {
        void onAction(FollowingCard card, int type);
    }
}
