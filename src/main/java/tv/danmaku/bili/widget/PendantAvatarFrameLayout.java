package tv.danmaku.bili.widget;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.facebook.drawee.generic.RoundingParams;

/**
 * A round avatar that can wear a pendant (a frame image around it, pendant mode 2) or a plain
 * border (mode 1), with a badge at its bottom right corner; what it shows is set at once through
 * the params a Builder makes.
 */
public class PendantAvatarFrameLayout extends FrameLayout {

    private static final float PENDANT_AVATAR_SCALE = 0.68f;

    private final StaticImageView avatar;
    private final StaticImageView pendant;
    private final ImageView badge;

    public PendantAvatarFrameLayout(Context context) {
        this(context, null);
    }

    public PendantAvatarFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        avatar = new StaticImageView(context);
        addView(avatar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        pendant = new StaticImageView(context);
        pendant.setVisibility(View.GONE);
        addView(pendant, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        badge = new ImageView(context);
        badge.setVisibility(View.GONE);
        int badgeSize = dp(18);
        addView(badge, new LayoutParams(badgeSize, badgeSize, Gravity.BOTTOM | Gravity.END));
    }

    public void setParams(AvatarParams params) {
        RoundingParams rounding = RoundingParams.asCircle();
        if (params.borderVisible && params.pendantMode != 2) {
            rounding.setBorder(params.borderColor, dp(params.borderWidth));
        }
        avatar.getHierarchy().setRoundingParams(rounding);
        if (params.placeholderRes != 0) {
            avatar.getHierarchy().setPlaceholderImage(params.placeholderRes);
        }
        if (params.avatarUrl != null) {
            ImageLoader.getInstance().displayImage(params.avatarUrl, avatar);
        } else if (params.avatarRes != 0) {
            avatar.setImageResource(params.avatarRes);
        } else {
            avatar.setController(null);
            avatar.getHierarchy().reset();
        }

        boolean withPendant = params.pendantMode == 2 && params.pendantUrl != null;
        float scale = withPendant ? PENDANT_AVATAR_SCALE : 1f;
        avatar.setScaleX(scale);
        avatar.setScaleY(scale);
        pendant.setVisibility(withPendant ? View.VISIBLE : View.GONE);
        if (withPendant) {
            ImageLoader.getInstance().displayImage(params.pendantUrl, pendant);
        }

        boolean withBadge = params.badgeVisible && params.badgeRes != 0;
        badge.setVisibility(withBadge ? View.VISIBLE : View.GONE);
        if (withBadge) {
            badge.setImageResource(params.badgeRes);
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** What the avatar shows; made by a Builder. */
    public static final class AvatarParams {
        @Nullable
        String avatarUrl;
        @DrawableRes
        int avatarRes;
        @DrawableRes
        int placeholderRes;
        int pendantMode = 1;
        @Nullable
        String pendantUrl;
        @DrawableRes
        int badgeRes;
        boolean badgeVisible = true;
        float borderWidth;
        @ColorInt
        int borderColor;
        boolean borderVisible;
    }

    public static final class Builder {
        private final AvatarParams params = new AvatarParams();

        public Builder setAvatarUrl(@Nullable String url) {
            params.avatarUrl = url;
            return this;
        }

        public Builder setAvatarRes(@DrawableRes int res) {
            params.avatarRes = res;
            return this;
        }

        public Builder setPlaceholderRes(@DrawableRes int res) {
            params.placeholderRes = res;
            return this;
        }

        /** 1: the avatar alone, with a border when one is asked for; 2: the avatar in its pendant. */
        public Builder setPendantMode(int mode) {
            params.pendantMode = mode;
            return this;
        }

        public Builder setPendantUrl(@Nullable String url) {
            params.pendantUrl = url;
            return this;
        }

        public Builder setBadgeRes(@DrawableRes int res) {
            params.badgeRes = res;
            return this;
        }

        public Builder setBadgeVisible(boolean visible) {
            params.badgeVisible = visible;
            return this;
        }

        /** The border's width in dp. */
        public Builder setBorderWidth(float width) {
            params.borderWidth = width;
            return this;
        }

        public Builder setBorderColor(@ColorInt int color) {
            params.borderColor = color;
            return this;
        }

        public Builder setBorderVisible(boolean visible) {
            params.borderVisible = visible;
            return this;
        }

        public AvatarParams build() {
            return params;
        }
    }
}
