/*
 * Binds each row of a user list: name, sign, avatar with optional pendant, verification and vip
 * badges, level icon and a follow button. bindItem prefers the detailed profile in item.info and
 * otherwise falls back to the item's own name and face. The follow button's callbacks write
 * item.isFollow on the item itself and redraw the row, so the next bind shows the new state. The
 * weak activity reference lets those callbacks tell when the host is gone.
 */
package app.player;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import app.player.AppResources8.DrawableRes;
import app.player.AppResources8.LayoutRes2;
import app.player.AppResources8.StringRes2;
import app.player.AppResources8.ViewIds;

import com.bilibili.bplus.followingcard.api.entity.UserProfile;
import com.bilibili.bplus.followingcard.api.entity.cardBean.FavourItem;
import com.bilibili.bplus.followingcard.widget.recyclerView.BaseCardAdapter2;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.relation.widget.FollowButton;
import com.facebook.drawee.view.GenericDraweeView;

import java.lang.ref.WeakReference;
import java.util.List;

import tv.danmaku.bili.widget.AutoNightImageLayout;

public class FavourAdapter extends BaseCardAdapter2<FavourItem> {
    /**
     * Indexed by user level, so only levels 0 to 6 show an icon; any other level hides the level
     * view.
     */
    private int[] levelIcons = {DrawableRes.ic_user_level_0, DrawableRes.ic_user_level_1,
            DrawableRes.ic_user_level_2, DrawableRes.ic_user_level_3
            , DrawableRes.ic_user_level_4, DrawableRes.ic_user_level_5
            , DrawableRes.ic_user_level_6};
    /**
     * Held weakly so a pending follow callback does not keep a finished activity alive.
     */
    private WeakReference<Activity> activityRef;

    FavourAdapter(Activity cont, List<FavourItem> list) {
        super(cont, list);
        activityRef = new WeakReference<>(cont);
    }

    /**
     * Returns null once the activity has been collected.
     */
    @Nullable
    protected Activity getActivity() {
        return activityRef==null?null:activityRef.get();
    }

    @Override
    public int getLayoutId() {
        return LayoutRes2.item_detail_favour;
    }

