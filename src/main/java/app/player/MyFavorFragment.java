/*
 * Shows a list of recommended seasons that the user can follow or unfollow in place, keeping
 * follow state in step with the SelectionTracker singleton. The list is fetched only while the
 * adapter is empty, then copied from briefs into the adapter. toggleFollow runs one follow request
 * at a time; on success it flips the adapter's flag for that position and tells the tracker. A
 * tracker listener records the last selected and deselected season ids, and on resume, if the
 * tracker is dirty, those ids are matched against briefs and the matching rows updated. The
 * tracker is cleared both when the fragment is created and when it is destroyed.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.bangumi.data.common.api.BangumiApiService;
import app.player.ServiceLocator;
import com.bilibili.bangumi.data.page.entrance.EntranceRepository;
import com.bilibili.bangumi.data.support.BangumiBriefPlus;
import com.bilibili.lib.image.ImageScrollListener;
import com.bilibili.lib.ui.LoadingRecyclerFragment;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class MyFavorFragment extends LoadingRecyclerFragment {

    private BangumiApiService apiService;

    FollowRecommendAdapter adapter;
    /**
     * Holds the loaded seasons in the same order as the adapter's copy, so an index into briefs is
     * also an adapter position.
     */
    List<BangumiBriefPlus> briefs = new ArrayList<>();

    /**
     * Last season id the tracker listener reported as selected. It is emptied once it has been
     * applied to a row.
     */
    private String followedSeasonId = "";
    private String unfollowedSeasonId = "";


    private Subscription followSubscription;
    /**
     * Guards toggleFollow, so only one follow request runs at a time.
     */
    private boolean isRequesting = false;

    @Override
    public void onResume() {
        super.onResume();
        // Syncs only when the tracker is dirty. The ids used were captured by the listener set in
        // onCreate.
        if (SelectionTracker.getInstance().isDirty()) {
            if (adapter != null) {
                applyFollowChanges(followedSeasonId, unfollowedSeasonId);
            }
        }
    }


    private void applyFollowChanges(String followedSeasonId, String unfollowedSeasonId) {
        if (briefs == null || adapter == null) {
            return;
        }
        // Every row with the followed id is marked followed. The stored id is cleared only if some
        // row matched, so an unmatched id is kept for the next resume.
        if (!TextUtils.isEmpty(followedSeasonId)) {
            for (int i = 0; i < briefs.size(); i++) {
                BangumiBriefPlus brief = briefs.get(i);

                if (brief != null) {
                    if (TextUtils.equals(brief.seasonId, followedSeasonId)) {
                        adapter.setFollowed(i, true);
                        this.followedSeasonId = "";
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(unfollowedSeasonId)) {
            for (int i = 0; i < briefs.size(); i++) {
                BangumiBriefPlus brief = briefs.get(i);

                if (brief != null) {
                    if (TextUtils.equals(brief.seasonId, unfollowedSeasonId)) {
                        adapter.setFollowed(i, false);
                        this.unfollowedSeasonId = "";
                    }
                }
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing before the listener is set means this screen starts with no tracker state left
        // over.
        SelectionTracker.getInstance().clearAll();
        //设置是否追番的监听
        SelectionTracker.getInstance().setListener(new SelectionTracker.SelectionListener() {
            @Override
            public void onSelected(String seasonId) {
                followedSeasonId = seasonId;
            }

            @Override
            public void onDeselected(String seasonId) {
                unfollowedSeasonId = seasonId;
            }
        });
    }


    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);
        getActivity().setTitle(ResourceIds2.Strings.bangumi_recommend_title);

        recyclerView.setBackgroundColor(ThemeUtils.getColor(getContext(), ResourceIds2.ColorIds.daynight_color_view_background2));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration());
        adapter = new FollowRecommendAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ImageScrollListener());

        // Centres the loading view and removes its top margin.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = 0;
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requests the list only while the adapter has no rows.
        if (adapter.getItemCount() == 0) {
            showLoading();
            loadFollowRecommend();
        }
    }

    @Override
    public void onDestroyView() {
        if (followSubscription != null) {
            // Cancels a pending follow request and resets the guard, so a new view can toggle
            // again.
            followSubscription.unsubscribe();
        }
        isRequesting = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener and clears the tracker, so no state from this screen is left
        // behind.
        SelectionTracker.getInstance().setListener(null);

        SelectionTracker.getInstance().clearAll();
    }


    private void loadFollowRecommend() {
        getApiService().getFollowRecommend()
                .enqueue(new ApiCallback<List<BangumiBriefPlus>>() {
                    @Override
                    public void onSuccess(List<BangumiBriefPlus> result) {
                        onFollowRecommends(result);
                    }

                    public void onFollowRecommends(List<BangumiBriefPlus> result) {
                        hideLoading();
                        // A null result keeps the previous briefs. The adapter is refilled and
                        // notified either way.
                        if (result != null) {
                            briefs.clear();
                            briefs.addAll(result);
                        }
                        adapter.setItems(briefs);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable t) {
                        hideLoading();
                        showError();
                    }

                    @Override
                    public boolean isCancel() {
                        return activityDie();
                    }
                });
    }


    public void toggleFollow(BangumiBriefPlus item, SparseBooleanArray followStates, int position) {
        // A second tap while a request is running is ignored rather than queued.
        if (isRequesting) return;
        Context context = getContext();
        {
            // The current flag decides the direction: true sends an unfollow and false sends a
            // follow. Positions never set read as false.
            final boolean isFollowed = followStates.get(position);

            isRequesting = true;

            if (followSubscription != null) {
                followSubscription.unsubscribe();
            }

            // seasonId must parse as a long; otherwise Long.parseLong throws NumberFormatException
            // here, before any request is made.
            followSubscription = EntranceRepository.INSTANCE
                    .toggleFollow(isFollowed, Long.parseLong(item.seasonId))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(followResponse -> {
                        isRequesting = false;
                        if (isFollowed) {

                            SelectionTracker.getInstance().deselect(item.seasonId);

                            ToastHelper.showShort(context, ResourceIds2.Strings.bangumi_attention_unfollow_success);
                            // Writes directly into the adapter's followStates and rebinds only
                            // that row.
                            followStates.put(position, false);
                            adapter.notifyItemChanged(position);
                        } else {
                            SelectionTracker.getInstance().select(item.seasonId);

                            ToastHelper.showShort(context, ResourceIds2.Strings.bangumi_attention_follow_success);
                            followStates.put(position, true);
                            adapter.notifyItemChanged(position);
                        }
                    }, error -> {
                        // A failure only shows a toast. The flag and the button keep their
                        // previous state.
                        isRequesting = false;
                        if (isFollowed) {
                            ToastHelper.showShort(context, ResourceIds2.Strings.bangumi_attention_unfollow_failed);
                        } else {
                            ToastHelper.showShort(context, ResourceIds2.Strings.bangumi_attention_follow_failed);
                        }
                    });

            // The follow or unfollow event is reported as soon as the request is started, whatever
            // its outcome.
            if (isFollowed) {
                BangumiReporter.FollowRecommendEvents.reportRecommendUnfollow(item);
            } else {
                BangumiReporter.FollowRecommendEvents.reportRecommendFollow(item);
            }


        }
    }


    public BangumiApiService getApiService() {
        if (apiService == null) {
            apiService = ServiceLocator.getService(BangumiApiService.class);
        }
        return apiService;
    }
}
