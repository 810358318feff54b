/*
 * Binds a home-page row of up to three songs, each with cover, title and play count, where tapping
 * a cover starts playback. SongItem holds a copied song list, a type, a source key for statistics,
 * and a weak reference to the home view, which is cast to PageRouter for playback. bindItem fills
 * the visible slots, hides the rest, and after layout installs a touch delegate that splits the
 * item into three equal columns matched to the covers.
 */
package app.player;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.MediaSourceUtils;
import com.bilibili.music.app.base.utils.NumberFormatter;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.music.app.ui.home.MusicHomeContract;
import com.bilibili.music.app.ui.view.MultiRectTouchDelegate;
import com.bilibili.opd.app.bizcommon.context.PageRouter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThreeSongViewHolder extends ItemViewHolder2<ThreeSongViewHolder.SongItem> {

    public static final int layoutRes = R.layout.music_item_home_3_song;
    private final ImageView[] covers;
    private final TextView[] titles;
    private final TextView[] playCounts;

    public static class SongItem implements ViewTyped {
        public List<SongDetail> songs;
        public int type;
        WeakReference<MusicHomeContract.HomeView> contextRef;
        String sourceKey;

        public SongItem(List<SongDetail> songs, int type, MusicHomeContract.HomeView context, String source) {
            // Defaults cover the null case: an empty list, type 1, no source key and a weak
            // reference to null. The type is stored but not read in this holder's binding.
            this.songs = new ArrayList<>(3);
            this.type = 1;
            contextRef = new WeakReference<MusicHomeContract.HomeView>(null);
            if (songs == null) {
                return;
            }
            // sourceKey is set only for a non-null list, and is later passed to the statistic on
            // each cover tap.
            sourceKey = source;
            this.songs.clear();
            this.songs.addAll(songs);
            this.type = type;
            contextRef = new WeakReference<>(context);
        }

        @Override
        public int getViewType() {
            return layoutRes;
        }
    }

    public ThreeSongViewHolder(View itemView) {
        super(itemView);

        covers = new ImageView[]{
                (ImageView) itemView.findViewById(R.id.cover1),
                (ImageView) itemView.findViewById(R.id.cover2),
                (ImageView) itemView.findViewById(R.id.cover3)
        };

        titles = new TextView[]{
                (TextView) itemView.findViewById(R.id.title1),
                (TextView) itemView.findViewById(R.id.title2),
                (TextView) itemView.findViewById(R.id.title3),
        };

        playCounts = new TextView[]{
                (TextView) itemView.findViewById(R.id.play_count1),
                (TextView) itemView.findViewById(R.id.play_count2),
                (TextView) itemView.findViewById(R.id.play_count3)
        };

    }

    @Override
    public void bindItem(final SongItem item) {
        int i;
        // At most three songs fit, since covers, titles and playCounts each have three slots.
        for (i = 0; i < item.songs.size(); i++) {
            final SongDetail song = item.songs.get(i);
            ImageLoader.INSTANCE.load
                    (ImageUrlUtils.toMiddleImageUrl(itemView.getContext(), song.coverUrl), covers[i]);

            titles[i].setText(song.title);

            playCounts[i].setText(NumberFormatter.formatCount(song.playNum));

            covers[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The home view is cast to PageRouter, so it must implement it. Unlike the
                    // menu rows, the statistic is reported only when the page router is still
                    // alive, just before playback starts.
                    PageRouter pageRouter = (PageRouter) item.contextRef.get();
                    if (pageRouter != null) {
                        DataStatistics.getInstance()
                                .reportCategorySongs(item.sourceKey,song.id + "");
                        MediaSourceUtils.playSourceDefault(song, pageRouter);
                    }
                }
            });

            covers[i].setVisibility(View.VISIBLE);
            titles[i].setVisibility(View.VISIBLE);
            playCounts[i].setVisibility(View.VISIBLE);
            // The cover is both the image and the tap target here, so enabling it lets a slot that
            // an earlier bind disabled take clicks again.
            covers[i].setEnabled(true);
        }

        for (; i < 3; i++) {
            covers[i].setVisibility(View.INVISIBLE);
            titles[i].setVisibility(View.INVISIBLE);
            playCounts[i].setVisibility(View.INVISIBLE);
            covers[i].setEnabled(false);
        }

        // Posted so the width and height are measured. A 750 px wide item gives columns 0-250,
        // 250-500 and 500-750, passed in the order of covers.
        itemView.post(new Runnable() {
            @Override
            public void run() {
                List<Rect> rects = new ArrayList<>();
                rects.add(new Rect(0, 0, itemView.getWidth() / 3, itemView.getHeight()));
                rects.add(new Rect(itemView.getWidth() / 3, 0, itemView.getWidth() * 2 / 3, itemView.getHeight()));
                rects.add(new Rect(itemView.getWidth() * 2 / 3, 0, itemView.getWidth(), itemView.getHeight()));
                itemView.setTouchDelegate(new MultiRectTouchDelegate(rects, Arrays.asList(covers)));
            }
        });
    }
}
