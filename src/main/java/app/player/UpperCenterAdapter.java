/*
 * Builds the uploader home screen as a stack of sections, each with its own view type number, and
 * fills them from one UpperCenterIndexBean. bindData hands each section its part of the data, may
 * replace the portal section with one of another type, and then refreshes. A VideoListManager,
 * created in initCallbacks before the sections, supplies the video list. It also reports upload
 * task events, which reload the list, schedule a message reload or ask before using mobile data.
 * The banner holder's auto-scroll follows the attach, detach and recycle callbacks.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.upper.api.bean.UpMessageBean;
import com.bilibili.upper.api.bean.UpperCenterIndexBean;
import com.bilibili.upper.api.bean.VideoItem;
import com.bilibili.upper.videoup.UploadTaskObserver;
import com.bilibili.upper.videoup.VideoUploadTask;

import java.util.List;

public class UpperCenterAdapter extends MultiSectionAdapter {

    final EmptySection headerAdapter;
    /**
     * 顶部banner
     */
    final BannerDelegate2 bannerAdapter;
    /**
     * 功能入口
     */
    PortalSection portalAdapter;
    OverviewAdapter infoAdapter;
    final TaskSection summaryAdapter;
    /**
     * 公告栏
     */
    NoticeSection noticeAdapter;
    /**
     * 充电排行前面的标题
     */
    final ChargeDelegate chargeAdapter;
    /**
     * 充电排行
     */
    final ChargeAdapter2 rankAdapter;
    final CommentHeaderAdapter repliesAdapter;

    /**
     * 评论
     */
    final CommentAdapter commentAdapter;

    /**
     * 推荐课程
     */
    AcademyDelegate academyAdapter;

    DraftSection statsAdapter;

    /**
     * 稿件投稿动态
     */
    final ManuscriptSection auditAdapter;

    /**
     * 稿件数据
     */
    final VideoHeaderSection videoAdapter;

    /**
     * 跑马灯消息
     */
    private final FlipperInfoSection scrollAdapter;

    /**
     * Bound to the main looper, so refreshTask runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // Reloads the up message; posted with a delay from the task listener.
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (context != null) {
                context.loadUpMessage(false);
            }
        }
    };

    /**
     * Dismissing the notice calls removeItem with position 0 and index -1.
     */
    public final NoticeSection.NoticeDismissListener refreshCallback = () -> {
        removeItem(0, -1);
        refresh();
    };

    final UpperCenterFragment context;
    private Context context2;
    /**
     * Created in initCallbacks, which the constructor runs first; bindData, reloadData and
     * clearData all dereference it.
     */
    private VideoListManager videoManager;
    /**
     * The last bean passed to bindData; clearData resets it to null.
     */
    private UpperCenterIndexBean upperCenterData;

    /**
     * Set on attach while empty and reset on detach.
     */
    BannerDelegate2.BannerHolder bannerHolder;

    public UpperCenterAdapter(UpperCenterFragment context) {
        this.context = context;
        this.context2 = context.getContext();
        // Must run before the sections are built, because it creates videoManager and its
        // listeners.
        initCallbacks();

        // Each number is a view type, and each section builds holders only for its own number, so
        // the numbers must differ. 413 is kept free for the wider portal section that
        // insertPortals may create.
        noticeAdapter = NoticeSection.create(412, refreshCallback);
        bannerAdapter = BannerDelegate2.create(400);
        portalAdapter = PortalSection.create(401);
        summaryAdapter = TaskSection.create(416);
        infoAdapter = OverviewAdapter.create(403, this);
        academyAdapter = AcademyDelegate.create(415, context);
        statsAdapter = DraftSection.create(414, context);
        videoAdapter = VideoHeaderSection.create(404);
        auditAdapter = ManuscriptSection.create(405, context);
        repliesAdapter = CommentHeaderAdapter.create(406);
        commentAdapter = CommentAdapter.create(407);
        chargeAdapter = ChargeDelegate.create(408);
        rankAdapter = ChargeAdapter2.create(409);
        headerAdapter = EmptySection.create(411);
        scrollAdapter = new FlipperInfoSection(402);

        // add by order
        appendSection(noticeAdapter);
        appendSection(bannerAdapter);
        appendSection(portalAdapter);
        appendSection(scrollAdapter);
        appendSection(summaryAdapter);
        appendSection(infoAdapter);
        appendSection(academyAdapter);
        appendSection(statsAdapter);
        appendSection(videoAdapter);
        appendSection(auditAdapter);
        appendSection(repliesAdapter);
        appendSection(commentAdapter);
        appendSection(chargeAdapter);
        appendSection(rankAdapter);
        appendSection(headerAdapter);

        this.rebuildIndex(false);
    }

    public void removeItem(int position, int index) {
        // An index past the end returns with nothing removed. An index of -1 removes no video but
        // still sends the notifications, which is how a dismissed notice updates row 0.
        if (index >= videoAdapter.videos.size()) return;
        if (index >= 0) {
            videoAdapter.videos.remove(index);
        }
        // While videos remain, only the one row at position is removed, and the rows after it are
        // redrawn.
        if (videoAdapter.videos.size() != 0) {
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, getItemCount() - position);
            this.rebuildIndex(false);
        } else {
            notifyItemRangeRemoved(position - 1, position);
            notifyItemRangeChanged(position - 1, getItemCount() - position);
            this.rebuildIndex(false);
            this.rebuildIndex(false);
        }
    }

    public void bindData(UpperCenterIndexBean data) {
        // Null data is ignored, and the previous bean stays in place.
        if (data == null) return;
        this.upperCenterData = data;

        // Sections receive their fields directly; nothing is redrawn until the single refresh at
        // the end.
        noticeAdapter.notice = data.latestNotice;

        bannerAdapter.banners = data.banners;
        if (data.banners != null && data.banners.size() > 0) {
            // The view event is reported on every bind that has banners, not just the first.
            InfoEyesManager.reportDeprecatedStatic("uper_center_banner_view");
        }
        // May remove the portal section and add a new one at index 2, after the notice and banner
        // sections.
        insertPortals(data);
        summaryAdapter.indexBean = data;
        infoAdapter.data = data;
        academyAdapter.data = data;
        statsAdapter.indexBean = data;
        // auditAdapter shares this same list object, so removals made by removeItem show in both
        // sections.
        videoAdapter.videos = videoManager.filterVideos(context2, data.archives, 2);
        auditAdapter.videos = videoAdapter.videos;
        auditAdapter.audits = data.auditList;
        auditAdapter.setMenuEnabled(data.interactTest);
        // Null replies give both comment sections a null list.
        repliesAdapter.comments = data.replies != null ? data.replies.result : null;
        repliesAdapter.setManageEnabled(data.interactTest);
        commentAdapter.comments = data.replies != null ? data.replies.result : null;
        commentAdapter.setManageMode(data.interactTest);
        chargeAdapter.charges = data.recentElecRanks;
        rankAdapter.charges = data.recentElecRanks;
        headerAdapter.indexBean = data;
        scrollAdapter.setItems(data.scrolls);

        refresh();
    }

    public void reloadData() {
        // Takes the list from the manager instead of the archives in the bean and redraws
        // everything; task state events call this.
        List<VideoItem> videos = videoManager.getVideos(context2, 2);
        videoAdapter.videos = videos;
        auditAdapter.videos = videos;
        notifyDataSetChanged();
    }

    public void onMessage(Context context, @Nullable UpMessageBean messageBean) {
        scrollAdapter.setMessage(context, messageBean);
    }


    private void insertPortals(UpperCenterIndexBean indexBean) {
        portalAdapter.indexBean = indexBean;
        // With no portals, the current section and its view type stay as they are.
        if (indexBean.portals == null || indexBean.portals.size() <= 0) return;
        // Starts at 3 and adds one for each portal whose more is 0. A total of 6 or more picks
        // type 413, otherwise 401. For example, 3 such portals give 6 and type 413; 2 give 5 and
        // type 401.
        int total = 3;
        for (int index = 0; index < indexBean.portals.size(); index++) {
            if (indexBean.portals.get(index).more == 0) total += 1;
        }
        // A new PortalSection is built because the view type is supplied only at creation.
        removeSection(portalAdapter);
        if (total >= 6) {
            portalAdapter = PortalSection.create(413);
        } else {
            portalAdapter = PortalSection.create(401);
        }
        portalAdapter.indexBean = indexBean;
        addSection(2, portalAdapter);
    }


    /**
     * Uses the same count as insertPortals. The wide case (total 6 or more) gives 4, and every
     * other case, including null data or no portals, gives 5. For example, four portals with more
     * 0 give 7, so the result is 4.
     */
    public static int computeSpanCount(UpperCenterIndexBean data) {
        if (data == null) {
            return 5;
        }
        if (data.portals != null && data.portals.size() > 0) {
            int total = 3;
            for (int index = 0; index < data.portals.size(); index++) {
                if (data.portals.get(index).more == 0) total += 1;
            }
            if (total >= 6) return 4;
            return 5;
        } else {
            return 5;
        }
    }

    public UpperCenterIndexBean getUpperCenterData() {
        return upperCenterData;
    }

    // Holder attached: starts the banner.
    @Override
    public void onViewAttachedToWindow(android.support.v7.widget.RecyclerView.ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);
        if (viewHolder instanceof BannerDelegate2.BannerHolder) {
            // Keeps the first attached banner holder until a detach clears it; auto-scroll is
            // started on the stored holder.
            if (bannerHolder == null) {
                bannerHolder = (BannerDelegate2.BannerHolder) viewHolder;
            }
            bannerHolder.startAutoScroll();
        }

    }

    // Holder detached: stops the banner and forgets it.
    @Override
    public void onViewDetachedFromWindow(android.support.v7.widget.RecyclerView.ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
        if (viewHolder instanceof BannerDelegate2.BannerHolder) {
            ((BannerDelegate2.BannerHolder) viewHolder).stopAutoScroll();
            bannerHolder = null;
        }
    }

    // Holder recycled: stops the banner.
    @Override
    public void onViewRecycled(android.support.v7.widget.RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        // A recycle stops scrolling but leaves bannerHolder as it is; only a detach clears it.
        if (viewHolder instanceof BannerDelegate2.BannerHolder) {
            ((BannerDelegate2.BannerHolder) viewHolder).stopAutoScroll();
        }
    }

    public void clearData() {
        this.upperCenterData = null;
        // Removes any pending delayed message reload so it does not run after the data is cleared.
        handler.removeCallbacks(refreshTask);
        videoManager.bindCallbacks(context2);
    }

    private void initCallbacks() {
        // The task's events (UploadTaskBase.notifyListeners): a finished, failed, started,
        // paused or cancelled task changes its row, so the list is reloaded; an up message
        // refreshes the message later.
        TaskListener taskListener = new TaskListener() {

            @Override
            public void onSuccess(String video) {
                reloadData();
            }

            @Override
            public void onFailure(String message) {
                reloadData();
            }

            @Override
            public void onStart() {
                reloadData();
            }

            @Override
            public void onPause() {
                reloadData();
            }

            @Override
            public void onResume() {
                reloadData();
            }

            @Override
            public void onCancel() {
                reloadData();
            }

            @Override
            public void onProgress(String progress) {

            }

            @Override
            public void onMessage(String message) {
                // Each message posts another reload 1.5 s later, and earlier pending posts are not
                // removed, so a burst of messages queues several reloads.
                handler.postDelayed(refreshTask, 1500);
            }
        };
        // The uploader's events (UploadTaskBase.notifyCallbacks): it pauses a task when the
        // network changes, which asks before going on over mobile data; a finished one reloads.
        UploadTaskObserver cb = new UploadTaskObserver() {

            @Override
            public void onTaskStart(VideoUploadTask data) {
            }

            @Override
            public void onTaskPause(VideoUploadTask data) {
                // context2 was taken from the fragment at construction and may be null, in which
                // case no warning or restart happens.
                if (context2 != null) {
                    showDataWarning(context2, data);
                }
            }

            @Override
            public void onTaskFinish(VideoUploadTask data) {
                reloadData();
            }
        };

        videoManager = new VideoListManager();
        videoManager.setTaskListener(taskListener);
        videoManager.setCallback(cb);
    }

    private void showDataWarning(final Context context, final VideoUploadTask task) {
        BiliPreferences pf  = BiliPreferences.getInstance(context);
        // The stored choice persists, so once the user has confirmed, later pauses restart the
        // task without asking.
        boolean free = pf.getBoolean("FREE_DATA", false);
        if (free) {
            if (task != null) {
                task.startTask();
            }
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.upper_network_changed)
                .setPositiveButton(R.string.upper_confirm, (dialog1, which) -> {
                    BiliPreferences instance = BiliPreferences.getInstance(context);
                    instance.putBoolean("FREE_DATA", true);
                    dialog1.dismiss();
                    if (task != null) {
                        task.startTask();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog1, which) -> dialog1.dismiss())
                .create();
        // The dialog is shown only while the fragment is visible; otherwise it is built but never
        // shown, and the task is not restarted here.
        if (this.context.isVisible()) {
            dialog.show();
        }
    }

}
