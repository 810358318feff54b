/*
 * Shows a video as a landscape card with its title, play count, danmaku count and cover. The two
 * bind methods take a BangumiUgcVideo or a BangumiVideo and fill the same views. Both store the
 * position and the item under the same tag ids, so the click handler tells them apart by the tag's
 * type.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.bangumi.data.page.oldmovie.BangumiUgcVideo;
import com.bilibili.bangumi.data.page.oldmovie.BangumiVideo;

import tv.danmaku.bili.widget.RoundCardFrameLayout;

public class VideoViewHolder extends CallbackViewHolder {

    RoundCardFrameLayout cardLayout;
    ImageView cover;
    TextView title;
    TextView plays, comments;

    /**
     * hasRoundCorner adds the white border drawable to the card. The ViewGroup constructor always
     * passes false.
     */
    public VideoViewHolder(View itemView, ItemAdapter2 callback, boolean hasRoundCorner) {
        super(itemView, callback);
        cardLayout = (RoundCardFrameLayout) BangumiHelper.findView(itemView, ResourceIds2.Id.round_card_layout);
        cover = (ImageView) BangumiHelper.findView(itemView, ResourceIds2.Id.cover);
        title = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.title);
        plays = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.playsTV);
        comments = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.commentsTV);
        if (hasRoundCorner) {
            cardLayout.setRoundDrawableRes(ResourceIds2.Drawable2.ic_card_border_white);
        }
    }

    public VideoViewHolder(ViewGroup parent, ItemAdapter2 callback) {
        this(LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds2.LayoutIds.bangumi_item_common_video, parent, false), callback, false);
    }

    /**
     * ugcVideo is read without a null check, so it must be non-null.
     */
    public void bind(int position, BangumiUgcVideo ugcVideo) {
        title.setText(ugcVideo.title);
        plays.setText(CountFormatter2.formatCount(ugcVideo.play));
        // The comments view shows the danmaku count, formatted the same way as the play count.
        comments.setText(CountFormatter2.formatCount(ugcVideo.danmaku));
        BangumiHelper.loadLandscapeCover(itemView.getContext(), cover, ugcVideo.cover);

        // The tag_video value replaces any earlier one, so a holder rebound from one item type to
        // the other keeps only the latest item.
        itemView.setTag(ResourceIds2.Id.tag_position, position);
        itemView.setTag(ResourceIds2.Id.tag_video, ugcVideo);
    }

    /**
     * Same steps as the other bind, reading the same fields from a BangumiVideo; video must also
     * be non-null.
     */
    public void bind(int position, BangumiVideo video) {
        title.setText(video.title);
        plays.setText(CountFormatter2.formatCount(video.play));
        comments.setText(CountFormatter2.formatCount(video.danmaku));
        BangumiHelper.loadLandscapeCover(itemView.getContext(), cover, video.cover);

        itemView.setTag(ResourceIds2.Id.tag_position, position);
        itemView.setTag(ResourceIds2.Id.tag_video, video);
    }
}
