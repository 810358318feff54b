package tv.danmaku.bili.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.player.DensityUtils2;

import com.bilibili.lib.account.model.OfficialVerify;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

import tv.danmaku.bili.R;

/**
 * A user's avatar with the official-verify mark (a person's or an organisation's) at its bottom
 * right corner, the mark's size chosen by the caller.
 */
public class VerifyAvatarFrameLayout extends FrameLayout {

    public enum VSize {
        SMALL(10), MED(14), LARGE(18);

        final int dp;

        VSize(int dp) {
            this.dp = dp;
        }
    }

    private final StaticImageView avatar;
    private final ImageView verify;

    public VerifyAvatarFrameLayout(Context context) {
        this(context, null);
    }

    public VerifyAvatarFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        avatar = new StaticImageView(context);
        addView(avatar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        verify = new ImageView(context);
        verify.setVisibility(View.GONE);
        addView(verify, new LayoutParams(0, 0, Gravity.BOTTOM | Gravity.END));
    }

    public void displayAvatar(@Nullable String url, @DrawableRes int placeholder, @DrawableRes int failure) {
        avatar.getHierarchy().setPlaceholderImage(placeholder);
        avatar.getHierarchy().setFailureImage(failure);
        ImageLoader.getInstance().displayImage(url, avatar);
    }

    public void loadAvatar(@Nullable String url) {
        ImageLoader.getInstance().displayImage(url, avatar);
    }

    public void setAvatarResource(@DrawableRes int res) {
        avatar.setImageResource(res);
    }

    /** Shows the mark of a verified person or organisation, hides it for anyone else. */
    public void setVerify(@Nullable OfficialVerify official, VSize size) {
        setVerifyWithWidth(official, DensityUtils2.dpToPx(getContext(), size.dp));
    }

    /** As setVerify, the mark's width and height given in pixels. */
    public void setVerifyWithWidth(@Nullable OfficialVerify official, int px) {
        int type = official == null ? -1 : official.type;
        if (type != 0 && type != 1) {
            setVerifyImgVisibility(View.GONE);
            return;
        }
        setVerifyImgWidth(px);
        setVerifyImg(type == 0 ? R.drawable.ic_authentication_personal_size_18
                : R.drawable.ic_authentication_organization_size_18);
    }

    /** Shows the given mark in the corner, at its current size. */
    public void setVerifyImg(@DrawableRes int res) {
        verify.setImageResource(res);
        setVerifyImgVisibility(View.VISIBLE);
    }

    public void setVerifyImgSize(VSize size) {
        setVerifyImgWidth(DensityUtils2.dpToPx(getContext(), size.dp));
    }

    private void setVerifyImgWidth(int px) {
        LayoutParams params = (LayoutParams) verify.getLayoutParams();
        params.width = px;
        params.height = px;
        verify.setLayoutParams(params);
    }

    public void setVerifyImgVisibility(int visibility) {
        verify.setVisibility(visibility);
    }
}
