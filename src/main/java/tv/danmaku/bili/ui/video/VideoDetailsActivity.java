package tv.danmaku.bili.ui.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bilibili.okretro.ApiCallback;

import app.player.CommentPageManager;
import app.player.ItemPagerAdapter2;
import app.player.NoOpCommentListener;
import app.player.PlayerHostActivityBase;
import app.player.PlayerLauncherFactory;
import app.player.VideoActionHelper;
import app.player.VideoDownloadClient;
import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;
import tv.danmaku.bili.ui.video.api.VideoApiService;
import tv.danmaku.bili.ui.video.api.VideoDetailLoader;
import tv.danmaku.bili.ui.video.api.VideoTripleLike;
import tv.danmaku.bili.ui.video.helper.CountFormatter;
import tv.danmaku.bili.ui.video.helper.DownloadDialogHelper;
import tv.danmaku.bili.ui.video.helper.VideoDetailDanmakuInputHelper;
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils;
import tv.danmaku.bili.ui.video.performance.PlayerTracerProvider;
import tv.danmaku.bili.ui.video.performance.PlayerUiTracer;
import tv.danmaku.bili.ui.video.viewmodel.UgcVideoModel;
import tv.danmaku.bili.ui.video.watchlater.VideoWatchLaterFragment;
import tv.danmaku.bili.ui.video.widgets.VideoDetailPagerSlidingTabStrip;
import tv.danmaku.biliplayer.viewmodel.EventBusModel;
import tv.danmaku.biliplayer.viewmodel.PlayerViewModel;

/**
 * The video detail page (bilibili://video/:avid, createIntent): the video's detail from the view
 * API (avid from the extras, a number or its text, or from the link's last segment; jumpFrom the
 * request's "from"), shown as its title, owner and counts, with the like action (VideoActionHelper:
 * signed out it opens the sign-in screen) reflected once the server takes it. The page's player is
 * the video page's launcher (PlayerLauncherFactory type 0), which embeds the demand player in
 * videoview_container and plays the page that the link's cid names, else the first page. Under
 * them the page's tabs (pager): the video's intro (PagesTitleProvider's VideoDetailFragment: its
 * sections and tags; its download sheet through the page's download client) and its
 * comments with their count (CommentPagePresenter, the comment module's list for the avid; a
 * comment's sub-pages open in sheets over the pager's frame). A video opened from the watch-later
 * list (watch_later=1 with its place in the list) shows the watch-later bar, whose arrow opens the
 * list's panel (VideoWatchLaterFragment) over the pages. Beside the tabs, the danmaku input
 * (VideoDetailDanmakuInputHelper; none on a watch-later page): its dialog's text goes to the
 * player as a danmaku (onDanmakuSent). The page's parts that pick another video or page (related
 * videos, the end page, the side bar, the pages list, the watch-later panel) post switch_video or
 * switch_page on the page's event bus: the page loads that video, or plays that page.
 */
public class VideoDetailsActivity extends AppCompatActivity implements PlayerTracerProvider {
    private final PlayerUiTracer tracer = new PlayerUiTracer();
    private long avid;
    private String from;
    @Nullable
    private BiliVideoDetail detail;
    @Nullable
    private PlayerHostActivityBase player;
    @Nullable
    private CommentPagePresenter commentPage;
    @Nullable
    private VideoDetailFragment introPage;
    @Nullable
    private VideoDownloadClient downloadClient;
    private VideoDetailDanmakuInputHelper danmakuInput;

