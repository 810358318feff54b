/*
 * Binds a home-page block that shows one poster and up to three song rows from a list of
 * SongDetail. The constructor looks up the poster and two fixed arrays of three text views each.
 * bindItem fills the first rows from the list, blanks the rest, and sets one click handler on the
 * whole item that reports a statistic and opens a route through the item's PageRouter.
 */
package app.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.music.app.ui.view.TextSpanHelper;
import com.bilibili.opd.app.bizcommon.context.PageRouter;

import java.util.List;

public class EditRecommendViewHolder extends ItemViewHolder2<ContextItem<List<SongDetail>>> {

    public static final int layoutRes = R.layout.music_item_home_edit_recommend;

    private TextView[] nameViews;
    private TextView[] upperViews;
    private final ImageView posterView;

    public EditRecommendViewHolder(View itemView) {
        super(itemView);
        posterView = (ImageView) itemView.findViewById(R.id.dv_edit_poster);

        nameViews = new TextView[]{
                (TextView) itemView.findViewById(R.id.tv_edit_name_1),
                (TextView) itemView.findViewById(R.id.tv_edit_name_2),
                (TextView) itemView.findViewById(R.id.tv_edit_name_3)
        };

        upperViews = new TextView[]{
                (TextView) itemView.findViewById(R.id.tv_edit_upper_1),
                (TextView) itemView.findViewById(R.id.tv_edit_upper_2),
                (TextView) itemView.findViewById(R.id.tv_edit_upper_3)
        };
    }

    @Override
    public void bindItem(ContextItem<List<SongDetail>> contextItem) {
        // The list must hold at least one song, because the poster always uses the cover of
        // element 0; an empty list throws here.
        final List<SongDetail> songs = contextItem.data;
        ImageLoader.INSTANCE.load
                (ImageUrlUtils.toSmallImageUrl(itemView.getContext(), songs.get(0).coverUrl), posterView);
        // show at most three songs
        final int length = Math.min(3, songs.size());
        for (int i = 0; i < length; i++) {
            final SongDetail song = songs.get(i);
            // Get pgc song subtitle
            String subtitle = null;
            if (song.pgcInfo != null) {
                subtitle = song.pgcInfo.titleCHN;
            }
            // Get name with subtitle
            TextSpanHelper.setTextWithSubtitle(nameViews[i], song.title, subtitle, song.songAttr, false, 2);

            upperViews[i].setText(song.author);
            // Visibility is set again on every bind because a recycled holder may have hidden
            // these rows for a shorter list.
            nameViews[i].setVisibility(View.VISIBLE);
            upperViews[i].setVisibility(View.VISIBLE);
        }
        // hide text views whose index is not less than length
        for (int i = length; i < 3; i++) {
            // With two songs only index 2 reaches here. INVISIBLE rather than GONE keeps the empty
            // row's space, so the other rows don't shift.
            nameViews[i].setText("");
            upperViews[i].setText("");
            nameViews[i].setVisibility(View.INVISIBLE);
            upperViews[i].setVisibility(View.INVISIBLE);
        }
        itemView.setOnClickListener(v -> {
            final PageRouter contextRef = contextItem.contextRef.get();
            if (contextRef != null) {
                DataStatistics.getInstance().reportEvent("home_songs_reco_into");
                contextRef.openUri("bilibili://music/menu/detail/" + -1);
            }
        });
    }
}
