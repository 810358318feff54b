/*
 * Base RecyclerView adapter over a nullable list of ad items. Subclasses create view holders from
 * the PanelHolder passed at construction and bind one item per position. The viewType argument is
 * ignored, so every row is created the same way.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bilibili.adcommon.commercial.AdItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 通用recycler's adapter，基于{@link PanelHolder}，{@link PanelHolder}的实现来确定ViewHolder的构造
 */
public abstract class AdRecyclerAdapter2<T extends AdItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  @Nullable private List<T> items;
  private PanelHolder<T> creator;

  /**
   * There is no notify call here, so callers must notify the adapter after replacing the list.
   */
  public void setItems(List<T> items) {
    this.items = items;
  }

  public AdRecyclerAdapter2(PanelHolder<T> creator) {
    this.creator = creator;
  }

  @NotNull @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return createViewHolder(parent, creator);
  }

  @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // If the list is null or empty there is nothing to bind, and items.get would throw for any
    // position.
    if (items == null || items.size() == 0) {
      return;
    }
    T item = items.get(position);
    bindViewHolder(holder, item);
  }

  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  public abstract RecyclerView.ViewHolder createViewHolder(@NonNull ViewGroup container,
      @NonNull PanelHolder<T> holder);

  public abstract void bindViewHolder(@NonNull RecyclerView.ViewHolder holder, T item);

}
