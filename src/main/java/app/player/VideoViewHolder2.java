/*
 * Binds one video to a grid item, showing its cover, title and play and danmaku counts, then
 * stores the video in the item's tag for the fragment's click handler. The caller picks the layout
 * through create, and the layout needs the four view ids looked up in the constructor.
 */
package app.player;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.biligame.api.bean.gamedetail.BiligameVideoInfo;
import com.bilibili.lib.image.drawee.StaticImageView;

public class VideoViewHolder2 extends CallbackViewHolder implements Bindable {

    private StaticImageView cover;
    private TextView title;
    private TextView watchCount;
    private TextView danmakuCount;

    @Override
    public void bind(Object data) {
        // Casts without checking, so the adapter must pass a BiligameVideoInfo; a null value
        // reaches bindVideo and is ignored.
        bindVideo((BiligameVideoInfo) data);
    }

    public static VideoViewHolder2 create(@NonNull LayoutInflater inflater, @LayoutRes int layoutRes, ViewGroup parent, @NonNull ItemAdapter2 callback) {
        return new VideoViewHolder2(inflater.inflate(layoutRes, parent, false), callback);
    }

    public VideoViewHolder2(View itemView, ItemAdapter2 callback) {
        super(itemView, callback);
        cover = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.iv_cover);
        title = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_title);
        watchCount = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_watch);
        danmakuCount = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_danmaku);
    }

    public void bindVideo(BiligameVideoInfo videoInfo) {
        if (videoInfo != null) {
            // A null video changes nothing, so a recycled holder keeps its previous content and
            // tag.
            GameImageLoader.loadImage(videoInfo.pic, cover);
            title.setText(videoInfo.title);
            watchCount.setText(GameStatusUtils.formatCountWan(videoInfo.play));
            // Each count is hidden with GONE when it is zero or below, freeing its space, unlike
            // the live room holder, which keeps the space.
            watchCount.setVisibility(videoInfo.play > 0 ? View.VISIBLE : View.GONE);
            danmakuCount.setText(GameStatusUtils.formatCountWan(videoInfo.videoReview));
            danmakuCount.setVisibility(videoInfo.videoReview > 0 ? View.VISIBLE : View.GONE);
            // The tag is set last and read back by the click handler, which casts it to
            // BiligameVideoInfo.
            itemView.setTag(videoInfo);
        }
    }

}
