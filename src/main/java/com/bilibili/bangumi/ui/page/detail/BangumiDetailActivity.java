package com.bilibili.bangumi.ui.page.detail;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import app.player.DownloadClientListener;
import app.player.HandlerEntry;
import app.player.LongSparseArray2;
import app.player.ResourceIds2;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.bangumi.logic.page.detail.BangumiDetailViewModel;
import com.bilibili.bangumi.player.BangumiPlayerDelegate;
import com.bilibili.bangumi.ui.page.detail.download.BangumiDownloadFragment;
import com.bilibili.bangumi.ui.page.detail.download.EpisodeActionListener;
import com.bilibili.bangumi.ui.page.detail.download.SeasonEpDownloadPresenter;
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper;
import com.bilibili.bangumi.ui.page.detail.helper.DanmakuInputHelper;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.model.VideoDownloadSeasonEpEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A season's page (bilibili://bangumi/season, bilibili://pgc/season): the season under
 * "season_id", or an episode under "epid", loaded by BangumiDetailViewModel and shown by
 * BangumiDetailFragment below the season's player; the season's downloaded episodes come from the
 * download service.
 */
public class BangumiDetailActivity extends BangumiVerticalPlayerActivity
        implements DownloadClientListener<VideoDownloadSeasonEpEntry>, DetailClickHandler,
        EpisodeActionListener {

    private static final String FRAGMENT_TAG = "BangumiDetailFragment";

    private BangumiDetailViewModel viewModel;
    private SeasonEpDownloadPresenter downloadPresenter;
    private int downloadTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        viewModel = ViewModelProviders.of(this).get(BangumiDetailViewModel.class);
        initialized = viewModel.parseIntent(getIntent());
        super.onCreate(savedInstanceState);
        if (!initialized) {
            finish();
            return;
        }
        detailHelper = new DanmakuInputHelper();
        BangumiDetailFragment fragment = detailFragment();
        if (fragment == null) {
            fragment = new BangumiDetailFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(ResourceIds2.id.content_layout, fragment, FRAGMENT_TAG).commitNow();
        }
        fragment.setPlayerController(this);
        viewModel.getSeasonLiveData().observe(this, this::onSeasonLoaded);
        viewModel.loadSeason();
    }

    private void onSeasonLoaded(BangumiUniformSeason season) {
        if (season == null || season.seasonId == null) {
            return;
        }
        setPageTitle(season.title);
        if (downloadPresenter == null) {
            downloadPresenter = new SeasonEpDownloadPresenter(this, season.seasonId);
            downloadPresenter.bind(this);
        } else {
            downloadPresenter.sendQueryByKey(season.seasonId);
        }
    }

    private BangumiDetailFragment detailFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        return fragment instanceof BangumiDetailFragment ? (BangumiDetailFragment) fragment : null;
    }

    /** The layout's bar becomes the action bar before the player page sets it up. */
    @Override
    protected void setupToolbar() {
        ensureToolbar();
        super.setupToolbar();
    }

    @Override
    protected void initPlayer() {
        player = new BangumiPlayerDelegate();
        player.setContext(this);
        player.setListener(this);
    }

    /** The season's downloaded (or downloading) episodes by episode id. */
    public LongSparseArray2<VideoDownloadEntry<?>> getDownloadedEntries() {
        return downloadPresenter == null ? new LongSparseArray2<>() : downloadPresenter.sendRegister();
    }

    /** The download service's client that adds this season's episodes. */
    public SeasonEpDownloadPresenter pushViewport() {
        if (downloadPresenter == null) {
            BangumiUniformSeason season = viewModel.getCurrentSeason();
            downloadPresenter = new SeasonEpDownloadPresenter(this, season == null ? "" : season.seasonId);
            downloadPresenter.bind(this);
        }
        return downloadPresenter;
    }

    /** The season's rights may have changed (a purchase, a sign-in): they are asked again. */
    public void updateSeasonLimit() {
        viewModel.refreshSeasonRights();
    }

    /** The episode list was scrolled: the bar goes back to the page's scroll. */
    public void syncScrollState() {
        scrollToAppBar();
    }

    /**
     * The page's download button: the download panel (BangumiDownloadFragment) opens in
     * download_bottom_container, over the bar of its counters; closing it hides the bar.
     */
    public void onDownloadClick() {
        BangumiUniformSeason season = viewModel.getCurrentSeason();
        if (season == null) {
            return;
        }
        BangumiDownloadFragment panel = BangumiDownloadFragment.newInstance(season);
        panel.setRootView(downloadBottomContainer);
        panel.setDownloadListener(this);
        panel.show(getSupportFragmentManager());
    }

    /** The download panel's tab when it last closed; it reopens there. */
    public int getState() {
        return downloadTab;
    }

    public void setState(int state) {
        downloadTab = state;
    }

    /** The picked episodes go to the download service at this quality; the first one's id comes back. */
    public long queueDownloads(List<BangumiUniformEpisode> episodes, int quality, int carrierCode) {
        BangumiDetailFragment fragment = detailFragment();
        return fragment == null ? -1 : fragment.addDownloadEpisodes(episodes, quality, carrierCode);
    }

    /** An episode that the user may download: a free one, or any of a season that is paid for. */
    public boolean checkPlayPermission(BangumiUniformEpisode episode, int quality) {
        return !BangumiSeasonHelper.isEpisodePending(episode) || BangumiSeasonHelper.isPaid(viewModel.getCurrentSeason());
    }

    /** A preview season's episode not paid for opens the payment and stops the download. */
    public boolean checkEpisodePaid(BangumiUniformEpisode episode, int quality) {
        BangumiDetailFragment fragment = detailFragment();
        if (BangumiSeasonHelper.isPreview(viewModel.getCurrentSeason()) && !checkPlayPermission(episode, quality)
                && fragment != null) {
            fragment.showPayDialog();
            return false;
        }
        return true;
    }

    /** Any other episode that the user may not play yet opens the VIP purchase and stops the download. */
    public boolean checkVipEpisode(BangumiUniformEpisode episode, int quality) {
        BangumiDetailFragment fragment = detailFragment();
        if (!checkPlayPermission(episode, quality) && fragment != null) {
            fragment.buyVip();
            return false;
        }
        return true;
    }

    /** Episodes that "download all" could not queue: the first one asks for its payment or VIP. */
    public void onEpisodesSelected(List<BangumiUniformEpisode> episodes, int quality) {
        if (!episodes.isEmpty() && checkEpisodePaid(episodes.get(0), quality)) {
            checkVipEpisode(episodes.get(0), quality);
        }
    }

    /** A click of the download panel: type, quality, season and episode. */
    public void reportDownloadClick(String type, String quality, String seasonId, String epid) {
        InfoEyesManager.reportDeprecatedStatic("pgc_detail_download_click", "type", type, "quality", quality,
                "season_id", seasonId == null ? "" : seasonId, "epid", epid);
    }

    @Override
    public void onDownloadStart() {
        downloadBottomContainer.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadStop() {
    }

    @Override
    public void onEpisodeSelected(int spanCount, long epid) {
    }

    /** The page's own handlers for the full player: none beyond the player's. */
    public List<HandlerEntry> applyScrollState() {
        return new ArrayList<>();
    }

    @Override
    public void onLoadComplete() {
        BangumiDetailFragment fragment = detailFragment();
        if (fragment != null) {
            fragment.onEpisodeDownloadProgress(-1);
        }
    }

    @Override
    public void onEntriesChanged(@NonNull ArrayList<VideoDownloadSeasonEpEntry> list) {
        BangumiDetailFragment fragment = detailFragment();
        if (fragment == null) {
            return;
        }
        fragment.onDownloadEntriesUpdated(list);
        Fragment panel = getSupportFragmentManager().findFragmentByTag("BangumiDownloadFragment");
        if (panel instanceof BangumiDownloadFragment) {
            for (VideoDownloadSeasonEpEntry entry : list) {
                ((BangumiDownloadFragment) panel).onDownloadUpdate(entry.episode.episodeId);
            }
        }
    }

    /** An episode row of the page's lists: the episode (the row's tag) plays. */
    @Override
    public void onItemClick(View view, String from) {
        BangumiDetailFragment fragment = detailFragment();
        if (fragment != null && view.getTag() instanceof BangumiUniformEpisode) {
            fragment.selectEpisode((BangumiUniformEpisode) view.getTag());
        }
    }

    @Override
    public void onSectionClick(int sectionIndex) {
        BangumiDetailFragment fragment = detailFragment();
        if (fragment != null) {
            fragment.onPrevueSectionClick(sectionIndex);
        }
    }

    /** A sign-in or sign-out: the page asks the season's rights again, then the input bar shows the account. */
    @Override
    public void onChange(Topic topic) {
        BangumiDetailFragment fragment = detailFragment();
        if (fragment != null) {
            fragment.onAccountTopic(topic, () -> showTip(true, null));
        }
    }

    public void handleSignIn(SignInCallback callback) {
        if (callback != null) {
            callback.onSignedIn();
        }
    }

    @Override
    protected boolean interceptNavigationClick() {
        return false;
    }

    @Override
    protected boolean isProjectionHidden() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlayerReady() && !player.isPaused();
    }

    @Override
    public void onEpisodeChanged(@NonNull BangumiUniformEpisode episode, Bundle bundle) {
        viewModel.setCurrentEpisode(episode);
    }

    @Override
    public int getCurrentPage() {
        return viewModel.getPageIndex();
    }

    @Override
    public void reportEvent(String event, Object... args) {
        if (player != null) {
            player.dispatchEvent(event, args);
        }
    }

    @Override
    protected void onDestroy() {
        if (downloadPresenter != null) {
            downloadPresenter.unbind(this);
        }
        super.onDestroy();
    }
}