    public static Intent createIntent(Context context, int avid) {
        return new Intent(context, VideoDetailsActivity.class).putExtra("avid", avid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the page's own toolbar is its only bar
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_video_details);
        UgcVideoModel.get(this).loadFromActivity(this);
        Bundle extras = getIntent().getExtras() == null ? Bundle.EMPTY : getIntent().getExtras();
        Uri data = getIntent().getData();
        Object value = extras.get("avid");
        String text = value != null ? value.toString() : data != null ? data.getLastPathSegment() : null;
        avid = text != null && TextUtils.isDigitsOnly(text) && !text.isEmpty() ? Long.parseLong(text) : 0;
        Object jumpFrom = extras.get("jumpFrom");
        from = jumpFrom == null ? "6" : jumpFrom.toString();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.video_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new VideoActionHelper(VideoDetailsActivity.this).likeVideo(detail, from, new VideoActionHelper.ActionCallback() {
                    @Override
                    public void onLikeChanged(boolean isLiked) {
                        bind();
                    }

                    @Override
                    public void onTripleLike(VideoTripleLike tripleLike) {
                    }
                });
            }
        });
        if (UgcVideoModel.get(this).getWatchLater()) {
            ViewGroup bar = (ViewGroup) findViewById(R.id.watch_later_bar);
            bar.setVisibility(View.VISIBLE);
            VideoWatchLaterFragment.Companion.create().initView(this, bar);
        }
        danmakuInput = new VideoDetailDanmakuInputHelper(this, getCoordinatorLayout(), UgcVideoModel.get(this).getWatchLater());
        EventBusModel.observe(this, "switch_video", new Observer<PlayerViewModel.EventBusPayload>() {
            @Override
            public void onChanged(@Nullable PlayerViewModel.EventBusPayload payload) {
                if (payload != null && !TextUtils.isEmpty(payload.getAid()) && TextUtils.isDigitsOnly(payload.getAid())) {
                    avid = Long.parseLong(payload.getAid());
                    UgcVideoModel.get(VideoDetailsActivity.this).setCid(-1);
                    stopPlayer();
                    load();
                }
            }
        });
        EventBusModel.observe(this, "switch_page", new Observer<BiliVideoDetail.Page>() {
            @Override
            public void onChanged(@Nullable BiliVideoDetail.Page page) {
                if (page != null && detail != null) {
                    UgcVideoModel.get(VideoDetailsActivity.this).setCid(page.mCid);
                    stopPlayer();
                    play();
                }
            }
        });
        load();
    }

    /** Asks the view API for the video and shows it; a failed load leaves the page as it is. */
    private void load() {
        new VideoDetailLoader().loadVideoDetail(new VideoApiService.VideoParamsMap.Builder(avid, from), new ApiCallback<BiliVideoDetail>() {
            @Override
            public void onSuccess(BiliVideoDetail result) {
                detail = result;
                bind();
                showPages();
                play();
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public boolean isCancel() {
                return isFinishing();
            }
        });
    }

    @Override
    public PlayerUiTracer getPlayerUiTracer() {
        return tracer;
    }

    /** The page's player: null until the video is loaded. */
    @Nullable
    public PlayerHostActivityBase getPlayer() {
        return player;
    }

    /** The bar over the player (its back button). */
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    /** Whether the page's window is attached (a load's answer is shown only then). */
    public boolean isAttached() {
        return ViewCompat.isAttachedToWindow(getWindow().getDecorView());
    }

    /** The danmaku input's text: the player sends it as a danmaku. */
    public void onDanmakuSent(String content) {
        if (player != null) {
            player.dispatchEvent("BasePlayerEventSendDanmu", content);
        }
    }

    /** The page's tabs, made once: the intro and the comment page for the video's avid. */
    private void showPages() {
        if (commentPage != null) {
            commentPage.setVideoDetail(detail);
            return;
        }
        downloadClient = new VideoDownloadClient(this, detail.mAvid);
        downloadClient.bind(this);
        PagesTitleProvider intro = new PagesTitleProvider();
        introPage = VideoDetailFragment.Companion.newInstance();
        introPage.setPlayerService(downloadClient);
        introPage.setFullscreenHelper(new DownloadDialogHelper(this));
        intro.setFragment(introPage);
        CommentPageManager pageManager = new CommentPageManager(this, getSupportFragmentManager(), (ViewGroup) findViewById(R.id.frame));
        commentPage = new CommentPagePresenter(this, detail.mAvid, -1, from, pageManager);
        commentPage.setBinder(pageManager.bindCallback(new NoOpCommentListener()));
        commentPage.setVideoDetail(detail);
        commentPage.setCounts(detail.mStat == null || detail.mStat.mComments == null ? "0" : detail.mStat.mComments);
        ItemPagerAdapter2 adapter = new ItemPagerAdapter2(this, getSupportFragmentManager());
        adapter.addItem(intro);
        adapter.addItem(commentPage);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        ((VideoDetailPagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(pager);
    }

    /** The share menu's download: the intro's download sheet. */
    public void showDownloadOptions() {
        if (introPage != null) {
            introPage.startDownload();
        }
    }

    /** The share menu's player info: the player shows its media info. */
    public void onPlayerVideoStop() {
        if (player != null) {
            player.dispatchEvent("BasePlayerEventShowMediaInfo");
        }
    }

    /** The share menu's player report: the player's feedback panel. */
    public void showPlayerFeedback() {
        if (player != null) {
            player.dispatchEvent("DemandPlayerEventFeedback");
        }
    }

    @Override
    protected void onDestroy() {
        if (downloadClient != null) {
            downloadClient.unbind(this);
        }
        super.onDestroy();
    }

    /** The page's tabs. */
    public View getPagerLayout() {
        return findViewById(R.id.pager);
    }

    /** The page's whole layout. */
    public ViewGroup getCoordinatorLayout() {
        return (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The bar over the pages: the player, the video's texts and actions, the tabs. */
    public ViewGroup getAppBarView() {
        return (ViewGroup) findViewById(R.id.appbar);
    }

    /** Loads the video's detail again (after a payment opened the whole video). */
    public void refreshDetail() {
        load();
    }

    private void stopPlayer() {
        if (player != null) {
            player.detachFragment();
            player = null;
        }
    }

    private void play() {
        UgcVideoModel model = UgcVideoModel.get(this);
        model.setDetail(detail);
        BiliVideoDetail.Page page = null;
        if (detail.mPageList != null) {
            for (BiliVideoDetail.Page candidate : detail.mPageList) {
                if (page == null || candidate.mCid == model.getCid()) {
                    page = candidate;
                }
            }
        }
        if (page == null) {
            introPage.setVideoDetail(detail, -1);
            return;
        }
        model.setPage(page);
        danmakuInput.refreshInputView(this, detail, page);
        introPage.setVideoDetail(detail, page.mCid);
        Bundle extras = new Bundle();
        extras.putParcelable("video", detail);
        extras.putParcelable("page", page);
        extras.putInt("key_video_container_res_id", R.id.videoview_container);
        player = (PlayerHostActivityBase) PlayerLauncherFactory.create(0).setContext(this).setExtras(extras);
        player.start();
        introPage.setEventTube(player);
    }

    private void bind() {
        if (detail == null) {
            return;
        }
        ((TextView) findViewById(R.id.video_title)).setText(detail.mTitle);
        ((TextView) findViewById(R.id.video_owner)).setText(detail.mOwner == null ? ""
                : getString(R.string.video_detail_owner, detail.mOwner.name));
        ((TextView) findViewById(R.id.video_stats)).setText(getString(R.string.video_detail_stats,
                CountFormatter.INSTANCE.formatNumericString(VideoDetailUtils.getPlays(detail), "0"),
                detail.mStat == null ? "0" : CountFormatter.INSTANCE.formatNumericString(detail.mStat.mDanmakus, "0")));
        bindAction(R.id.video_like, R.string.video_detail_like, VideoDetailUtils.getLikes(detail), VideoDetailUtils.isLiked(detail));
        bindAction(R.id.video_coin, R.string.video_detail_coin, VideoDetailUtils.getCoins(detail), VideoDetailUtils.isCoined(detail));
        bindAction(R.id.video_favorite, R.string.video_detail_favorite, VideoDetailUtils.getFavorites(detail), VideoDetailUtils.isFavorited(detail));
    }

    private void bindAction(int id, int label, int count, boolean done) {
        TextView action = (TextView) findViewById(id);
        action.setText(getString(label, CountFormatter.INSTANCE.formatCount(count, "0")));
        action.setSelected(done);
    }
}
