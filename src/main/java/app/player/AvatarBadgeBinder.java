package app.player;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;

import com.bilibili.bplus.followingcard.api.entity.UserProfile;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.facebook.drawee.view.GenericDraweeView;

/**
 * The badges of a card's user: on the avatar the verification mark (type 0 personal, 1
 * organisation) or, for an effective big member whose vip label is not shown, the big-member
 * mark, in its bottom right corner; on the name the big member's style for a year big member.
 */
public final class AvatarBadgeBinder {

    private AvatarBadgeBinder() {
    }

    public static void bind(GenericDraweeView avatar, int verifyType, @Nullable UserProfile.VipBean vip, boolean showVipLabel) {
        bind(avatar, verifyType, vip, false, showVipLabel);
    }

    /**
     * pendant: the avatar is drawn inside a pendant frame, the view bound here, which is larger:
     * the mark is the larger size.
     */
    public static void bind(GenericDraweeView avatar, int verifyType, @Nullable UserProfile.VipBean vip,
                            boolean pendant, boolean showVipLabel) {
        int mark;
        switch (verifyType) {
            case 0:
                mark = pendant ? R.drawable.ic_authentication_personal_size_22 : R.drawable.ic_authentication_personal_size_16;
                break;
            case 1:
                mark = pendant ? R.drawable.ic_authentication_organization_size_22 : R.drawable.ic_authentication_organization_size_16;
                break;
            default:
                mark = vip != null && vip.isEffectiveVip() && !showVipLabel ? R.drawable.ic_certification_big_member : 0;
                break;
        }
        avatar.getHierarchy().setOverlayImage(mark == 0 ? null : cornerMark(avatar.getContext(), mark, pendant ? 22 : 16));
    }

    public static void bind(TintTextView name, int verifyType, @Nullable UserProfile.VipBean vip) {
        if (vip != null && vip.isEffectiveYearVip()) {
            name.setTypeface(Typeface.DEFAULT_BOLD);
            name.setTextColorById(R.color.pink);
        } else {
            name.setTypeface(Typeface.DEFAULT);
            name.setTextColorById(R.color.theme_color_text_primary);
        }
    }

    private static Drawable cornerMark(Context context, int mark, int sizeDp) {
        int size = (int) (sizeDp * context.getResources().getDisplayMetrics().density);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{ContextCompat.getDrawable(context, mark)});
        layers.setLayerGravity(0, Gravity.BOTTOM | Gravity.END);
        layers.setLayerSize(0, size, size);
        return layers;
    }
}
