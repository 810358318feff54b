/*
 * Binds a ClipInfo to an inherited card layout: the default cover image, the description, the
 * first tag, watched and danmaku counts formatted with formatWCount2, and the duration. A tap logs
 * an event and opens the clip by its id through RouteLauncher.
 */
package app.player;

import mireren.MireRenView;
import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.bplus.im.entity.ClipInfo;
import com.bilibili.bplus.im.entity.ICardInfo;
import com.bilibili.bplus.im.router.RouteLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * Card for a ClipInfo. bindData casts, so any other ICardInfo type throws ClassCastException.
 */
public class ClipCard extends MireRenView<ICardInfo> {
    @Override
    protected void bindData(ICardInfo info) {
        bindClip((ClipInfo) info);
    }

    public ClipCard(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return ImageResources.LayoutRes2.lay_card_clipvideo;
    }

    @Override
    public void onItemClick() {
        InfoEyesLogger.reportShow("im_card_click_vc");
        if (cardInfo != null) {
            RouteLauncher.openClip(getContext(), ((ClipInfo) cardInfo).id);
        }
    }

    public void bindClip(ClipInfo cli) {
        if (cover == null || cli == null) return;
        List<String> covers = new ArrayList<>();
        // cli.cover must be non-null, and only its default image is shown.
        covers.add(cli.cover.mDefault);
        cover.setImages(covers);
        introduce.setText(cli.description);
        // Without tags, the tag view is left as it was.
        if (cli.mTagLists != null && cli.mTagLists.size() > 0) {
            tag.setText(cli.mTagLists.get(0));
        }
        viewCount.setText(NumberFormatter.formatWCount2(cli.mWatchedNum));
        commentCount.setText(NumberFormatter.formatWCount2(cli.mDamakuNum));
        // video_time is in seconds and becomes milliseconds in long arithmetic; for example, 15
        // becomes 15000.
        videoTime.setText(TimeFormat.formatMillis(cli.video_time * 1000L));
    }
}
