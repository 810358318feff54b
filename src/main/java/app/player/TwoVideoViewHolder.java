/*
 * Binds a home-page row of up to two videos, each with cover, title, play count, a second count
 * shown in the danmu views, and duration. The data arrives as a TypedWrapper around a video list.
 * bindItem fills the visible slots, hides the rest, and after layout installs a touch delegate
 * that splits the item into two equal halves matched to the covers. A cover tap opens the video by
 * its aid and reports a statistic.
 */
package app.player;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.NumberFormatter;
import com.bilibili.music.app.base.utils.TimeFormatUtils;
import com.bilibili.music.app.domain.song.VideoBean;
import com.bilibili.music.app.ui.view.MultiRectTouchDelegate;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TwoVideoViewHolder extends ItemViewHolder2<TypedWrapper<List<VideoBean>>> {

    public static final int layoutRes = R.layout.music_item_home_2_video;
    private final ImageView[] covers;
    private final TextView[] titles;
    private final TextView[] playCounts;
    private final TextView[] danmuCounts;
    private final TextView[] durations;

    public TwoVideoViewHolder(View itemView) {
        super(itemView);

        // Each cover is cast to SimpleDraweeView, so the layout must declare that type for both
        // ids.
        covers = new ImageView[]{
                (SimpleDraweeView) itemView.findViewById(R.id.cover1),
                (SimpleDraweeView) itemView.findViewById(R.id.cover2)
        };

        playCounts = new TextView[]{
                (TextView) itemView.findViewById(R.id.play_count1),
                (TextView) itemView.findViewById(R.id.play_count2)
        };

        danmuCounts = new TextView[]{
                (TextView) itemView.findViewById(R.id.danmu_count1),
                (TextView) itemView.findViewById(R.id.danmu_count2)
        };

        titles = new TextView[]{
                (TextView) itemView.findViewById(R.id.title1),
                (TextView) itemView.findViewById(R.id.title2)
        };

        durations = new TextView[]{
                (TextView) itemView.findViewById(R.id.duration1),
                (TextView) itemView.findViewById(R.id.duration2)
        };
    }

    @Override
    public void bindItem(TypedWrapper<List<VideoBean>> data) {
        int i;
        // The list may hold at most two videos, matching the two slots of every array.
        for (i = 0; i < data.value.size(); i++) {
            VideoBean video = data.value.get(i);
            ImageLoader.INSTANCE.load
                    (ImageUrlUtils.toMiddleImageUrl(itemView.getContext(), video.cover), covers[i]);
            titles[i].setText(video.title);

            playCounts[i].setText(NumberFormatter.formatCount(video.playCount));
            // The danmu count views show commentCount, formatted the same way as the play count.
            danmuCounts[i].setText(NumberFormatter.formatCount(video.commentCount));
            // duration is multiplied by 1000 before formatting; for example, 215 is passed to
            // formatDuration as 215000.
            durations[i].setText(TimeFormatUtils.formatDuration(video.duration * 1000));
            covers[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The video opens from the tapped view's own context, so no router reference
                    // is needed; the statistic is reported after the open call.
                    MusicRouter.openVideo(v.getContext(),video.aid + "");
                    DataStatistics.getInstance().reportEvent("home_click_video_item");
                }
            });

            covers[i].setVisibility(View.VISIBLE);
            titles[i].setVisibility(View.VISIBLE);
            danmuCounts[i].setVisibility(View.VISIBLE);
            playCounts[i].setVisibility(View.VISIBLE);
            durations[i].setVisibility(View.VISIBLE);
            covers[i].setEnabled(true);
        }

        for (; i < 2; i++) {
            covers[i].setVisibility(View.INVISIBLE);
            titles[i].setVisibility(View.INVISIBLE);
            danmuCounts[i].setVisibility(View.INVISIBLE);
            playCounts[i].setVisibility(View.INVISIBLE);
            durations[i].setVisibility(View.INVISIBLE);
            // Disabled so an empty slot ignores taps; bound slots are enabled again in the loop
            // above.
            covers[i].setEnabled(false);
        }

        // Posted so sizes are measured. A 1000 px wide item splits at 500 into 0-500 and 500-1000,
        // listed in the order of covers.
        itemView.post(new Runnable() {
            @Override
            public void run() {
                List<Rect> rects = new ArrayList<>();
                rects.add(new Rect(0, 0, itemView.getWidth() / 2, itemView.getHeight()));
                rects.add(new Rect(itemView.getWidth() / 2, 0, itemView.getWidth(), itemView.getHeight()));
                itemView.setTouchDelegate(new MultiRectTouchDelegate(rects, Arrays.asList(covers)));
            }
        });
    }
}
