/*
 * Shows a movie as a poster card with a title and a badge. The constructors look up the three
 * views. bind loads the poster, sets the title and badge, and stores the movie and its position
 * under tag ids that the fragment's click handler reads.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.bangumi.data.page.oldmovie.BangumiMovie;

public class MovieViewHolder extends CallbackViewHolder {

    ImageView cover;
    TextView title;
    TextView badge;

    public MovieViewHolder(View itemView, ItemAdapter2 callback) {
        super(itemView, callback);
        cover = (ImageView) BangumiHelper.findView(itemView, ResourceIds2.Id.cover);
        title = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.title);
        badge = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.badge);
    }

    public MovieViewHolder(ViewGroup parent, ItemAdapter2 callback) {
        this(LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds2.LayoutIds.bangumi_item_common_movie, parent, false), callback);
    }

    /**
     * Keeps the title line settings that come from the layout.
     */
    public void bind(int position, BangumiMovie movie) {
        bind(position, movie, false);
    }

    public void bind(int position, BangumiMovie movie, boolean ellipsisEnd) {
        // A null movie leaves the views and tags from the previous binding in place.
        if (movie != null) {
            BangumiHelper.loadPoster(itemView.getContext(), cover, movie.img);
            title.setText(movie.title);
            BangumiBadgeBinder.setMovieBadge(badge, movie);
            // Allows the title to wrap to two lines. Nothing resets this when ellipsisEnd is
            // false, so a recycled holder keeps the two-line setting.
            if (ellipsisEnd) {
                title.setSingleLine(false);
                title.setMaxLines(2);
            }

            // The click handler needs both tags with these exact types before it opens anything.
            itemView.setTag(ResourceIds2.Id.tag_movie, movie);
            itemView.setTag(ResourceIds2.Id.tag_position, position);
        }
    }
}
