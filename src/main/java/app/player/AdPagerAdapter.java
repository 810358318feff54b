/*
 * Base ViewPager adapter over a nullable list of ad items that leaves page creation to subclasses
 * through createPage, passing along the PanelHolder given at construction. Each page object is the
 * View itself, which is why isViewFromObject compares by identity and destroyItem casts the object
 * back to a View.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.adcommon.commercial.AdItem;

import java.util.List;

public abstract class AdPagerAdapter<T extends AdItem> extends PagerAdapter {

  @Nullable private List<T> items;
  private PanelHolder<T> creator;

  /**
   * No notifyDataSetChanged happens here, so callers must notify the pager after replacing the
   * list or it keeps the old count.
   */
  public void setItems(List<T> items) {
    this.items = items;
  }

  @Nullable public List<T> getItems() {
    return items;
  }

  public AdPagerAdapter(PanelHolder<T> creator) {
    this.creator = creator;
  }

  @Override
  public int getCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    return view == object;
  }

  @Override
  @NonNull
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    // createPage must add its view to container and return that same view, because destroyItem
    // removes exactly the returned object. With a null list, the call falls back to the base
    // PagerAdapter.
    return items != null ? createPage(container, position, creator) : super.instantiateItem(
        container, position);
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    // Skipped while items is null, so pages created before setItems(null) stay attached to
    // container.
    if (items != null) {
      container.removeView((View) object);
    }
  }

  public abstract View createPage(@NonNull ViewGroup container, int position,
      @NonNull PanelHolder<T> creator);
}
