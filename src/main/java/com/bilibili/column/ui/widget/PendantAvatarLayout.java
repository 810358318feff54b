/*
 * An avatar with an overlaid pendant image and a verification badge, inflated from a layout. The
 * avatar is centred and sized to the layout height divided by 1.7, both at construction and
 * whenever new layout params are set. loadAvatars fills the two images from URLs or fallbacks.
 * setVerify sizes the badge from a VerifySize and picks a personal or organization icon from the
 * verify type.
 */
package com.bilibili.column.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.player.ColumnImageLoader;
import app.player.ColumnRes.DrawableRes2;
import app.player.ColumnRes.IdRes2;
import app.player.ColumnRes.LayoutRes2;

import com.bilibili.column.api.response.Column;
import com.bilibili.column.helper.ColumnUtils;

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

    public PendantAvatarLayout(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }


    private void initAttributes(Context context, AttributeSet attrs) {
        // layout_height is read from the XML attributes and defaults to 40 dp; a height of 68 px
        // gives a 40 px avatar (68 / 1.7, truncated).
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_height});
        int height = ta.getDimensionPixelSize(0, ColumnUtils.dpToPx(context, 40));
        ta.recycle();
        int size = (int) (height / 1.7);

        // attachToRoot is true, so the returned view is this layout and the lookups search its
        // newly added children.
        View view = LayoutInflater.from(context).inflate(LayoutRes2.bili_column_layout_pendant_avatar, this, true);
        this.avatarView = (ImageView) view.findViewById(IdRes2.avatar);
        this.pendantView = (ImageView) view.findViewById(IdRes2.pendant);
        this.verifyView = (ImageView) view.findViewById(IdRes2.verify);

        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        avatarView.setLayoutParams(lp);

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        LayoutParams lp = (LayoutParams) avatarView.getLayoutParams();
        // Keeps the avatar in step with the new size; params of 85 x 85 px give a 50 x 50 px
        // avatar.
        lp.width = (int) (params.width / 1.7);
        lp.height = (int) (params.height / 1.7);
        avatarView.setLayoutParams(lp);
    }

    public void loadAvatars(String avatarUrl, String pendantUrl) {
        // A null or empty avatar URL falls back to the default avatar; an empty pendant URL clears
        // the pendant with resource 0.
        if (!TextUtils.isEmpty(avatarUrl)) {
            ColumnImageLoader.INSTANCE.loadImage(avatarUrl, avatarView);
        } else {
            avatarView.setImageResource(DrawableRes2.bili_default_avatar);
        }

        if (!TextUtils.isEmpty(pendantUrl)) {
            ColumnImageLoader.INSTANCE.loadImage(pendantUrl, pendantView);
        } else {
            pendantView.setImageResource(0);
        }
    }


    /**
     * Badge sizes in dp; each size also selects its own icon in the icon lookups.
     */
    public enum VerifySize {

        SMALL(10),MIDDLE(12), LARGE(16), SUPER(22);

        public int dp;

        VerifySize(int dp) {
            this.dp = dp;
        }
    }

    public void setVerify(Column.OfficialVerify verify, VerifySize size) {
        // A null verify clears the badge without resizing it; otherwise the badge is resized
        // first, even for types that then clear the icon.
        if (verify == null) {
            setVerifyIcon(0);
        } else {
            int width = ColumnUtils.dpToPx(getContext(), size.dp);
            verifyView.getLayoutParams().width = width;
            verifyView.getLayoutParams().height = width;

            // Type 0 gets the personal icon and 1 the organization icon; -1 and any other value
            // clear the badge.
            switch (verify.type) {
                case -1:
                    setVerifyIcon(0);
                    break;
                case 0:
                    verifyView.setImageResource(getPersonalIcon(size));
                    break;
                case 1:
                    verifyView.setImageResource(getOrganizationIcon(size));
                    break;
                default:
                    setVerifyIcon(0);
                    break;
            }
        }
    }

    public void setVerifyIcon(@DrawableRes int resId) {
        verifyView.setImageResource(resId);
    }

    /**
     * All four sizes have their own case, so the default branch is not reached with the current
     * enum values.
     */
    private int getOrganizationIcon(VerifySize size) {
        int resId;
        switch (size) {
            case SMALL:
                resId = DrawableRes2.ic_authentication_organization_size_8;
                break;
            case MIDDLE:
                resId = DrawableRes2.ic_authentication_organization_size_10;
                break;
            case LARGE:
                resId = DrawableRes2.ic_authentication_organization_size_16;
                break;
            case SUPER:
                resId = DrawableRes2.ic_authentication_organization_size_22;
                break;
            default:
                resId = DrawableRes2.ic_company_v_12;
                break;
        }
        return resId;
    }

    /**
     * The same size-to-icon mapping as getOrganizationIcon, for personal icons.
     */
    private int getPersonalIcon(VerifySize size) {
        int resId;
        switch (size) {
            case SMALL:
                resId = DrawableRes2.ic_authentication_personal_size_8;
                break;
            case MIDDLE:
                resId = DrawableRes2.ic_authentication_personal_size_10;
                break;
            case LARGE:
                resId = DrawableRes2.ic_authentication_personal_size_16;
                break;
            case SUPER:
                resId = DrawableRes2.ic_authentication_personal_size_22;
                break;
            default:
                resId = DrawableRes2.ic_person_v_12;
                break;
        }
        return resId;
    }

}
