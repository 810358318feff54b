/*
 * Shows a paged list of danmu for the uploader, filtered by a drop-down menu whose first tab picks
 * a video and whose second tab picks one entry of that video's list. Selection changes arrive as
 * bus events registered in onViewCreated: a VideoItem loads the video's entries into the menu, and
 * a VideosHolder sets or clears selectedVideo and restarts paging through onRefresh. onRefresh and
 * loadMore both go through trackBatchAction, whose loaders increment page before each request; the
 * result handlers step page back when a page comes back empty or fails. onDestroyView unregisters
 * every subscription and cancels the pending request, and isAttached lets callbacks drop results
 * that arrive after that.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.upper.api.UpperCenterApiService;
import com.bilibili.upper.api.UpperCenterRequests;
import com.bilibili.upper.api.bean.VideoDetail;
import com.bilibili.upper.api.bean.VideoItem;
import com.bilibili.upper.api.bean.danmu.Danmu;
import com.bilibili.upper.api.bean.danmu.DanmuPage;
import com.bilibili.upper.api.bean.danmu.RequestOp;
import com.bilibili.upper.api.bean.danmu.VideosHolder;
import com.bilibili.upper.widget.commentdropdownmenu.CommentDropDownMenuController;
import com.bilibili.upper.widget.commentdropdownmenu.DropDownMenuItem;
import com.bilibili.upper.widget.commentdropdownmenu.ManuscriptListMenu;

import java.util.ArrayList;
import java.util.List;

public class DanmuListFragment extends UpperCommentListFragment {
    /**
     * 1-based number of the last requested page, with 0 meaning nothing has been requested yet. It
     * is raised before each request and lowered again on an empty or failed page, so the next
     * loadMore asks for the same number.
     */
    int page;
    /**
     * Number of danmu asked for per request; this is separate from the inherited pageSize that
     * initBottomBarActions sets.
     */
    int pageSize2;
    /**
     * Null means no entry is chosen, so loads go to the recent-danmu endpoint instead of the
     * per-aid/cid one.
     */
    VideoDetail.Videos selectedVideo;
    /**
     * The single in-flight page request: it is cancelled before a new one starts and on view
     * destruction, and cleared by both result handlers.
     */
    ApiCall currentRequest;
    /**
     * Accumulates across pages and is handed whole to the adapter each time; it is cleared only
     * when a non-null page 1 arrives.
     */
    List<Danmu> danmuList;
    EventBus4.Subscription2 busVideoSubscription;
    EventBus4.Subscription2 busDanmuSubscription;
    EventBus4.Subscription2 busDetailSubscription;
    /**
     * True from onViewCreated until onDestroyView; the isCancel callbacks read it to ignore late
     * results.
     */
    boolean isAttached;

    /**
     * Sets the inherited pageSize to 12 by parsing the constant string; no arguments are set, so
     * onActivityCreated posts no initial selection for this instance.
     */
    public static DanmuListFragment initBottomBarActions() {
        DanmuListFragment danmuListFragment = new DanmuListFragment();
        String str = "12";
        danmuListFragment.pageSize = Integer.parseInt(str);
        return danmuListFragment;
    }

    public DanmuListFragment() {
        page = 0;
        pageSize2 = 20;
        danmuList = new ArrayList<Danmu>();
    }

    /**
     * onActivityCreated reads aid and name back; an aid of 0 means no preselected video.
     */
    public static DanmuListFragment newInstance(long aid, String name) {
        DanmuListFragment danmuListFragment = new DanmuListFragment();
        Bundle arg = new Bundle();
        arg.putLong("bundle.data.aid", aid);
        arg.putString("bundle.data.video.name", name);
        danmuListFragment.setArguments(arg);
        return danmuListFragment;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.isAttached = true;
        // The chosen video's title goes on the first tab, and its entry list is fetched into the
        // menu.
        this.busVideoSubscription = EventBus4.getInstance().register(VideoItem.class, new EventBus4.Subscriber2<VideoItem>() {
            @Override
            public void onBusEvent(VideoItem videoItem) {
                DanmuListFragment.this.dropDownMenu.setFirstTabText(videoItem.title);
                DanmuListFragment.this.loadVideoDetail(videoItem);
                DanmuListFragment.this.dropDownMenu.selectedAid = videoItem.aid;
            }
        });
        // A VideosHolder with an entry enables the second tab, while one with null videos returns
        // to all recent danmu and disables it. In both cases the list reloads from page 1.
        this.busDanmuSubscription = EventBus4.getInstance().register(VideosHolder.class, new EventBus4.Subscriber2<VideosHolder>() {
            @Override
            public void onBusEvent(VideosHolder videosHolder) {
                DanmuListFragment.this.selectedVideo = videosHolder.videos;
                if (DanmuListFragment.this.selectedVideo != null) {
                    DanmuListFragment.this.dropDownMenu.setSecondTabText(DanmuListFragment.this.selectedVideo.title);
                    UploadReporter.reportDanmukuSelectClick(1, 1);
                    DanmuListFragment.this.updateMenuState(1);
                } else {
                    DanmuListFragment.this.updateMenuState(0);
                    UploadReporter.reportDanmukuSelectClick(0, 0);
                }
                DanmuListFragment.this.onRefresh();
            }
        });
        // Any PositionEvent only closes the open menu; its position is not read.
        this.busDetailSubscription = EventBus4.getInstance().register(DanmuListFragment.PositionEvent.class, new EventBus4.Subscriber2<DanmuListFragment.PositionEvent>() {
            @Override
            public void onBusEvent(DanmuListFragment.PositionEvent positionEvent) {
                DanmuListFragment.this.dropDownMenu.dismissMenu();
            }
        });


    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // With a nonzero aid, the video is preselected by posting the same two events a menu
        // choice produces, which the subscriptions registered in onViewCreated receive. The
        // holder's entry carries only aid and title.
        if (this.getArguments() != null) {
            long aid = this.getArguments().getLong("bundle.data.aid", 0L);
            String name = this.getArguments().getString("bundle.data.video.name");
            if (aid != 0L) {
                VideoDetail.Videos videos = new VideoDetail.Videos();
                videos.aid = aid;
                videos.title = name;
                VideoItem newItem = new VideoItem();
                newItem.aid = aid;
                newItem.title = name;
                EventBus4.getInstance().post(newItem);
                EventBus4.getInstance().post(new VideosHolder(videos));
                this.dropDownMenu.selectedAid = aid;
                this.dropDownMenu.initAdapters(aid);
            }
        }

    }

    // Enables the second menu tab only when a video is selected
    private void updateMenuState(int enable) {
        // Child 1 of the menu container is the second tab; if it is absent nothing changes. Any
        // nonzero value enables the tab at full opacity, and 0 disables it and dims it to half.
        ViewGroup group = dropDownHead.getMenuContainer();
        View button = group.getChildAt(1);
        if (button != null) {
            boolean tmp = true;
            button.setEnabled(enable == 0 ? false : tmp);
            float alpha = enable == 0 ? 0.5F : 1.0F;
            button.setAlpha(alpha);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.isAttached = false;
        if (this.busVideoSubscription != null) {
            this.busVideoSubscription.unregister();
        }

        if (this.busDanmuSubscription != null) {
            this.busDanmuSubscription.unregister();
        }

        if (this.busDetailSubscription != null) {
            this.busDetailSubscription.unregister();
        }

        // Only the page request is tracked here; batch operations check isAttached through their
        // own isCancel.
        if (this.currentRequest != null) {
            this.currentRequest.cancel();
        }

    }

    @Override
    protected void setupData() {
        // An existing controller is reused rather than replaced, so later menu calls keep reaching
        // the same instance.
        if (this.dropDownMenu == null) {
            this.dropDownMenu = new CommentDropDownMenuController();
        }
        int size = 3;
        dropDownMenu.setup(getActivity(), this, super.dropDownHead, super.dropDownContent, size);
        // The first tab shows a fixed label until a VideoItem event replaces it, and the second
        // tab starts disabled.
        super.dropDownMenu.setFirstTabText("\u6700\u8fd1\u5f39\u5e55");
        this.updateMenuState(0);
    }

    private void loadVideoDetail(VideoItem videoItem) {
        if (this.dropDownMenu != null && videoItem != null) {
            // A VideoItem with aid 0 and no name clears the menu's entry list instead of fetching
            // one.
            if (videoItem.aid == 0L && videoItem.name == null) {
                this.dropDownMenu.setVideoList((List) null);
            } else {
                String accessKey = MainRouteLauncher.getAccessKey();
                // A successful non-null result replaces the menu's list; a null body or an error
                // leaves the previous list in place. Results are dropped once activityDie returns
                // true.
                UpperCenterRequests.fetchVideoDetail(accessKey, videoItem.aid, new ApiCallback<VideoDetail>() {
                    @Override
                    public void onSuccess(@Nullable VideoDetail detail) {
                        if (detail != null) {
                            DanmuListFragment.this.dropDownMenu.setVideoList(detail.videos);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                    }

                    @Override
                    public boolean isCancel() {
                        return DanmuListFragment.this.activityDie();
                    }
                });
            }

        }
    }

    /**
     * The call has an effect only when the menu has both an adapter and a presenter and that
     * presenter is a ManuscriptListMenu; otherwise it does nothing.
     */
    public void setMenuData(long aid, List<DropDownMenuItem> items) {
        if (this.dropDownMenu != null && this.dropDownMenu.avAdapter != null && this.dropDownMenu.presenter != null) {
            if (this.dropDownMenu.presenter instanceof ManuscriptListMenu) {
                this.dropDownMenu.selectedAid = aid;
                this.dropDownMenu.selectedItems = items;
            }

        }
    }

    @Override
    void onRefresh() {
        super.onRefresh();
        // Zeroing page after the superclass refresh makes the next request ask for page 1, so
        // onPageLoaded clears the old list.
        this.page = 0;
        this.trackBatchAction();
    }

    @Override
    void loadMore() {
        // page is not reset, so the loader asks for the page after the last one loaded.
        super.loadMore();
        this.trackBatchAction();
    }

    // Without a selected video, the most recent danmu of all videos are loaded
    void trackBatchAction() {
        if (this.selectedVideo == null) {
            this.loadRecentDanmu();
        } else {
            this.loadDanmuByCid();
        }

    }

    private void loadRecentDanmu() {
        // Cancelling first keeps at most one page request pending, so a stale page cannot be
        // appended out of order.
        if (this.currentRequest != null) {
            this.currentRequest.cancel();
        }

        ++this.page;
        String accessKey = MainRouteLauncher.getAccessKey();
        this.currentRequest = ServiceFactory.create(UpperCenterApiService.class).getDanmuPageRecent(accessKey, this.page, this.pageSize2, "ctime");
        this.currentRequest.enqueue(new ApiCallback<DanmuPage>() {
            @Override
            public void onSuccess(@Nullable DanmuPage danmuPage) {
                DanmuListFragment.this.onPageLoaded(danmuPage);
            }

            @Override
            public void onError(Throwable error) {
                DanmuListFragment.this.onLoadError();
            }

            @Override
            public boolean isCancel() {
                return !DanmuListFragment.this.isAttached;
            }
        });
    }

    private void loadDanmuByCid() {
        if (this.currentRequest != null) {
            this.currentRequest.cancel();
        }

        ++this.page;
        String accessKey = MainRouteLauncher.getAccessKey();
        // selectedVideo is non-null here because trackBatchAction routes here only in that case.
        this.currentRequest = ServiceFactory.create(UpperCenterApiService.class).getDanmuPage(accessKey, this.selectedVideo.aid, this.selectedVideo.cid, this.page, this.pageSize2, "ctime");
        this.currentRequest.enqueue(new ApiCallback<DanmuPage>() {
            @Override
            public void onSuccess(@Nullable DanmuPage danmuPage) {
                DanmuListFragment.this.onPageLoaded(danmuPage);
            }

            @Override
            public void onError(Throwable error) {
                DanmuListFragment.this.onLoadError();
            }
        });
    }

    public List<DropDownMenuItem> getMenuItems() {
        return this.dropDownMenu != null && this.dropDownMenu.avAdapter != null && this.dropDownMenu.avAdapter.items != null ? this.dropDownMenu.avAdapter.items : null;
    }

    /**
     * For example, after a refresh page is 1 and a page of 20 replaces the list. A loadMore makes
     * page 2; if that comes back empty, the no-data view shows and page returns to 1, so the next
     * loadMore asks for 2 again. An empty page 1 clears the adapter instead. A null body only
     * resets the loading state and leaves page unchanged.
     */
    private void onPageLoaded(DanmuPage page) {
        this.currentRequest = null;
        this.stopRefreshing();
        this.hideLoadingView();
        this.hideLoadingImage();
        this.isLoading = false;
        if (page != null) {
            if (this.page == 1) {
                this.danmuList.clear();
            }

            if (page.list != null && page.list.size() > 0) {
                this.danmuList.addAll(page.list);
                this.adapter.setData(this.danmuList);
                this.showContent();
            } else {
                if (this.page > 1) {
                    this.showNoDataView();
                } else {
                    this.adapter.clear();
                    this.showSearchFailedImage();
                }

                --this.page;
            }
        }

    }

    /**
     * A failed page 1 shows the full-screen error image. Later failures show the inline error view
     * only when items are already listed. In every case page steps back so the same page is
     * retried.
     */
    private void onLoadError() {
        this.currentRequest = null;
        this.stopRefreshing();
        this.hideLoadingImage();
        this.hideLoadingView();
        this.isLoading = false;
        if (this.page == 1) {
            this.showLoadFailedImage();
        } else if (this.adapter.getItemCount() > 0) {
            this.showLoadFailedView();
        }

        --this.page;
    }

    /**
     * Each danmu becomes one op, with its oid as cid, its id as dmid and the shared pass value as
     * state. The whole list goes out as one JSON string in one request, and an empty list sends an
     * empty array. The response body is not inspected: the callback gets exactly one onSuccess or
     * onFailure.
     */
    @Override
    public void batchOperate(List<Danmu> list, int pass, @NonNull BatchOperationCallback callback) {
        List opList = new ArrayList<RequestOp>();
        for (final Danmu danmu : list) {
            RequestOp op = new RequestOp();
            op.cid = danmu.oid;
            op.dmid = danmu.id;
            op.state = pass;
            opList.add(op);
        }

        String accessKey = MainRouteLauncher.getAccessKey();
        String sb = JSON.toJSONString(opList);
        ServiceFactory.create(UpperCenterApiService.class).opDanmuBatch(accessKey, sb).enqueue(new ApiCallback<String>() {
            @Override
            public void onSuccess(@Nullable String result) {
                if (callback != null) {
                    callback.onSuccess();
                }

            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onFailure();
                }

            }

            @Override
            public boolean isCancel() {
                return !DanmuListFragment.this.isAttached;
            }
        });

    }

    /**
     * Bus event whose arrival closes the drop-down menu; the position field is carried but not
     * used here.
     */
    public static class PositionEvent {
        public int position;

        public PositionEvent() {
        }

        public PositionEvent(int position) {
            this.position = position;
        }
    }
}
