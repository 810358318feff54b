/*
 * RecyclerView adapter for favorite comics. The adapter owns its list: setFavorites replaces it
 * with a page of results and addFavorites appends another page, each followed by a full redraw.
 * Each row shows cover, title, update status and read progress, and colors the update line by
 * comparing the favorite's last publish time with the lastReadTime given at construction. Tapping
 * a row opens the comic detail route and reports a click event.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.commons.StringUtils;
import com.bilibili.comic.R;
import com.bilibili.comic.response.ComicFavorite;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.router.Router;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteListAdapter extends RecyclerView.Adapter<FavoriteListAdapter.FavoriteViewHolder> {

  private final List<ComicFavorite> favorites = new ArrayList<>();

  /**
   * Fixed at construction and used for every row; 0 or less counts as no last read time, which
   * shows every update line in the secondary text color.
   */
  private long lastReadTime;

  public FavoriteListAdapter(long lastReadTime) {
    this.lastReadTime = lastReadTime;
  }

  @NonNull
  @Override
  public FavoriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return FavoriteViewHolder.create(parent);
  }

  @Override
  public void onBindViewHolder(@NonNull FavoriteViewHolder holder, int position) {
    holder.bind(favorites.get(position), lastReadTime);
  }

  @Override
  public int getItemCount() {
    return favorites.size();
  }

  public void clear() {
    favorites.clear();
    notifyDataSetChanged();
  }

  /**
   * Ends with the list holding exactly the entries of t, in order.
   */
  public void setFavorites(List<ComicFavorite> t) {
    List<ComicFavorite> lockItems = new ArrayList<>();
    for (ComicFavorite entity : t) {
      if (entity.isLock()) {
        lockItems.add(entity);
      }
    }
    favorites.removeAll(lockItems);
    favorites.clear();
    favorites.addAll(t);
    notifyDataSetChanged();
  }

  /**
   * Before appending, current entries equal to any locked entry in the new batch are removed, so
   * such an entry appears once, at its place in the new batch, instead of twice; unlocked
   * duplicates are kept.
   */
  public void addFavorites(List<ComicFavorite> t) {
    List<ComicFavorite> lockItems = new ArrayList<>();
    for (ComicFavorite entity : t) {
      if (entity.isLock()) {
        lockItems.add(entity);
      }
    }
    favorites.removeAll(lockItems);
    favorites.addAll(t);
    notifyDataSetChanged();
  }

  static class FavoriteViewHolder extends RecyclerView.ViewHolder {
    private StaticImageView coverImage;
    private TextView titleView;
    private TextView updateView;
    private TextView readView;

    static FavoriteViewHolder create(ViewGroup parent) {
      return new FavoriteViewHolder(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.comic_item_favorites,
              parent, false));
    }

    private FavoriteViewHolder(@NonNull View itemView) {
      super(itemView);
      coverImage = (StaticImageView) itemView.findViewById(R.id.img_cover);
      titleView = (TextView) itemView.findViewById(R.id.txt_title);
      updateView = (TextView) itemView.findViewById(R.id.txt_update);
      readView = (TextView) itemView.findViewById(R.id.txt_read);
    }

    void bind(ComicFavorite favorite, long lastReadTime) {
      if (favorite == null) {
        return;
      }
      ImageLoader.getInstance().loadImage(favorite.vcover, coverImage);
      titleView.setText(favorite.title);
      // Status text takes the first matching case: not started, finished with the total count,
      // still updating with a non-empty latest title, otherwise blank.
      if (favorite.isUnStart()) {
        updateView.setText(R.string.comic_detail_update_not_ready);
      } else if (favorite.isDone()) {
        updateView.setText(
            itemView.getResources().getString(R.string.comic_detail_finsh_with_time, favorite.ordCount));
      } else if (favorite.isWriting() && !TextUtils.isEmpty(favorite.latestShortTitle)) {
        updateView.setText(
            itemView.getResources()
                .getString(R.string.comic_update_progress,
                    formatOrderTitle(favorite.latestShortTitle)));
      } else {
        updateView.setText("");
      }

      readView.setText(readProgressText(favorite));
      // Secondary color when there is no last read time or lastReadTime is later than the last
      // publish time; theme color otherwise. Example: lastReadTime 100 with publish time 150 gives
      // the theme color, with publish time 90 the secondary color, and an equal time also gives
      // the theme color.
      if (lastReadTime<=0 || lastReadTime > favorite.getLastPublishDateTime()) {
        updateView.setTextColor(ThemeUtils.getColorById(itemView.getContext(), R.color.br_text_color_secondary));
      } else {
        updateView.setTextColor(ThemeUtils.getColorById(itemView.getContext(), R.color.theme_color_secondary));
      }

      itemView.setOnClickListener(v -> {
        // Opens the detail route for this comic, passing a web detail URL built from comicId as
        // the uri extra.
        Router.getGlobal().withContext(itemView.getContext())
            .withExtra("uri", String
                .format("https://manga.example/m/detail/mc%s", favorite.comicId)
                + "?from=manga.my-favorite-manga.0.0")
            .getInstance("bilibili://comic/detail/" + favorite.comicId);

        Map<String, String> params = new HashMap<>();
        params.put("mcid", "" + favorite.comicId);
        EventReporter2.report(false, "manga.my-favorite-manga.my-favorite-manga-card.0.click", params);
      });
    }

    /**
     * Empty when there is no read title; otherwise the read title goes through formatOrderTitle
     * into the read-progress string resource.
     */
    String readProgressText(ComicFavorite favorite) {
      if (TextUtils.isEmpty(favorite.readShortTitle)) {
        return "";
      }

      return itemView.getResources()
          .getString(R.string.comic_read_progress, formatOrderTitle(favorite.readShortTitle));
    }

    private String formatOrderTitle(String orderTitle) {
      if (TextUtils.isEmpty(orderTitle)) {
        return "";
      }
      // A purely numeric title such as 12 is placed into the comic_ord_title template, while any
      // other title, such as SP, is shown as it is.
      return StringUtils.isNumeric(orderTitle) ?
          itemView.getResources().getString(R.string.comic_ord_title, orderTitle) : orderTitle;
    }
  }
}
