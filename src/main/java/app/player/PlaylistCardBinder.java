/*
 * Fills the body of a playlist card with the cover image, the trimmed title, a media count line
 * and a fixed contribution label. The cover starts at a 1.6 aspect ratio. Once the final image is
 * set, the ratio becomes 1 when cover_type equals 12 and stays 1.6 otherwise. bindFooter adds
 * nothing beyond the superclass.
 */
package app.player;

import com.facebook.imagepipeline.image.ImageInfo;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PlaylistCard;
import com.bilibili.bplus.followingcard.helper.FollowingTextUtils;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Describe:
 * 播单
 */
public class PlaylistCardBinder extends FollowingCardBinder2<PlaylistCard> {

    public PlaylistCardBinder(FollowingCardFragment host, int type) {
        super(host, type);
    }

    @Override
    public int getLayoutId() {
        // The parent class inflates this layout id for the card body.
        return FollowingCardR.FollowingLayout.layout_following_card_playlist;
    }

    @Override
    public void bindData(CardViewHolder viewHolder, FollowingCard listCard,
                            PlaylistCard card) {
        // If the layout has no playlist_cover view, findView gives null and the whole image setup
        // is skipped.
        SimpleDraweeView view = (SimpleDraweeView) viewHolder.findView(FollowingCardR.FollowingId.playlist_cover);
        if (view != null) {
            // The 1.6 (16:10) ratio is set before loading so the view has a size while the image
            // is still pending.
            view.setAspectRatio(1.6f);
            view.setController(ImageRequestBuilder2.newDraweeControllerBuilder()
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {

                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                            if (imageInfo != null) {
                                // This runs only when a final image arrives with info. Failures
                                // and intermediate images leave the ratio at 1.6; for example,
                                // cover_type 12 gives 1 here and any other value gives 1.6.
                                view.setAspectRatio(card.cover_type == 12 ? 1 : 1.6f);
                            }
                        }

                        @Override
                        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {

                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {

                        }
                    })
                    .setUri(Uri.parse(card.cover))
                    .build()
            );
        }

        // nonNullString is applied before trim so a missing title cannot break the call.
        // media_count is substituted into the list-count format string.
        viewHolder.setText(FollowingCardR.FollowingId.playlist_info, FollowingTextUtils.nonNullString(card.title).trim())
                .setText(FollowingCardR.FollowingId.playlist_count,
                        context.getString(FollowingCardR.string.following_player_list_count, card.media_count));

        // This label is a fixed string resource and does not depend on the card data.
        viewHolder.setText(FollowingCardR.FollowingId.following_tv_contribute, context.getString(FollowingCardR.string.following_user_player_list));


    }

    @Override
    public void bindFooter(CardViewHolder viewHolder, FollowingCard<PlaylistCard> listFollowingCard,
                           List<Object> payloads, String shareUrl, String replyUrl, String shareContent) {
        super.bindFooter(viewHolder, listFollowingCard, payloads, shareUrl, replyUrl, shareContent);
    }
}
