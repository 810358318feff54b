/*
 * Holds a list of category season summaries and shows each one as a row with cover, title,
 * introduction, latest-episode status, follower count and publish time. The fragment fills it
 * through addItems, either replacing or appending a page, and then asks it to refresh; clearItems
 * empties the list and refreshes at once. configureAdapter declares the list size as one group,
 * createItemViewHolder inflates a row holder, and bindItem passes the item at the holder's
 * position to bindData, which also stores the item as the row's tag.
 */
package app.player;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.bangumi.data.support.BangumiBriefPlus;

import java.util.ArrayList;
import java.util.List;

public class CategoryOldAdapter extends BaseLoadingAdapter {

  /**
   * Shared by addItems, configureAdapter and bindItem; addItems does not refresh, so the caller
   * refreshes after changing it.
   */
  List<BangumiBriefPlus> items = new ArrayList<>();

  public void addItems(List<BangumiBriefPlus> items, boolean append) {
    // A null or empty page leaves the current list untouched even when append is false, so it
    // never clears old rows; a first-page load clears them beforehand through clearItems.
    if (items == null
        || items.isEmpty()) {
      return;
    }
    if (!append) {
      this.items.clear();
    }
    this.items.addAll(items);
  }

  public void clearItems() {
    items.clear();
    refresh();
  }

  @Override
  protected void configureAdapter(GroupedAdapter.GroupBuilder b) {
    // Declares a single group whose count follows the list size at the time the adapter is
    // configured.
    b.addGroup(items.size(), 100);
  }

  @Override
  protected CallbackViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    return CategoryViewHolder.create(parent, this);
  }

  @Override
  protected void bindItem(CallbackViewHolder viewHolder, int viewType, View view) {
    // Other holder types are skipped and get no data.
    if (viewHolder instanceof CategoryViewHolder) {
      ((CategoryViewHolder) viewHolder).bindData(items.get(viewHolder.getItemPosition()));
    }
  }

  public static class CategoryViewHolder extends CallbackViewHolder {

    ImageView cover;

    TextView title;

    TextView introduction;

    TextView newestEp;

    TextView followNum;

    TextView pubTime;

    public CategoryViewHolder(View view, ItemAdapter2 adapter) {
      super(view, adapter);
      cover = (ImageView) BangumiHelper.findView(view, R.id.cover);
      title = (TextView) BangumiHelper.findView(view, R.id.title);
      introduction = (TextView) BangumiHelper.findView(view, R.id.flexible);
      newestEp = (TextView) BangumiHelper.findView(view, R.id.newest_ep);
      followNum = (TextView) BangumiHelper.findView(view, R.id.follow_num);
      pubTime = (TextView) BangumiHelper.findView(view, R.id.pub_time);
    }

    public static CategoryOldAdapter.CategoryViewHolder create(ViewGroup parent, ItemAdapter2 adapter) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.bangumi_item_category_old, parent, false);
      return new CategoryOldAdapter.CategoryViewHolder(view, adapter);
    }

    private void bindData(BangumiBriefPlus item) {
      if (item == null) {
        return;
      }
      BangumiHelper.loadPoster(itemView.getContext(), cover, item.cover);
      title.setText(item.title);
      introduction.setText(item.introduction);
      newestEp.setText(BangumiHelper.formatBriefPlusStatus(item));
      // The count is formatted with "0" given as the fallback text, and the suffix is appended to
      // whatever comes back.
      String favouritesOld = CountFormatter2.formatCountOr(item.favouritesOld, "0");
      followNum.setText(favouritesOld + "人订阅");
      // Keeps at most the first eight characters and replaces the first two hyphens with the two
      // given characters; for example "2015-04-01" is cut to "2015-04-" and then both hyphens are
      // swapped. An empty or null time clears the text so a recycled row does not keep the
      // previous value.
      if (!TextUtils.isEmpty(item.pubTime)) {
        pubTime.setText(
            item.pubTime.substring(0, Math.min(8, item.pubTime.length()))
                .replaceFirst("-", "年")
                .replaceFirst("-", "月")
        );
      } else {
        pubTime.setText("");
      }
      // The fragment's click listener reads this tag to find which season was tapped.
      itemView.setTag(item);
    }
  }
}
