/*
 * Shows a one-column list with a single upper ad card section, filled by setDetail and driven by
 * scroll and attach events. A DetailAdapter is created lazily by onCreate or setDetail, whichever
 * runs first, so a detail can be bound before the view exists; onViewCreated then attaches that
 * same adapter. Scroll state changes pass from the scroll listener through the adapter into the
 * card section as "scrollStateChanged" events. A change reported through onItemChanged removes the
 * section and shows a dislike toast.
 */
package app.player;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.RecyclerAdapterBase.ViewHolderBase;

import com.bilibili.app.comm.list.common.widget.ToastHelper;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.ui.BaseFragment;

import java.lang.ref.WeakReference;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.AppResources.AppId;
import tv.danmaku.bili.AppResources.ColorRes2;
import tv.danmaku.bili.AppResources.LayoutRes2;
import tv.danmaku.bili.AppResources.StringRes2;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class AdDetailFragment extends BaseFragment implements SelectionListener {

  /**
   * Shared by onCreate, setDetail and onViewCreated; null until one of the first two runs.
   */
  DetailAdapter adapter;

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Inflated with a null parent, so layout params from the container are not applied to the root
    // view.
    return inflater.inflate(LayoutRes2.bili_app_layout_recyclerview, null);
  }

  private RecyclerView recyclerView;
  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      AdDetailFragment.this.onScrollStateChanged(recyclerView, newState);
    }
  };
  /**
   * Logs the list's on-screen top and bottom, then forwards the new state to the adapter; does
   * nothing while no adapter exists.
   */
  private void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    if (adapter != null) {
      Rect rect = new Rect();
      recyclerView.getGlobalVisibleRect(rect);
      BLog.dfmt("video.detail.ad.fragment", "scrollStateChanged -> state(%s), top(%s), bottom(%s)", newState, rect.top, rect.bottom);

      adapter.onEvent("scrollStateChanged", recyclerView, newState);
    }
  }

  @Override
  public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    recyclerView = view.findViewById(AppId.recycler);
    recyclerView.addOnScrollListener(scrollListener);
    recyclerView.setBackgroundResource(ColorRes2.video_detail_bg_color);
    // A span count of 1 makes the grid behave as a plain vertical list.
    GridLayoutManager glm = new GridLayoutManager(recyclerView.getContext(), 1);
    recyclerView.setLayoutManager(glm);

    DividerItemDecoration itemDecoration = new DividerItemDecoration(ColorRes2.video_detail_divider_thin_color, VideoDetailUtils.getHalfDpPixels(getContext()));
    recyclerView.addItemDecoration(itemDecoration);
    // If setDetail ran before the view was created, this adapter already holds the bound detail.
    recyclerView.setAdapter(adapter);
  }

  public static AdDetailFragment newInstance() {
    return new AdDetailFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Guarded so an adapter already created by setDetail is kept and its bound detail is not lost.
    if (adapter == null) {
      adapter = new DetailAdapter(this);
    }
  }

  public void setDetail(BiliVideoDetail detail) {
    if (adapter == null) {
      adapter = new DetailAdapter(this);
    }
    adapter.bindDetail(detail);
  }

  private static class DetailAdapter extends MultiSectionAdapter {

    /**
     * Weak reference, so the adapter does not keep the fragment alive; onViewAttached checks it
     * before touching the fragment's RecyclerView.
     */
    WeakReference<AdDetailFragment> activityRef;
    UpperAdCardAdapter detailAdapter;

    /**
     * Registers the card section as the adapter's only section and rebuilds the index before any
     * detail is bound.
     */
    DetailAdapter(AdDetailFragment activity) {
      activityRef = new WeakReference<>(activity);

      detailAdapter = UpperAdCardAdapter.create(activity);
      appendSection(detailAdapter);

      rebuildIndex(false);
    }

    /**
     * A null detail is ignored, leaving the card and the list unchanged.
     */
    void bindDetail(BiliVideoDetail detail) {
      if (detail != null) {
        detailAdapter.setUpperCard(detail.mAvid, detail.cms);
        refresh();
      }
    }

    /**
     * Removes the section, shows the dislike hint and refreshes; a null section does nothing.
     */
    void onDislike(Section2 section) {
      if (section != null) {
        removeSection(section);

        ToastHelper.showToast(BiliContext.application(), StringRes2.index_feed_dislike_hint);
        refresh();
      }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
      onViewAttached((ViewHolderBase) holder);
    }

    public void onViewAttached(@NonNull ViewHolderBase holder) {
      super.onViewAttachedToWindow(holder);

      // Stops once the fragment has been collected, because the check below needs its
      // RecyclerView.
      if (activityRef.get() == null) return;

      // item view types from 100 upward report an idle scroll state when attached
      if (holder.getItemViewType() >= 100
          && activityRef.get().recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
          && detailAdapter != null) {
        // Sends the same event a settled scroll would send, so a newly attached item reacts even
        // when no scroll happens.
        detailAdapter.onEvent("scrollStateChanged", activityRef.get().recyclerView, RecyclerView.SCROLL_STATE_IDLE);
      }
    }

    /**
     * Used by the fragment's scroll listener; events are dropped when there is no card section.
     */
    public void onEvent(String type, Object... params) {
      if (detailAdapter != null) {
        detailAdapter.onEvent(type, params);
      }
    }
  }

  @Override
  public void onPageSelected(int position) {

  }

  /**
   * Treats every reported item change as a dislike of that section.
   */
  @Override
  public void onItemChanged(Section2 section) {
    if (adapter != null) {
      adapter.onDislike(section);
    }
  }
}
