/*
 * Shows a row of filter labels where at most one is checked at a time, and drives the feed keyword
 * from that choice. selectedIndex holds the checked position, or -1 for none. Tapping the checked
 * label unchecks it and reloads with the fragment's default feed string. Tapping another label
 * unchecks the old one, reports a click statistic and reloads with the new keyword. setLabels
 * swaps the whole list and resets the selection.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import com.mall.ui.base.BaseViewHolder;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mall.base.context.MallContext;
import com.mall.domain.blindbox.bean.BlindBoxFilterLabelBean;
import com.mall.ui.blindbox.event.BlindBoxViewModel;
import com.mall.ui.blindbox.view.BlindBoxFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlindBoxLabelAdapter extends RecyclerView.Adapter {

  private BlindBoxFragment fragment;
  private BlindBoxViewModel viewModel;
  private LayoutInflater inflater;
  private List<BlindBoxFilterLabelBean> labels = new ArrayList<>();
  private int selectedIndex = -1;

  public BlindBoxLabelAdapter(BlindBoxFragment fragment, BlindBoxViewModel viewModel) {
    this.fragment = fragment;
    this.viewModel = viewModel;
    inflater = LayoutInflater.from(MallContext.getInstance().getApplication()
        .getApplicationContext());
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    bindLabelHolder((BaseViewHolder) holder, position);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return createLabelHolder(parent, viewType);
  }

  @NonNull
  public BaseViewHolder createLabelHolder(@NonNull ViewGroup parent, int viewType) {
    return new LabelItemHolder(fragment, inflater.inflate(MallR.layout.mall_blind_box_label_item, null));
  }

  public void bindLabelHolder(@NonNull BaseViewHolder holder, int position) {
    // The position is captured when the row is bound and reused by the click listener, so the
    // listener acts on the label that row showed at bind time.
    final int adapterPosition = holder.getAdapterPosition();
    ((LabelItemHolder) holder).bind(labels, adapterPosition);
    holder.itemView.setOnClickListener(v -> {
      BlindBoxFilterLabelBean bean = labels.get(adapterPosition);
      if (bean.isChecked()) {
        bean.setChecked(false);
        notifyItemChanged(adapterPosition);
        selectedIndex = -1;
        fragment.setFeedStr(BlindBoxFragment.DEFAULT_FEED_STR);
        viewModel.loadFeeds(BlindBoxFragment.DEFAULT_FEED_STR);
      } else {
        Map<String, String> map = new HashMap<>(1);
        // The reported index is 1-based: tapping the third label, position 2, sends "3".
        map.put("index", adapterPosition + 1 + "");
        MallStatisticsReporter.INSTANCE.trackPageClick(MallR.string.mall_statistics_magicpage_select_click, map, MallR.string.mall_statistics_magicpage_pv);
        bean.setChecked(true);
        if (selectedIndex != -1) {
          labels.get(selectedIndex).setChecked(false);
          notifyItemChanged(selectedIndex);
        }
        notifyItemChanged(adapterPosition);
        selectedIndex = adapterPosition;
        fragment.setFeedStr(bean.getKeyWord());
        viewModel.loadFeeds(bean.getKeyWord());
      }
    });
  }

  /**
   * Entries that are null or have an empty keyword are dropped, so positions here can differ from
   * the caller's list; the selection is cleared because old indices no longer apply.
   */
  public void setLabels(List<BlindBoxFilterLabelBean> labels) {
    this.labels.clear();
    if (labels != null) {
      for (int i = 0; i < labels.size(); i++) {
        if (labels.get(i) != null && !TextUtils.isEmpty(labels.get(i).getKeyWord()))
          this.labels.add(labels.get(i));
      }
    }
    selectedIndex = -1;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return labels.size();
  }
}
