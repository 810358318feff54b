/*
 * Binds a PhotoInfo to an inherited card layout: the cover images, a text taken from the title,
 * else the description, else a default string resource, then the tags and formatted counts. A tap
 * logs an event and opens the painting detail by id through UriRouter.
 */
package app.player;

import mireren.MireRenView;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.bplus.im.entity.ICardInfo;
import com.bilibili.bplus.im.entity.PhotoInfo;
import com.bilibili.bplus.privateletter.utils.UriRouter;

/**
 * Card for a PhotoInfo. bindData casts, so any other ICardInfo type throws ClassCastException.
 */
public class PhotoCard extends MireRenView<ICardInfo> {
    @Override
    protected void bindData(ICardInfo info) {
        bindPhoto((PhotoInfo) info);
    }

    public PhotoCard(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return ImageResources.LayoutRes2.lay_card_photo;
    }

    @Override
    public void onItemClick() {
        InfoEyesLogger.reportShow("im_card_click_ywh");
        if (cardInfo != null) {
            UriRouter.openPaintingDetail(getContext(), ((PhotoInfo) cardInfo).id);
        }
    }

    public void bindPhoto(PhotoInfo photo) {
        if (cover == null || photo == null) return;
        cover.setImages(photo.getCoverImgs());
        // For example, an empty title with desc "sunset" shows "sunset"; when both are empty, the
        // default title resource is shown.
        if (!TextUtils.isEmpty(photo.title)) {
            introduce.setText(photo.title);
        } else if (!TextUtils.isEmpty(photo.desc)) {
            introduce.setText(photo.desc + "");
        } else {
            introduce.setText(ImageResources.StringRes.title_photo_default);
        }
        // Shows the tags object's string form, or "null" when tags is null.
        tag.setText("" + photo.tags);
        viewCount.setText("" + NumberFormatter.formatWCount(photo.playNum));
        commentCount.setText(NumberFormatter.formatWCount(photo.commentNum));
    }
}