    @Override
    protected void bindItem(final CardViewHolder holder, final int position, final FavourItem item) {
        // Defaults cover items without profile info: verification -1, an empty vip bean, and level
        // -1, which hides the level icon.
        String userName = "";
        String icon = "";
        int verifyType = -1;
        String sign = "";
        UserProfile.VipBean vip = new UserProfile.VipBean();
        int level = -1;
        if (item.info != null){
            userName = item.info.userName;
            icon = item.info.face;
            if (item.info.verify != null){
                verifyType = item.info.verify.type;
            }
            sign = item.info.mSign;
            if (item.info.mVip != null){
                vip.vipStatus = item.info.mVip.vipStatus;
                vip.vipType = item.info.mVip.vipType;
                vip.label = item.info.mVip.label;
            }
            if (item.info.mLevelInfo != null){
                level = item.info.mLevelInfo.currentLevel;
            }
        } else {
            userName = item.mUname;
            icon = item.faceURl;
        }

        holder.setText(ViewIds.name, userName);
        // An empty sign is replaced by the default sign text.
        holder.setText(AppResources8.ViewIds.sign, TextUtils.isEmpty(sign)?context.getString(StringRes2.following_favour_sign_default):sign);

        final FollowButton followButton = (FollowButton) holder.findView(ViewIds.follow);
        holder.setOnClick(ViewIds.content, v -> CardRouter.openAuthorSpace(context, item.mUid));

        // The button is offered only for users not yet followed who are not the signed-in account.
        boolean canDisplayView = !item.isFollow && BiliAccount.getInstance(context).getMid() != item.mUid;
        if (canDisplayView) {
            // visble counts binds where following was possible. Once that count is positive, the
            // button stays visible after a follow and shows the followed state instead of
            // vanishing.
            item.visble++;
        }
        followButton.setVisibility(canDisplayView || item.visble > 0 ? View.VISIBLE : View.INVISIBLE);
        followButton.updateState(item.isFollow);
        // The callbacks write item.isFollow directly. isFollowToastSuppressed, onUnfollowStart and
        // handleUnfollowError set it true; the other three setters set it false. Only
        // isFollowToastSuppressed, handleFollowError and isUnfollowToastSuppressed also redraw the
        // row.
        followButton.follow(item.mUid, item.isFollow, 145, new FollowHelper.RelationActionAdapter(){
            @Override
            public boolean isActionEnabled() {
                boolean login = AccountLoginHelper.isLoggedIn(context);
                // Without a login the action is refused and login is started, which needs the
                // adapter's context to be an Activity.
                if (!login) {
                    AccountLoginHelper.startLoginFromActivity((Activity)context, 101);
                }
                return login;
            }

            @Override
            public boolean isFollowToastSuppressed() {
                super.isFollowToastSuppressed();
                item.isFollow = true;
                refreshItem(position);
                return true;
            }

            @Override
            public boolean handleFollowError(Throwable e) {
                super.handleFollowError(e);
                item.isFollow = false;
                refreshItem(position);
                return false;
            }

            @Override
            public boolean isUnfollowToastSuppressed() {
                super.isUnfollowToastSuppressed();
                item.isFollow = false;
                refreshItem(position);
                return true;
            }

            @Override
            public boolean handleUnfollowError(Throwable e) {
                super.handleUnfollowError(e);
                item.isFollow = true;
                return false;
            }

            @Override
            public boolean isHostGone() {
                // Reports the host as gone when the activity has been collected or is finishing.
                return getActivity() == null || getActivity().isFinishing();
            }

            @Override
            public void onUnfollowStart() {
                super.onUnfollowStart();
                item.isFollow = true;
            }

            @Override
            public void onFollowStart() {
                super.onFollowStart();
                item.isFollow = false;
            }
        }
        );

        AvatarBadgeBinder.bind((TintTextView) holder.findView(ViewIds.name), verifyType, vip);

        // With a pendant image, the avatar is drawn inside the pendant frame and the plain avatar
        // is hidden; otherwise the reverse. The badge is bound to whichever image is shown.
        if (item.info != null && item.info.mPendant != null && !TextUtils.isEmpty(item.info.mPendant.mImage)){
            holder.setVisibility2(ViewIds.pendant_FrameLayout, View.VISIBLE);
            holder.setVisibility2(ViewIds.card_user_avatar, View.GONE);
            holder.setAllDayImage(ViewIds.card_user_avatar_with_pendant, icon, DrawableRes.ic_noface);
            holder.setAllDayImage(AppResources8.ViewIds.pendant, item.info.mPendant.mImage, -1);
            AvatarBadgeBinder.bind((GenericDraweeView)holder.findView(AppResources8.ViewIds.pendant), verifyType, vip, true, showVipLabel);
        } else {
            holder.setVisibility2(ViewIds.pendant_FrameLayout, View.GONE);
            holder.setVisibility2(ViewIds.card_user_avatar, View.VISIBLE);
            holder.setAllDayImage(ViewIds.card_user_avatar, icon, DrawableRes.ic_noface);
            AvatarBadgeBinder.bind((GenericDraweeView)holder.findView(AppResources8.ViewIds.card_user_avatar), verifyType, vip, false, showVipLabel);
        }

        AutoNightImageLayout vipLabel = (AutoNightImageLayout) holder.findView(ViewIds.following_vip_label);
        // The vip label loads only when labels are enabled and the vip bean has a label path; the
        // bean stays empty when the profile has no vip data.
        if (showVipLabel && vip.hasLabelPath()) {
            ImageLoader.getInstance().loadImage(vip.label.path, vipLabel.getImageView());
            vipLabel.setVisibility(View.VISIBLE);
        } else {
            vipLabel.setVisibility(View.GONE);
        }

        if (level >= 0 && level < levelIcons.length) {
            holder.setVisibility2(ViewIds.level, View.VISIBLE);
            holder.setImageResource(ViewIds.level, levelIcons[level]);
        } else {
            holder.setVisibility2(ViewIds.level, View.GONE);
        }
    }
}
