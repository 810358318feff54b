/*
 * Shows one user's clip videos in a paged, pull-to-refresh list and hands loading to a
 * ClipZoomPresenter that calls back into this fragment. Paging state is held in loading, hasMore,
 * offset and videoList: an empty offset makes the next response replace the list, and any other
 * offset makes it append. Scrolling near the end and pulling to refresh both go through
 * loadNextPage, and onLoadFinished clears the loading flag again. Delete events from EventBus
 * remove rows, and clicking a row opens the detail screen with a window of up to ten videos.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bilibili.bilibililive.uibase.widget.LoadingImageView;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipCover;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipUser;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideo;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoMain;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoMainItem;
import com.bilibili.bplus.clipvideo.ui.detail.event.DeleteClipVideoEvent;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.danmaku.android.util.StringParseUtils;
import com.bilibili.lib.ui.BaseFragment;

public class PersonClipFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ClipVideoAdapter.OnItemClickListener, ClipContract.AttentionView, ItemPagerAdapter2.FragmentFactory {
    private LoadingImageView loadingView;
    private RecyclerView recyclerView;
    private ClipVideoAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set when a request starts and cleared in onLoadFinished; it keeps scrolling and refreshing
     * from sending a second request at the same time.
     */
    private boolean loading;
    private boolean hasMore;
    /**
     * An empty string means the next response replaces videoList; otherwise it holds the next-page
     * offset from the last response.
     */
    private String offset = "";
    private ClipContract.AttentionPresenter presenter;
    private ArrayList<ClipVideoMain> videoList;
    private ClipVideoMainItem mainItem;
    private long mid;
    /**
     * Stays 0 until the first pull to refresh; after that it holds the time of the most recent
     * pull.
     */
    private long lastRefreshTime;
    private SwipeRefreshLayout refreshLayout;

    public static PersonClipFragment newInstance(long mid) {
        PersonClipFragment fragment = new PersonClipFragment();
        Bundle args = new Bundle();
        args.putLong("mid", mid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this same instance every time it is asked.
     */
    @Override
    public Fragment createFragment() {
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mid stays 0.
        if (getArguments() != null) {
            mid = getArguments().getLong("mid");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (loadingView != null) {
            // Runs after onCreateView, so loadingView already exists in the root RelativeLayout;
            // the cast relies on that parent. It places the view 80dp below the top, centred
            // horizontally.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    loadingView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                    getResources().getDisplayMetrics());
            loadingView.requestLayout();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_clipvideo_person_zoom, container, false);
        // Matched by the unregister in onDestroyView, so each creation of the view registers once.
        EventBus.getDefault().register(this);
        initViews(rootView);
        return rootView;
    }

    public void initViews(View rootView) {
        presenter = new ClipZoomPresenter(getContext(), this);
        loadingView = LoadingImageView.create((RelativeLayout) rootView.findViewById(R.id.root_layout));
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLoading();
            }
        });

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(ThemeManager.getStyleId());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.video_recycler);
        // On the first creation the adapter is only built, and loading starts from
        // setUserVisibleCompat. When the adapter already exists from an earlier view, the cached
        // list is rebound, or the load restarts if no data is cached.
        if (adapter == null) {
            adapter = new ClipVideoAdapter(getContext(), mid);
        } else if (videoList != null && videoList.size() > 0) {
            adapter.setVideos(videoList);
        } else {
            startLoading();
        }
        adapter.setOnItemClickListener(this);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(this);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The variable holds the total item count. With 20 items, 5 attached children and
            // first visible position 15, 20 - 5 = 15 <= 15 triggers the next page; with first
            // visible 14 it does not.
            int lastCompletelyVisibleItem = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int visibleItem = recyclerView.getChildCount();
            // request the next page once the list is scrolled near its end
            if (!loading && hasMore && lastCompletelyVisibleItem - visibleItem >= 0 &&
                    (lastCompletelyVisibleItem - visibleItem <= lastVisibleItem)) {
                loadNextPage();
            }
        }
    };

    /**
     * Builds a window of at most ten videos ending at the clicked one. With 25 videos and position
     * 14 the window is 5..14 and pos is 9. With position 4 it is 0..4 and pos is 4. With 10 or
     * fewer videos the whole list is used and pos equals position.
     */
    private void showVideoDetail(int position) {
        int pos;
        List<ClipVideoMain> subVideoList = new ArrayList<>();
        int listSize = videoList.size();
        if (listSize <= 10) {
            pos = position;
            subVideoList.addAll(videoList);
        } else {
            if (position >= 9) {
                pos = 9;
                subVideoList.addAll(videoList.subList(position - 9, position + 1));
            } else {
                pos = position;
                subVideoList.addAll(videoList.subList(0, position + 1));
            }
        }
        // The main item is taken from the full list, while the sub-list only supplies the
        // neighbours.
        ClipVideoItem mainClip = toClipVideoItem(videoList.get(position), mainItem);

        presenter.openDetail(mainClip, pos, offset, hasMore, toClipVideoItems(subVideoList, mainItem));
    }

    @Override
    protected void setUserVisibleCompat(boolean isVisibleToUser) {
        super.setUserVisibleCompat(isVisibleToUser);
        // Each time the fragment becomes visible a report event is sent, and the first load starts
        // if no list has arrived yet.
        if (isVisibleToUser) {
            if (videoList == null) {
                startLoading();
            }
            ClipEventReporter.report("centre_upload_vc", "31", "");
        }
    }

    private void startLoading() {
        // Does nothing before initViews has created loadingView, so no request can start before
        // the views exist.
        if (loadingView != null) {
            loadingView.showLoading();
            loadNextPage();
        }
    }

    private void loadNextPage() {
        loading = true;
        presenter.loadVideos(mid, offset);
    }

    @Override
    public void onRefresh() {
        // refresh at most once every two minutes
        if (lastRefreshTime == 0) {
            refreshList();
        } else if (lastRefreshTime > 0 && System.currentTimeMillis() - lastRefreshTime > 2 * 60 * 1000) {
            refreshList();
        } else {
            refreshLayout.setRefreshing(false);
        }
        lastRefreshTime = System.currentTimeMillis();
    }

    private void refreshList() {
        // A request is already in flight, so the spinner is stopped and no second request is sent.
        if (loading) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // With nothing on screen, the full-page loading view replaces the swipe spinner.
        if (adapter != null && adapter.getItemCount() == 0) {
            refreshLayout.setRefreshing(false);
            loadingView.showLoading();
        }
        loading = true;
        // Clearing the offset makes onDataLoaded replace the list instead of appending to it.
        offset = "";
        loadNextPage();
    }

    @Override
    public void onDataLoaded(ArrayList<ClipVideoMain> datas, String offset) {
        if (videoList == null) {
            videoList = new ArrayList<>();
        }
        // Reads the field, not the parameter: an empty stored offset marks a first page or a
        // refresh, so the received list replaces videoList.
        if (TextUtils.isEmpty(this.offset)) {
            this.videoList = datas;
            if (videoList.isEmpty()) {
                adapter.clearVideos();
                loadingView.hideAll();
                loadingView.showImage(R.drawable.img_column_no_data_space, R.string.clip_no_data,
                        DensityUtils3.getColor(getContext(), R.color.gray));
                // Returns before the offset is stored, so it stays empty and the next load is
                // again treated as a first page.
                return;
            }
        } else {
            // A page is appended only to a list that already has entries.
            if (videoList != null && videoList.size() > 0) {
                videoList.addAll(datas);
            }
        }
        this.offset = offset;

        // The end-of-list footer shows only when no more pages remain and at least one video is
        // listed; setHasMore is called by the presenter before this method.
        adapter.setHasFooter(!hasMore && (videoList == null ? 0 : videoList.size()) > 0);
        adapter.setVideos(videoList);
    }

    @Override
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public void onLoadError() {
        // An error image is shown only on an empty list; rows already shown stay in place after a
        // failed next-page load.
        if (adapter == null || adapter.getItemCount() == 0)
            loadingView.showImage(R.drawable.img_tips_error_load_error, R.string.tips_load_error,
                    DensityUtils3.getColor(getContext(), R.color.gray));
    }

    @Override
    public void onLoadFinished() {
        // The flag is cleared before the activity check, so a callback that arrives late still
        // allows paging again.
        loading = false;
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        loadingView.hideAll();
    }

    @Override
    public void showToastMessage(String msg) {
        ToastHelper.show(getContext(), msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void showToastResId(int resId) {
        ToastHelper.show(getContext(), resId, Toast.LENGTH_SHORT);
    }

    @Override
    public void setMainItem(ClipVideoMainItem mainItem) {
        this.mainItem = mainItem;
    }

    @Override
    public void onVideoClicked(ClipVideoMain clipVideoMain, int position) {
        // Requires the owner info from setMainItem, because the conversion in showVideoDetail
        // reads mainItem.mClipUser.
        if (videoList != null && videoList.size() > 0 && mainItem.mClipUser != null) {
            showVideoDetail(position);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void deleteMyClip(DeleteClipVideoEvent event) {
        if (isDetached()) {
            return;
        }
        if (adapter != null) {
            adapter.removeVideo(event.mVideoId);
            if (adapter.getItemCount() == 0) {
                loadingView.showImage(R.drawable.img_column_no_data_space, R.string.clip_no_data,
                        DensityUtils3.getColor(getContext(), R.color.gray));
            }
        }
    }

    public static class RouteHandler implements Action {

        @Override
        public Object act(RouteRequest2 request) {
            return createFragment(request);
        }

        public Fragment createFragment(RouteRequest2 request) {
            // The route's extras supply the user id that newInstance stores in the fragment's
            // arguments.
            long mid = request.extras.getLong("mid");
            return PersonClipFragment.newInstance(mid);
        }
    }


    /**
     * Copies one list entry into the detail item type. The owner's uid is parsed from mainItem,
     * the long counts and the id are narrowed to int, and the tag list holds only the entry's
     * single tag.
     */
    private ClipVideoItem toClipVideoItem(ClipVideoMain main, ClipVideoMainItem mainItem) {
        ClipVideoItem clipVideoItem = new ClipVideoItem();
        ClipUser mUser = new ClipUser();
        ClipVideo mVideo = new ClipVideo();
        ClipCover mCover = new ClipCover();

        mUser.mUid = StringParseUtils.parseLong(mainItem.mClipUser.mUid);
        mUser.mHeadUrl = mainItem.mClipUser.mHeadUrl;
        mUser.mName = mainItem.mClipUser.mName;
        mUser.isFollowed = mainItem.mClipUser.isFollowed;

        mVideo.mId = (int) main.mVideoId;
        mVideo.mWatchedNum = (int) main.mWatchNum;
        mVideo.mCommentNum = (int) main.mCommentNum;
        mVideo.mWidth = main.mWidth;
        mVideo.mHeight = main.mHeight;
        mVideo.isFav = main.isFav;
        mVideo.mDesc = main.mTitle;
        mVideo.mFirstPicUrl = main.mFirstPicUrl;
        mVideo.mVideoTime = (int) main.mDuration;
        mVideo.mVideoPlayurl = main.mVideoPlayurl;
        mVideo.mDamakuNum = (int) main.mDamakuNum;
        ArrayList<String> tags = new ArrayList<>();
        tags.add(main.mTag);
        mVideo.mTagLists = tags;
        mCover.mDefault = main.mCover;

        clipVideoItem.mClipUser = mUser;
        clipVideoItem.mClipVideo = mVideo;
        // mClipVideo is the same object as mVideo here, so the cover ends up on that video.
        clipVideoItem.mClipVideo.mCover = mCover;
        return clipVideoItem;
    }

    /**
     * Applies the same field mapping as toClipVideoItem to each entry in order, giving every item
     * its own user, video and cover objects.
     */
    private ArrayList<ClipVideoItem> toClipVideoItems(List<ClipVideoMain> mainVideoList,
                                                      ClipVideoMainItem mainItem) {
        ArrayList<ClipVideoItem> clipVideoItemList = new ArrayList<>();
        for (ClipVideoMain main : mainVideoList) {
            ClipVideoItem clipVideoItem = new ClipVideoItem();

            ClipUser mUser = new ClipUser();
            ClipVideo mVideo = new ClipVideo();
            ClipCover mCover = new ClipCover();

            mUser.mUid = StringParseUtils.parseLong(mainItem.mClipUser.mUid);
            mUser.mHeadUrl = mainItem.mClipUser.mHeadUrl;
            mUser.mName = mainItem.mClipUser.mName;
            mUser.isFollowed = mainItem.mClipUser.isFollowed;

            mVideo.mId = (int) main.mVideoId;
            mVideo.mVideoTime = (int) main.mDuration;
            mVideo.mVideoPlayurl = main.mVideoPlayurl;
            mVideo.mDamakuNum = (int) main.mDamakuNum;
            mVideo.mWatchedNum = (int) main.mWatchNum;
            mVideo.mCommentNum = (int) main.mCommentNum;
            mVideo.mWidth = main.mWidth;
            mVideo.mHeight = main.mHeight;
            mVideo.isFav = main.isFav;
            mVideo.mFirstPicUrl = main.mFirstPicUrl;
            mVideo.mDesc = main.mTitle;
            ArrayList<String> tags = new ArrayList<>();
            tags.add(main.mTag);
            mVideo.mTagLists = tags;
            mCover.mDefault = main.mCover;
            mVideo.mCover = mCover;

            clipVideoItem.mClipUser = mUser;
            clipVideoItem.mClipVideo = mVideo;
            clipVideoItemList.add(clipVideoItem);
        }
        return clipVideoItemList;
    }
}
