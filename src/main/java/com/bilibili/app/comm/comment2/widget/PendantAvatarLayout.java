/*
 * Combines an avatar image, a pendant image and a verification badge, inflated from one layout
 * into this relative layout. Construction reads the view's declared height to size the avatar,
 * centres it, and tints all three images in night theme. Avatar and pendant URLs load through the
 * shared ImageLoader, with fallbacks on empty input. updateVerify picks a badge drawable and pixel
 * size from the chosen VerifySize, and the static forms take the view as their first argument and
 * forward to the instance methods.
 */
package com.bilibili.app.comm.comment2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.player.AppResources2;
import app.player.DisplayUtils;
import app.player.PreferenceResources;
import app.player.ThemeUtils;

import com.bilibili.lib.image.ImageLoader;

public class PendantAvatarLayout extends RelativeLayout {
    private ImageView avatarView;
    private ImageView pendantView;
    private ImageView verifyView;

    public PendantAvatarLayout(Context context) {
        this(context, null);
    }

    public PendantAvatarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public PendantAvatarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Reads only layout_height from the XML attributes, at index 0 of this one-entry array.
        int[] attrIds = new int[]{android.R.attr.layout_height};
        TypedArray array = context.obtainStyledAttributes(attrs, attrIds);

        // Falls back to 60dp when no height is given.
        int viewHeight = array.getDimensionPixelSize(0, DisplayUtils.dpToPx(context, 60f));
        array.recycle();

        // The avatar side is 60% of the height: a 100px view gives a 60px avatar, and truncation
        // toward zero means 101px also gives 60.
        int imageViewSize = (int) (viewHeight * 0.6f);

        // The view is attached to this layout, so the returned view is this layout and the lookups
        // find the inflated children.
        View view = LayoutInflater.from(context).inflate(AppResources2.LayoutIds.bili_app_layout_comment2_pendant_avatar, this, true);
        avatarView = (ImageView) view.findViewById(AppResources2.Id.avatar);
        pendantView = (ImageView) view.findViewById(AppResources2.Id.pendant);
        verifyView = (ImageView) view.findViewById(AppResources2.Id.verify);

        // Replaces the inflated avatar's layout params with a centred square of the computed size.
        LayoutParams params = new LayoutParams(imageViewSize, imageViewSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        avatarView.setLayoutParams(params);

        // The night tint is set only here, at construction. A theme change afterwards does not
        // update it.
        if (DisplayUtils.isNightTheme(context)) {
            avatarView.setColorFilter(ThemeUtils.getColorById(context, PreferenceResources.DayNightColors.auto_night_shade));
            pendantView.setColorFilter(ThemeUtils.getColorById(context, PreferenceResources.DayNightColors.auto_night_shade));
            verifyView.setColorFilter(ThemeUtils.getColorById(context, PreferenceResources.DayNightColors.auto_night_shade));
        }
    }

    public static void setAvatarUrl(PendantAvatarLayout pendantAvatarLayout, String url) {
        pendantAvatarLayout.loadAvatar(url);
    }

    public static void setPendantUrl(PendantAvatarLayout pendantAvatarLayout, String url) {
        pendantAvatarLayout.loadPendant(url);
    }

    public static void setVerify(PendantAvatarLayout pendantAvatarLayout, boolean isPersonal, boolean isOrganization, VerifySize verifySize) {
        pendantAvatarLayout.updateVerify(isPersonal, isOrganization, verifySize);
    }

    /**
     * An empty or null URL shows the default avatar drawable instead of leaving the previous
     * image.
     */
    public void loadAvatar(String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().loadImage(url, avatarView);
        } else {
            avatarView.setImageResource(AppResources2.DrawableResources.bili_default_avatar);
        }
    }

    /**
     * An empty or null URL clears the pendant image with resource 0.
     */
    public void loadPendant(String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().loadImage(url, pendantView);
        } else {
            pendantView.setImageResource(0);
        }
    }

    /**
     * Personal wins when both flags are set. With neither flag the badge is cleared and its size
     * is left as it was. Otherwise the size comes from the enum's dp value, so LARGE sets a 16dp
     * square.
     */
    public void updateVerify(boolean isPersonal, boolean isOrganization, VerifySize verifySize) {
        if (!isPersonal && !isOrganization) {
            setVerifyIcon(0);
            return;
        }

        int verifyViewSize = DisplayUtils.dpToPx(getContext(), verifySize.dp);
        verifyView.getLayoutParams().width = verifyViewSize;
        verifyView.getLayoutParams().height = verifyViewSize;

        if (isPersonal) {
            verifyView.setImageResource(getPersonalIcon(verifySize));
        } else {
            verifyView.setImageResource(getOrganizationIcon(verifySize));
        }
    }

    /**
     * Maps each size to its personal badge drawable. The default branch reuses the SMALL drawable.
     */
    private int getPersonalIcon(VerifySize verifySize) {
        int res;
        switch (verifySize) {
            case SMALL:
                res = AppResources2.DrawableResources.ic_authentication_personal_size_8;
                break;
            case MIDDLE:
                res = AppResources2.DrawableResources.ic_authentication_personal_size_10;
                break;
            case LARGE:
                res = AppResources2.DrawableResources.ic_authentication_personal_size_16;
                break;
            case SUPER:
                res = AppResources2.DrawableResources.ic_authentication_personal_size_22;
                break;
            default:
                res = AppResources2.DrawableResources.ic_authentication_personal_size_8;
                break;
        }
        return res;
    }

    /**
     * Same mapping as getPersonalIcon, using the organization drawables.
     */
    private int getOrganizationIcon(VerifySize verifySize) {
        int res;
        switch (verifySize) {
            case SMALL:
                res = AppResources2.DrawableResources.ic_authentication_organization_size_8;
                break;
            case MIDDLE:
                res = AppResources2.DrawableResources.ic_authentication_organization_size_10;
                break;
            case LARGE:
                res = AppResources2.DrawableResources.ic_authentication_organization_size_16;
                break;
            case SUPER:
                res = AppResources2.DrawableResources.ic_authentication_organization_size_22;
                break;
            default:
                res = AppResources2.DrawableResources.ic_authentication_organization_size_8;
                break;
        }
        return res;
    }

    /**
     * Resource 0 clears the badge.
     */
    public void setVerifyIcon(@DrawableRes int res) {
        verifyView.setImageResource(res);
    }

    /**
     * Badge sizes in dp, converted to pixels in updateVerify.
     */
    public enum VerifySize {
        SMALL(10),
        MIDDLE(12),
        LARGE(16),
        SUPER(22);
        public int dp;

        VerifySize(int dp) {
            this.dp = dp;
        }
    }
}
