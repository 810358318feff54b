/*
 * Shows the information tab of a song detail page and passes user actions on it to a
 * SongInfoContract presenter, which answers through the SongInfoView methods. Data arrives in two
 * steps: showMediaState resets the page to a placeholder for a new media source, then
 * showDownloadState fills it from the loaded Song and decides which optional sections appear.
 * Optional sections sit in ViewStubs that are inflated at most once, on first need, each tracked
 * by a boolean flag; hide paths check that flag because the section's fields stay null until then.
 * The fields song, songId and coinTotal are shared state that click handlers read at click time,
 * so clicks act on whichever song was shown last. The presenter must be set through onResult
 * before onViewCreated attaches it, and it is detached in onDestroyView.
 */
package com.bilibili.music.app.ui.detail.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.CoinPayCallback;
import app.player.CoinPayHelper;
import app.player.FavoriteFolderDialog;
import app.player.HandlerFactory;
import app.player.MusicRouter;
import app.player.PageOpener;
import app.player.PayCoinParams;
import app.player.PayCoinParamsFactory;
import app.player.PayDialogs;
import app.player.QualityChooseDialog;
import app.player.R;
import android.support.transition.TransitionManager;

import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.AvLinkifier;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.MediaSourceUtils;
import com.bilibili.music.app.base.utils.MusicShareHelper;
import com.bilibili.music.app.base.utils.NetworkStateObserver;
import com.bilibili.music.app.base.utils.NumberFormatter;
import com.bilibili.music.app.base.utils.TimeFormatUtils;
import app.player.DensityUtils;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.AlbumFlagChecker;
import com.bilibili.music.app.domain.menus.MenuCategory;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.privilege.PrivilegeSourceImpl;
import com.bilibili.music.app.domain.privilege.ValidationResult;
import com.bilibili.music.app.domain.song.SongRepositoryImpl;
import com.bilibili.music.app.domain.song.Song;
import com.bilibili.music.app.domain.song.VideoBean;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.music.app.ui.detail.ContributorView;
import com.bilibili.music.app.ui.detail.SongDetailContract;
import com.bilibili.music.app.ui.menus.menulist.MenusContainerFragment;
import com.bilibili.music.app.ui.relationlist.SimilarSongsPager;
import com.bilibili.music.app.ui.search.SearchResultPager;
import com.bilibili.music.app.ui.view.MusicSpanTextView;
import com.bilibili.music.app.ui.view.TextSpanHelper;
import com.bilibili.opd.app.bizcommon.context.BaseBizActivity;
import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.FMResponse;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.PlayListProxy;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the view side of the song info contract and as the CoinPayCallback for coin payments
 * started from the coin button.
 */
public class SongInfoFragment extends PageRouter implements SongInfoContract.SongInfoView, CoinPayCallback {

    private ViewGroup songInfo;

    private LinearLayout songContent;
    private TextView songTitle;
    private TextView playCount;
    private TextView downloadStatus;
    private ImageView downloadIcon;
    private View foldButton;


    //Desc
    private TextView upTime;
    private MusicSpanTextView songDesc;
    private TextView pgcArtists;


    private View shareArea;
    private ImageView shareIcon;
    private TextView shareCount;


    private View downloadArea;
    private View favoriteArea;
    private ImageView favoriteIcon;
    private TextView favoriteCount;
    private MusicShareHelper shareHelper;
    private CoinPayHelper coinHelper;
    /**
     * Id of the song the last coin payment was started for; onResult adds the paid coins only
     * while this still equals the shown song's id, so a payment that finishes after the user moved
     * to another song leaves that song's count alone.
     */
    private long coinSongId;
    //upper info
    private View upperArea;
    private TextView upperName;
    private TextView upperFans;
    private TextView followButton;
    private ImageView upperIcon;
    private View officialBadge;

    //contributor area
    private ContributorView contributorView;

    //activity area
    private TextView activityTip;
    private View activityArea;
    private View activityClickArea;
    private TintTextView activityTitle;
    private TextView voteView;

    //album area
    private View albumGoto;
    private SimpleDraweeView albumCover;
    private TextView albumTitle;
    private TextView albumSubTitle;
    private View albumItemArea;

    private View commentArea;
    private TextView commentCount;
    private ImageView commentIcon;

    private View coinArea;
    private ImageView coinIcon;
    private TextView coinCount;

    //inflate views
    private View albumArea;
    private View recommArea;

    private View ugcMenuArea;
    private ScalableImageView ugcCover;
    private TextView ugcTitle;
    private TextView ugcAuthor;

    private View videoArea;
    private SimpleDraweeView videoCover;
    private TextView videoDuration;
    private TextView videoTitle;
    private TextView videoSubTitle;

    private TextView videoPlayCount;
    private TextView videoDanmuCount;

    private View hotSongList;
    /**
     * Three slots in each array, indexed alike: slot i of every array belongs to the i-th hot song
     * row.
     */
    private SimpleDraweeView[] hotCovers;
    private TextView[] hotTitles;
    private TextView[] hotPlayCounts;
    private TextView[] hotCommentCounts;
    private View[] hotItemAreas;

    /**
     * Set through onResult, either by newInstance or lazily by getPresenter; it can be null for a
     * fragment created another way, which is why attach, detach and several callbacks check it
     * first.
     */
    private SongInfoContract.Presenter presenter;

    //current mid of uper.
    private long uperMid;
    /**
     * Taken from the media source in showMediaState, so it is known even while song is still null;
     * favorite, cache, share and statistics calls read it.
     */
    private long songId;
    /**
     * Null between showMediaState and showDownloadState; handlers that need song data do nothing
     * while it is null.
     */
    private Song song;

    /**
     * Restarts from song.coinNum on every showDownloadState and grows by the coins paid in
     * onResult, e.g. 10 coins and a 2-coin payment show 12.
     */
    private long coinTotal;

    //views that needs inflated
    private boolean activityInited;
    /**
     * Each flag turns true once its ViewStub has been inflated. A ViewStub replaces itself on
     * inflate, so a second inflate through the same id would find no stub; the flag prevents that
     * and tells the hide code whether the section's fields exist.
     */
    private boolean contributorInited;
    private boolean upperInited;
    private boolean albumInited;
    private boolean recommInited;
    private boolean videoInited;
    private boolean hotInited;
    private boolean ugcInited;


    /**
     * Builds the fragment together with its presenter, which gets the song repository, privilege
     * source, this fragment as its view, and the network and account state streams; the presenter
     * is handed in through onResult so that onViewCreated can attach it.
     */
    public static SongInfoFragment newInstance(Context context) {
        final SongInfoFragment fragment = new SongInfoFragment();
        final SongInfoPresenter presenter = new SongInfoPresenter(
                SongRepositoryImpl.getInstance(context), PrivilegeSourceImpl.getInstance(), fragment,
                NetworkStateObserver.getInstance().observeState(), MusicContext.ensureTracker().observeAccount()
        );
        fragment.onResult(presenter);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.music_page_song_detail_info, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        songContent = (LinearLayout) view.findViewById(R.id.song_content);
        songInfo = (ViewGroup) view.findViewById(R.id.song_info);

        foldButton = view.findViewById(R.id.fold);
        songTitle = (TextView) view.findViewById(R.id.song_title);

        upTime = (TextView) view.findViewById(R.id.up_time);
        songDesc = (MusicSpanTextView) view.findViewById(R.id.song_desc);
        pgcArtists = (TextView) view.findViewById(R.id.pgc_artists);

        playCount = (TextView) view.findViewById(R.id.play_count);
        favoriteCount = (TextView) view.findViewById(R.id.favorite_count);
        favoriteIcon = (ImageView) view.findViewById(R.id.favorite);

        downloadIcon = (ImageView) view.findViewById(R.id.download);
        downloadStatus = (TextView) view.findViewById(R.id.download_status);
        downloadArea = view.findViewById(R.id.download_area);
        favoriteArea = view.findViewById(R.id.favorite_area);
        shareArea = view.findViewById(R.id.share_area);
        shareIcon = (ImageView) view.findViewById(R.id.share);
        shareCount = (TextView) view.findViewById(R.id.share_count);
        coinArea = view.findViewById(R.id.coin_area);
        coinCount = (TextView) view.findViewById(R.id.coin_count);
        coinIcon = (ImageView) view.findViewById(R.id.coin);

        commentArea = view.findViewById(R.id.comment_area);
        commentCount = (TextView) view.findViewById(R.id.comment_count);
        commentIcon = (ImageView) view.findViewById(R.id.comment);

        // Switching to comments is delegated to the parent fragment; when the parent does not
        // implement the song detail view, the click only reports the event.
        commentArea.setOnClickListener(v -> {
            DataStatistics.getInstance().reportEvent("song_detail_switch_comment_tab");
            Fragment fragment = getParentFragment();
            if (fragment instanceof SongDetailContract.SongDetailView) {
                ((SongDetailContract.SongDetailView) fragment).switchToCommentTab();
            }
        });


        // In FM mode the click is reported with the current FM song's recommendation id, otherwise
        // as a plain event; the payment itself does not depend on the play list type.
        coinArea.setOnClickListener(v -> {
            RxMediaPlayer<MediaSource> mediaPlayer = MusicContext.ensureTracker().getRxPlayer();
            if (mediaPlayer.getPlayListProxy().getCurrentType() == PlayListProxy.PlayListType.FM) {
                final FMResponse.FMSong fmSong = mediaPlayer.getPlayListProxy().getFmList().getCurrentSong();
                if (fmSong != null) {
                    DataStatistics.getInstance().reportClickWithExtra("radio_click_coin", fmSong.recId);
                }
            } else {
                DataStatistics.getInstance().reportEvent("song_detail_click_coin");
            }
            // Created on the first click and reused afterwards; this fragment is passed both as
            // the helper's host and as the callback that receives onResult.
            if (coinHelper == null) {
                coinHelper = new CoinPayHelper(this, this);
            }
            // Nothing is paid before the song details have arrived. The third argument is true
            // unless SongDetail.isTransVideo reports the song's attributes, and the song id is
            // stored after the request so onResult can match the result to this song.
            if (song != null) {
                PayCoinParams params = PayCoinParamsFactory.create(
                        3,
                        song.mSId,
                        !SongDetail.isTransVideo(song.songAttr),
                        song.mMId
                );
                coinHelper.tryPayCoins(params);
                coinSongId = song.mSId;
            }
        });

        // Expansion is kept in the button's selected flag: selected means the description and
        // artist lines show in full, unselected clamps both to one line. Only expanding is
        // reported to statistics.
        foldButton.setOnClickListener(v -> {
            if (foldButton.isSelected()) {
                songDesc.setMaxLines(1);
                pgcArtists.setMaxLines(1);
                foldButton.setSelected(false);
            } else {
                songDesc.setMaxLines(Integer.MAX_VALUE);
                pgcArtists.setMaxLines(Integer.MAX_VALUE);
                foldButton.setSelected(true);
                DataStatistics.getInstance().reportCategoryId("song_detail_expand_intro", songId);
            }
            // Layout has not been redone yet when this runs, so the transition still captures the
            // old bounds and animates to the new line limits.
            TransitionManager.beginDelayedTransition((ViewGroup) view);
        });

        // The artist text is the string built in updatePgcInfo; its first three characters are the
        // prefix left without underline there, so only the singers part becomes the search query.
        // Example: a trimmed text of nine characters searches for its last six.
        pgcArtists.setOnClickListener(v -> {
            String name = pgcArtists.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
                DataStatistics.getInstance().reportEvent("detail_click_pgc_name");
                name = name.subSequence(3, name.length()).toString();
                PageOpener.open(getContext(), new SearchResultPager(name, 0), -1);
            }
        });

        // Tapping the description toggles the same expansion as the fold button, but keeps its own
        // state in the view tag (non-null means expanded) and sets the fold button's selection to
        // match.
        songDesc.setOnClickListener(v -> {
            if (songDesc.getTag() == null) {
                songDesc.setMaxLines(Integer.MAX_VALUE);
                pgcArtists.setMaxLines(Integer.MAX_VALUE);
                songDesc.setTag(true);
                foldButton.setSelected(true);
            } else {
                songDesc.setMaxLines(1);
                pgcArtists.setMaxLines(1);
                songDesc.setTag(null);
                foldButton.setSelected(false);
            }
            TransitionManager.beginDelayedTransition((ViewGroup) view);
        });

        // A logged-out user is sent to login and nothing else happens. In FM mode the favorite is
        // toggled directly on the FM list, to the opposite of the icon's current selection; in
        // other modes the folder dialog lets the user choose folders.
        favoriteArea.setOnClickListener(v -> {
            if (!MusicContext.ensureTracker().createRouter().getAccountService().isLogin()) {
                showLoginRequired();
                return;
            }
            final PlayListProxy<MediaSource> playListProxy = MusicContext.ensureTracker().getRxPlayer().getPlayListProxy();
            if (playListProxy.getCurrentType() == PlayListProxy.PlayListType.FM) {
                playListProxy.getFmList().setFavorite(!favoriteIcon.isSelected(), songId);
                final FMResponse.FMSong fmSong = playListProxy.getFmList().getCurrentSong();
                if (fmSong != null) {
                    DataStatistics.getInstance().reportClickWithExtra("radio_quick_favor", fmSong.recId);
                }
            } else {
                DataStatistics.getInstance().reportCategoryId("song_detail_click_favor", songId);
                showCollectDialog();
            }
        });


        // Only FM mode reports a share click here; share() itself does nothing until the song is
        // loaded.
        shareArea.setOnClickListener(v -> {
            final PlayListProxy<MediaSource> playListProxy = MusicContext.ensureTracker().getRxPlayer().getPlayListProxy();
            if (playListProxy.getCurrentType() == PlayListProxy.PlayListType.FM) {
                final FMResponse.FMSong fmSong = playListProxy.getFmList().getCurrentSong();
                if (fmSong != null) {
                    DataStatistics.getInstance().reportClickWithExtra("radio_click_share", fmSong.recId);
                }
            }
            this.share();
        });

        // Attaching happens after every field and listener above is set, so callbacks arriving
        // from here on find the views ready.
        if (presenter != null) {
            presenter.attach();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to the parent fragment, so the detail page sees results
        // of requests started from this tab.
        getParentFragment().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inflates the uploader section on the first call and wires it: the area opens the uploader's
     * space, the follow button asks the presenter to toggle following. A null view or an earlier
     * inflate makes it a no-op.
     */
    private void initUpperViews(View view) {
        if (view == null || upperInited) {
            return;
        }
        final ViewStub viewStub = (ViewStub) view.findViewById(R.id.upper_stub);
        viewStub.inflate();
        upperArea = view.findViewById(R.id.upper_area);
        upperName = (TextView) view.findViewById(R.id.upper_name);
        upperFans = (TextView) view.findViewById(R.id.upper_fans);
        followButton = (TextView) view.findViewById(R.id.follow);
        upperIcon = (ImageView) view.findViewById(R.id.upper_icon);
        officialBadge = view.findViewById(R.id.official_badge);

        upperArea.setOnClickListener(v -> {
            openUploaderSpace();
            DataStatistics.getInstance().reportCategoryId("song_detail_click_upper", songId);
        });
        followButton.setOnClickListener(v -> {
            final PlayListProxy<MediaSource> playListProxy = MusicContext.ensureTracker().getRxPlayer().getPlayListProxy();
            // In FM mode only a follow (button not yet selected) is reported; unfollows go to the
            // presenter without a report.
            if (playListProxy.getCurrentType() == PlayListProxy.PlayListType.FM && !followButton.isSelected()) {
                final FMResponse.FMSong fmSong = playListProxy.getFmList().getCurrentSong();
                if (fmSong != null) {
                    DataStatistics.getInstance().reportClickWithExtra("radio_click_follow", fmSong.recId);
                }
            }
            presenter.toggleFollowUpper();
        });
        upperInited = true;
    }

    private void initContributorViews(View view) {
        if (view == null || contributorInited) {
            return;
        }
        final ViewStub viewStub = (ViewStub) view.findViewById(R.id.contributors);
        viewStub.inflate();
        contributorView = (ContributorView) view.findViewById(R.id.contributor);
        contributorInited = true;
    }


    /**
     * Inflates the activity section once; both listeners read the shared song field at click time,
     * so they act on the song shown when tapped.
     */
    private void initActivityViews(View view) {
        if (view == null || activityInited) {
            return;
        }
        final ViewStub viewStub = (ViewStub) view.findViewById(R.id.activities);
        viewStub.inflate();
        activityTip = (TextView) view.findViewById(R.id.activity_tip);
        activityArea = view.findViewById(R.id.activity_area);
        activityClickArea = view.findViewById(R.id.activity_click_area);
        activityTitle = (TintTextView) view.findViewById(R.id.activity_title);
        voteView = (TextView) view.findViewById(R.id.vote_view);

        activityInited = true;
        // Only the first activity's target is opened, the same one updateActivity displays.
        activityClickArea.setOnClickListener(v -> {
            if (song != null && song.activities != null && song.activities.size() != 0) {
                MusicRouter.open(getContext(), Uri.parse(song.activities.get(0).target), false);
            }
        });

        // Voting is optimistic: the first activity is marked voted and redrawn at once, then the
        // presenter is asked to record it, and setFavorited(false) flips it back on failure. An
        // activity already voted only shows a toast, and a logged-out user is sent to login first.
        voteView.setOnClickListener(v -> {
            if (song != null && song.activities != null && song.activities.size() != 0) {
                if (!MusicContext.ensureTracker().createRouter().getAccountService().isLogin()) {
                    MusicContext.ensureTracker().createRouter().getAccountService().startLogin(getContext(), null, -1);
                    return;
                }
                Song.Activity activity = song.activities.get(0);
                if (activity.voted()) {
                    ToastUtils.show(getContext(), getString(R.string.music_activity_has_voted), 0);
                } else {
                    // voted() is false on this branch, so this sets the vote to true.
                    activity.setVote(!activity.voted());
                    updateActivityView(activity);
                    presenter.checkFavoriteState(song.mSId, activity.id);
                }
            }
        });

    }

    /**
     * Inflates the hot songs block, whose more link opens the uploader's song list by the song's
     * member id, and collects its three fixed rows into the parallel arrays.
     */
    private void initHotSongViews(View view) {
        if (view == null || hotInited) {
            return;
        }
        final ViewStub viewStub = (ViewStub) view.findViewById(R.id.hot_songs_stub);
        viewStub.inflate();
        hotSongList = view.findViewById(R.id.hot_song_list);
        view.findViewById(R.id.hot_goto).setOnClickListener(v -> {
            if (song != null) {
                DataStatistics.getInstance().reportEvent("detail_click_song_more");
                openUri("bilibili://music/uper/" + song.mMId);
            }
        });

        hotCovers = new SimpleDraweeView[3];
        hotCovers[0] = (SimpleDraweeView) view.findViewById(R.id.cover_1);
        hotCovers[1] = (SimpleDraweeView) view.findViewById(R.id.cover_2);
        hotCovers[2] = (SimpleDraweeView) view.findViewById(R.id.cover_3);

        hotTitles = new TextView[3];
        hotTitles[0] = (TextView) view.findViewById(R.id.title_1);
        hotTitles[1] = (TextView) view.findViewById(R.id.title_2);
        hotTitles[2] = (TextView) view.findViewById(R.id.title_3);

        hotPlayCounts = new TextView[3];
        hotPlayCounts[0] = (TextView) view.findViewById(R.id.play_count_1);
        hotPlayCounts[1] = (TextView) view.findViewById(R.id.play_count_2);
        hotPlayCounts[2] = (TextView) view.findViewById(R.id.play_count_3);

        hotCommentCounts = new TextView[3];
        hotCommentCounts[0] = (TextView) view.findViewById(R.id.comment_count_1);
        hotCommentCounts[1] = (TextView) view.findViewById(R.id.comment_count_2);
        hotCommentCounts[2] = (TextView) view.findViewById(R.id.comment_count_3);

        hotItemAreas = new View[3];
        hotItemAreas[0] = view.findViewById(R.id.item_area_1);
        hotItemAreas[1] = view.findViewById(R.id.item_area_2);
        hotItemAreas[2] = view.findViewById(R.id.item_area_3);

        hotInited = true;
    }

    /**
     * Two menu slots, parallel like the hot arrays; the similar-songs slot before them is held in
     * separate fields.
     */
    private SimpleDraweeView[] recommCovers;
    private TextView[] recommTitles;
    private TextView[] recommSubtitles;

    /**
     * Inflates the recommend section once and binds the similar-songs slot plus the two menu slots
     * that updateRecommend fills.
     */
    private void initRecommViews(View view) {
        if (view == null || recommInited) {
            return;
        }
        final ViewStub viewStub = (ViewStub) view.findViewById(R.id.recomm_song_stub);
        viewStub.inflate();
        recommArea = view.findViewById(R.id.recomm_area);
        recommCover1 = (ImageView) view.findViewById(R.id.recomm_1);
        recommSubtitle1 = (TextView) view.findViewById(R.id.recomm_1_subtitle);
        recommTitle1 = view.findViewById(R.id.recomm_1_title);
        fakeHolder = view.findViewById(R.id.fake_holder);
        recommCovers = new SimpleDraweeView[2];
        recommCovers[0] = (SimpleDraweeView) view.findViewById(R.id.recomm_2);
        recommCovers[1] = (SimpleDraweeView) view.findViewById(R.id.recomm_3);

        recommTitles = new TextView[2];
        recommTitles[0] = (TextView) view.findViewById(R.id.recomm_2_title);
        recommTitles[1] = (TextView) view.findViewById(R.id.recomm_3_title);

        recommSubtitles = new TextView[2];
        recommSubtitles[0] = (TextView) view.findViewById(R.id.recomm_2_subtitle);
        recommSubtitles[1] = (TextView) view.findViewById(R.id.recomm_3_subtitle);

        recommInited = true;
    }

    /**
     * The section starts hidden; showUgcMenu makes it visible once a menu arrives.
     */
    private void initUgcMenuViews(View view) {
        if (view == null || ugcInited) {
            return;
        }
        final ViewStub viewStub = (ViewStub) view.findViewById(R.id.associated_ugc_menu);
        viewStub.inflate();
        ugcMenuArea = view.findViewById(R.id.ugc_menu_area);
        ugcCover = (ScalableImageView) view.findViewById(R.id.iv_cover);
        ugcTitle = (TextView) view.findViewById(R.id.tv_title);
        ugcAuthor = (TextView) view.findViewById(R.id.tv_author);

        ugcMenuArea.setVisibility(View.GONE);

        ugcInited = true;
    }

    /**
     * Starts hidden so an inflated section takes no space until updateVideo finds a video to show.
     */
    private void initVideoViews(View view) {
        if (view == null || videoInited) {
            return;
        }
        final ViewStub viewStub = (ViewStub) view.findViewById(R.id.associated_video_stub);
        viewStub.inflate();
        videoArea = view.findViewById(R.id.video_area);
        videoCover = (SimpleDraweeView) view.findViewById(R.id.video_cover);
        videoDuration = (TextView) view.findViewById(R.id.video_duration);
        videoTitle = (TextView) view.findViewById(R.id.video_title);
        videoSubTitle = (TextView) view.findViewById(R.id.sub_title);
        videoPlayCount = (TextView) view.findViewById(R.id.video_play_count);
        videoDanmuCount = (TextView) view.findViewById(R.id.video_danmu_count);

        videoArea.setVisibility(View.GONE);

        videoInited = true;
    }

    /**
     * Inflates the album block once; updateAlbum fills it and sets its listeners for each song.
     */
    private void initAlbumViews(View view) {
        if (view == null || albumInited) {
            return;
        }
        final ViewStub viewStub = (ViewStub) view.findViewById(R.id.album_stub);
        viewStub.inflate();
        albumArea = view.findViewById(R.id.album);
        albumGoto = view.findViewById(R.id.album_goto);
        albumCover = (SimpleDraweeView) view.findViewById(R.id.album_cover);
        albumTitle = (TextView) view.findViewById(R.id.album_title);
        albumSubTitle = (TextView) view.findViewById(R.id.album_sub_title);
        albumItemArea = view.findViewById(R.id.album_item_area);
        albumInited = true;
    }

    @Override
    public void onDestroyView() {
        // Detached before the views are torn down, so the presenter stops calling back into views
        // about to be released.
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroyView();
    }

    @Override
    public void showNetworkError() {
        ToastUtils.showShort(getContext(), R.string.music_error_no_net);
    }

    /**
     * Returning false leaves back handling to the default path.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void showMediaState(MediaSource mediaSource, int downloadState, boolean hasActivities) {
        // Without a view the call is posted through HandlerFactory and retried with the same
        // arguments; each run that still finds no view posts it again.
        if (getView() == null) {
            HandlerFactory.post(0, () -> showMediaState(mediaSource, downloadState, hasActivities));
        } else {
            // Resets the page for a new media source: the song is cleared, counts and action icons
            // are hidden, inflated sections are hidden, every action is disabled by
            // refreshDownloadState with a null song, and the title comes from the media source
            // name.
            songId = mediaSource.getId();
            song = null;

            //reset view
            songDesc.setText("");
            playCount.setText("-");
            foldButton.setVisibility(View.GONE);
            commentIcon.setVisibility(View.INVISIBLE);
            commentCount.setVisibility(View.INVISIBLE);

            coinIcon.setVisibility(View.INVISIBLE);
            coinCount.setVisibility(View.INVISIBLE);

            favoriteIcon.setVisibility(View.INVISIBLE);
            favoriteCount.setVisibility(View.INVISIBLE);
            downloadIcon.setVisibility(View.INVISIBLE);
            downloadStatus.setVisibility(View.INVISIBLE);

            shareIcon.setVisibility(View.INVISIBLE);
            shareCount.setVisibility(View.INVISIBLE);
            hideSections(mediaSource);
            refreshDownloadState(null, downloadState, hasActivities);
            updateTitle(mediaSource, null);
        }
    }

    /**
     * The media source name wins when present, which is why showDownloadState passes null for it.
     * With only a song, a first activity adds an activity tag unless the song attributes hide it;
     * otherwise the title gets the attribute flags and, when a Chinese title exists, that title as
     * subtitle. Without either the title is cleared.
     */
    private void updateTitle(@Nullable MediaSource mediaSource, @Nullable Song song) {
        if (mediaSource != null && !TextUtils.isEmpty(mediaSource.getName())) {
            TextSpanHelper.setTextWithSubtitleFlags(songTitle, mediaSource.getName(), null, 0);
        } else if (song != null && !TextUtils.isEmpty(song.mTitle)) {
            if (song.activities != null && song.activities.size() > 0 && !AlbumFlagChecker.hidesActivityTag(song.songAttr)) {
                TextSpanHelper.setActivityTag(songTitle, song.mTitle, song.activities.get(0).target);
            } else {
                TextSpanHelper.setTextWithSubtitleFlags(songTitle, song.mTitle, song.pgcInfo == null || TextUtils.isEmpty(song.pgcInfo.titleCHN) ? null : song.pgcInfo.titleCHN, song.songAttr);
            }
        } else {
            songTitle.setText("");
        }
    }

    /**
     * Hides the upload time and each optional section that has been inflated; uninflated sections
     * have null fields and nothing to hide. Contributor and activity sections are not touched here
     * and are handled by updateContributors and updateActivity.
     */
    private void hideSections(MediaSource mediaSource) {
        upTime.setVisibility(View.GONE);
        if (upperInited) {
            upperArea.setVisibility(View.GONE);
        }
        if (ugcInited) {
            ugcMenuArea.setVisibility(View.GONE);
        }
        if (videoInited) {
            videoArea.setVisibility(View.GONE);
        }
        if (recommInited) {
            recommArea.setVisibility(View.GONE);
        }
        if (hotInited) {
            hotSongList.setVisibility(View.GONE);
        }
        if (albumInited) {
            albumArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDownloadState(Song song, int downloadState, boolean hasActivities) {
        // Same repost rule as showMediaState: the call waits on HandlerFactory until the view
        // exists.
        if (getView() == null) {
            HandlerFactory.post(0, () -> showDownloadState(song, downloadState, hasActivities));
        } else {
            // The song becomes the state that click handlers read, and the coin total restarts
            // from the song's own count, dropping increments from earlier payments.
            this.uperMid = song.mMId;
            this.song = song;
            this.coinTotal = song.coinNum;
            commentIcon.setVisibility(View.VISIBLE);
            commentCount.setVisibility(View.VISIBLE);

            coinIcon.setVisibility(View.VISIBLE);
            coinCount.setVisibility(View.VISIBLE);

            favoriteIcon.setVisibility(View.VISIBLE);
            favoriteCount.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadStatus.setVisibility(View.VISIBLE);

            shareIcon.setVisibility(View.VISIBLE);
            shareCount.setVisibility(View.VISIBLE);

            // The upload time is hidden for songs that isPgc or isTransVideo report.
            upTime.setVisibility(AlbumFlagChecker.isPgc(song.songAttr) || SongDetail.isTransVideo(song.songAttr) ? View.GONE : View.VISIBLE);

            playCount.setText(NumberFormatter.formatCount(song.mPlayNum));
            // A zero count shows a label in place of the number, e.g. 0 shares shows the share
            // label while 1234 shows NumberFormatter's form of 1234; comments and favorites work
            // the same way.
            shareCount.setText(song.shareNum == 0 ? getString(R.string.music_share_text) : NumberFormatter.formatCount(song.shareNum));
            commentCount.setText(song.replyCount == 0 ? getString(R.string.music_comment_text) : NumberFormatter.formatCount(song.replyCount));
            favoriteCount.setText(song.mCollectNum == 0 ? getString(R.string.music_favo_text) : NumberFormatter.formatCount(song.mCollectNum));

            showCollectCount(song.hasCollected(), song.mCollectNum);
            foldButton.setSelected(false);
            // Pgc songs with pgcInfo show artists and the tie-up description and hide coins; every
            // other song shows coins and the plain intro.
            if (AlbumFlagChecker.isPgc(song.songAttr) && song.pgcInfo != null) {
                updatePgcInfo(song);
            } else {
                updateCoinArea(song);
            }
            // Each section updater decides for itself whether to inflate, fill or hide its block.
            updateAlbum(song);
            updateUpperInfo(song);
            updateContributors(song);
            updateActivity(song);
            updateRecommend(song);
            updateVideo(song);
            updateHotSongs(song);
            // Runs after the sections so that the follow button, inflated by updateUpperInfo for
            // non-pgc songs, already exists when refreshDownloadState checks upperInited and
            // enables it.
            refreshDownloadState(song, downloadState, hasActivities);
            updateTitle(null, song);

            // Only non-pgc songs reach initUpperViews, so only then is followButton inflated;
            // setFollowed uses it without a null check.
            if (!AlbumFlagChecker.isPgc(song.songAttr)) {
                setFollowed(song.hasFollowed());
            }
        }
    }

    @Override
    public void showMenu(MenuListPage.Menu menu) {
        // Same repost rule as the other show methods: waits until the view exists.
        if (getView() == null) {
            HandlerFactory.post(0, () -> showMenu(menu));
        } else {
            showUgcMenu(menu);
        }
    }

    /**
     * Shows the text clamped to one line and reports whether folding is needed: when it contains a
     * line break or its single-line width reaches the screen width less 44dp. Example: a 1080 px
     * screen at density 3 gives 1080 − 132 = 948 px, so a 950 px text needs folding. Empty text
     * hides the view and returns false.
     */
    private boolean bindTextView(CharSequence desc, TextView textView) {
        boolean needFolding = false;
        if (!TextUtils.isEmpty(desc)) {
            textView.setVisibility(View.VISIBLE);
            textView.setMaxLines(1);
            textView.setText(desc);
            String descStr = desc.toString();
            needFolding = descStr.contains("\n") || textView.getPaint().measureText(descStr) >= DensityUtils.getScreenWidth(getContext()) - DensityUtils.dpToPx(getContext(), 44.0F);
        } else {
            textView.setVisibility(View.GONE);
        }
        return needFolding;
    }

    /**
     * Layout for non-pgc songs: the coin area is visible, with a label in place of a zero count.
     * The artist line is hidden, and since binding null always returns false, the fold button
     * shows only when the linkified intro overflows.
     */
    private void updateCoinArea(Song song) {
        long coin = song.coinNum;
        coinArea.setVisibility(View.VISIBLE);
        coinCount.setVisibility(View.VISIBLE);
        coinIcon.setVisibility(View.VISIBLE);
        coinCount.setText(coin == 0 ? getString(R.string.music_add_coin_text) : NumberFormatter.formatCount(song.coinNum));
        pgcArtists.setVisibility(View.GONE);
        boolean desc1Overflow = bindTextView(null, pgcArtists);
        CharSequence desc = AvLinkifier.getInstance().linkifyAvNumbers(getContext(), song.mIntro);
        boolean descOverflow = bindTextView(desc, songDesc);
        foldButton.setVisibility(desc1Overflow || descOverflow ? View.VISIBLE : View.GONE);
    }

    /**
     * The artist line underlines everything after its first three characters, the part the artist
     * click searches. The description joins tieup, the Chinese tie-up name in parentheses when
     * present, and pgcintro on a new line when present; e.g. tieup "A", tieupCHN "B", intro "C"
     * gives "A(B)\nC", whose line break alone makes it foldable.
     */
    private void updatePgcInfo(Song song) {
        coinArea.setVisibility(View.GONE);
        coinCount.setVisibility(View.GONE);
        coinIcon.setVisibility(View.GONE);
        SpannableString spannableString = new SpannableString(getString(R.string.music_pgc_singer, song.pgcInfo.singers));
        spannableString.setSpan(new UnderlineSpan(), 3, spannableString.length(), 0);
        boolean desc2Overflow = bindTextView(spannableString, pgcArtists);
        String cnName = TextUtils.isEmpty(song.pgcInfo.tieupCHN) ? "" : ("(" + song.pgcInfo.tieupCHN + ")");
        String intro = TextUtils.isEmpty(song.pgcInfo.pgcintro) ? "" : ("\n" + song.pgcInfo.pgcintro);
        CharSequence desc = AvLinkifier.getInstance().linkifyAvNumbers(getContext(), song.pgcInfo.tieup + cnName + intro);
        boolean desc1Overflow = bindTextView(desc, songDesc);
        foldButton.setVisibility(desc1Overflow || desc2Overflow ? View.VISIBLE : View.GONE);
    }

    /**
     * These four fields make up the similar-songs slot of the recommend section, bound in
     * initRecommViews; fakeHolder takes that slot's place when there is no relation data.
     */
    private View fakeHolder;
    private ImageView recommCover1;
    private TextView recommSubtitle1;
    private View recommTitle1;

    /**
     * Pgc songs hide the uploader section if it exists. Others inflate it; it is then hidden again
     * for isTransVideo songs and otherwise filled with avatar, name, fan count and upload time.
     */
    private void updateUpperInfo(Song song) {
        if (AlbumFlagChecker.isPgc(song.songAttr)) {
            if (upperInited) {
                upperArea.setVisibility(View.GONE);
            }
        } else {
            initUpperViews(getView());
            upperArea.setVisibility(SongDetail.isTransVideo(song.songAttr) ? View.GONE : View.VISIBLE);
            if (!SongDetail.isTransVideo(song.songAttr)) {
                ImageLoader.INSTANCE.load(ImageUrlUtils.toSmallImageUrl(getContext(), song.mUpAvatarUrl), upperIcon);
                if (!TextUtils.isEmpty(song.mUpName)) {
                    upperName.setText(song.mUpName);
                } else {
                    upperName.setText("");
                }
                upperFans.setText(getString(R.string.music_detail_fans, NumberFormatter.formatCount(song.fans)));

                if (!TextUtils.isEmpty(song.mCTimeDisplay)) {
                    upTime.setText(song.mCTimeDisplay);
                } else {
                    upTime.setText("");
                }

                // Any certType other than -1 shows the official badge.
                officialBadge.setVisibility(song.certType != -1 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Inflates the contributor view only when there is at least one contributor; an empty or null
     * list hides it if it was inflated earlier.
     */
    private void updateContributors(Song song) {
        if (song.contributors == null || song.contributors.size() == 0) {
            if (contributorInited) {
                contributorView.setVisibility(View.GONE);
            }
        } else {
            initContributorViews(getView());
            contributorView.setVisibility(View.VISIBLE);
            contributorView.setData(song.contributors);
        }
    }

    /**
     * Only the first activity is shown; its tip text depends on whether the activity has ended.
     */
    private void updateActivity(Song song) {
        if (song.activities == null || song.activities.size() == 0) {
            if (activityInited) {
                activityArea.setVisibility(View.GONE);
            }
        } else {
            initActivityViews(getView());
            Song.Activity activity = song.activities.get(0);
            activityArea.setVisibility(View.VISIBLE);
            activityTip.setText(activity.isEnd() ? getString(R.string.music_joined_activity) : getString(R.string.music_joining_activity));
            activityTitle.setText(activity.title);
            updateActivityView(activity);
        }
    }

    /**
     * An ended activity gets a disabled vote button in the supplementary colour; a running one is
     * enabled in white, and is selected with the voted label when voted() is true.
     */
    private void updateActivityView(Song.Activity activity) {
        if (activity.isEnd()) {
            voteView.setTextColor(ContextCompat.getColor(getContext(), R.color.daynight_color_text_supplementary_dark));
            voteView.setText(getString(R.string.music_activity_end));
            voteView.setEnabled(false);
        } else {
            voteView.setEnabled(true);
            voteView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            if (activity.voted()) {
                voteView.setSelected(true);
                voteView.setText(getString(R.string.music_activity_voted));
            } else {
                voteView.setSelected(false);
                voteView.setText(getString(R.string.music_activity_vote));
            }
        }
    }

    /**
     * Shown only for pgc songs whose pgcInfo carries a menu; the row opens that menu's detail page
     * by id, and the goto link opens the first subcategory.
     */
    private void updateAlbum(Song song) {
        if (AlbumFlagChecker.isPgc(song.songAttr) && song.pgcInfo != null &&
                song.pgcInfo.pgcMenu != null) {
            initAlbumViews(getView());
            albumArea.setVisibility(View.VISIBLE);
            ImageLoader.INSTANCE.load(ImageUrlUtils.toMiddleImageUrl(getContext(), song.pgcInfo.pgcMenu.getCoverUrl()), albumCover);
            TextSpanHelper.setTextWithSubtitleFlags(albumTitle, song.pgcInfo.pgcMenu.getTitle(), song.pgcInfo.pgcMenu.getCnTitle(), 0);
            albumSubTitle.setText(song.pgcInfo.pgcMenu.getMbNames());
            albumItemArea.setOnClickListener(v -> {
                DataStatistics.getInstance().reportEvent("song_detail_click_belongAlbum");
                openUri("bilibili://music/menu/detail/" + song.pgcInfo.pgcMenu.getMenuId());
            });

            final List<MenuCategory.MenuSubCategory> subCategories = song.pgcInfo.pgcMenu.getSubCategories();
            // The listener is cleared because the view is reused across songs; otherwise a
            // previous song's subcategory would still open.
            if (subCategories == null || subCategories.isEmpty()) {
                albumGoto.setVisibility(View.GONE);
                albumGoto.setOnClickListener(null);
            } else {
                albumGoto.setVisibility(View.VISIBLE);
                albumGoto.setOnClickListener(v -> {
                    DataStatistics.getInstance().reportEvent("song_detail_click_similarAlbum");
                    if (getContext() != null) {
                        final MenuCategory.MenuSubCategory category = subCategories.get(0);
                        MenusContainerFragment.open(getContext(), category.cateId,
                                category.itemId, category.itemVal, "album");
                    }
                });
            }
        } else {
            if (albumInited) {
                albumArea.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Inflates the section if needed and always shows it; the cover only loads while a context
     * exists, but the texts and listener are set either way.
     */
    private void showUgcMenu(MenuListPage.Menu menu) {
        initUgcMenuViews(getView());
        ugcMenuArea.setVisibility(View.VISIBLE);
        if (getContext() != null) {
            ImageLoader.INSTANCE.load(ImageUrlUtils.toSmallImageUrl(getContext(), menu.getCoverUrl()), ugcCover);
        }
        ugcTitle.setText(menu.getTitle());
        ugcAuthor.setText(menu.getUname());
        ugcMenuArea.setOnClickListener(v -> openUri("bilibili://music/menu/detail/" + menu.getMenuId()));
    }

    /**
     * Pgc songs hide the video section; others inflate it and show only the first video bean. Its
     * duration is multiplied by 1000 before formatting, e.g. 215 becomes 215000.
     */
    private void updateVideo(Song song) {
        if (AlbumFlagChecker.isPgc(song.songAttr)) {
            if (videoInited) {
                videoArea.setVisibility(View.GONE);
            }
        } else {
            initVideoViews(getView());
            if (song.videoBeans != null && song.videoBeans.size() > 0) {
                final VideoBean bean = song.videoBeans.get(0);
                videoArea.setVisibility(View.VISIBLE);
                videoArea.setOnClickListener(v -> {
                    DataStatistics.getInstance().reportEvent("click_video_entrance");
                    MusicRouter.openVideoPage(v.getContext(), bean.aid, bean.page);
                });
                ImageLoader.INSTANCE.load(ImageUrlUtils.toMiddleImageUrl(getContext(), bean.cover), videoCover);
                videoDuration.setText(TimeFormatUtils.formatDuration(bean.duration * 1000));
                videoTitle.setText(bean.title);
                videoSubTitle.setText(bean.ptitle);

                videoPlayCount.setText(NumberFormatter.formatCount(bean.playCount));
                videoDanmuCount.setText(NumberFormatter.formatCount(bean.commentCount));
            } else {
                videoArea.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The section is hidden for pgc songs, when the song's flags hide recommendations, or when
     * there are neither recommended menus nor relation data.
     */
    private void updateRecommend(Song song) {
        if (AlbumFlagChecker.isPgc(song.songAttr)) {
            if (recommInited) {
                recommArea.setVisibility(View.GONE);
            }
        } else {
            initRecommViews(getView());
            final boolean noSimSongList = ((song.recommendMenus == null || song.recommendMenus.size() == 0) && (song.relationData == null || song.relationData.totalCount == 0));
            boolean hideArea = AlbumFlagChecker.hidesRecommend(song.songAttr) ||
                    noSimSongList;
            recommArea.setVisibility(hideArea ? View.GONE : View.VISIBLE);
            int index;
            // The similar-songs slot needs relation data and then shows the song's own cover and
            // opens the similar-songs page; without it fakeHolder is shown in its place.
            if (!hideArea) {
                if (song.relationData == null || song.relationData.totalCount == 0) {
                    recommCover1.setVisibility(View.GONE);
                    recommTitle1.setVisibility(View.GONE);
                    recommSubtitle1.setVisibility(View.GONE);
                    fakeHolder.setVisibility(View.VISIBLE);
                } else {
                    recommCover1.setVisibility(View.VISIBLE);
                    recommTitle1.setVisibility(View.VISIBLE);
                    recommSubtitle1.setVisibility(View.VISIBLE);
                    fakeHolder.setVisibility(View.GONE);
                    ImageLoader.INSTANCE.load(ImageUrlUtils.toMiddleImageUrl(getContext(), song.mCoverUrl), recommCover1);
                    recommCover1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DataStatistics.getInstance().reportEvent("songdetail_click_similar");
                            PageOpener.open(v.getContext(), new SimilarSongsPager(song.mSId, song.mTitle), 0);
                        }
                    });
                }
                // Menus fill the slots from the left up to recommTitles.length; leftover slots
                // become invisible, keeping their space, and lose their listener. Example: one
                // menu fills slot 0 and hides slot 1; three menus fill both and the third is
                // ignored.
                for (index = 0; song.recommendMenus != null && index < song.recommendMenus.size() && index < recommTitles.length; index++) {
                    final MenuListPage.Menu menu = song.recommendMenus.get(index);
                    recommCovers[index].setVisibility(View.VISIBLE);
                    recommCovers[index].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DataStatistics.getInstance().reportEvent("songdetail_click_menu_contain");
                            openUri("bilibili://music/menu/detail/" + menu.getMenuId());
                        }
                    });
                    recommTitles[index].setVisibility(View.VISIBLE);
                    recommSubtitles[index].setVisibility(View.VISIBLE);
                    ImageLoader.INSTANCE.load(ImageUrlUtils.toMiddleImageUrl(getContext(), menu.getCoverUrl()), recommCovers[index]);
                    recommTitles[index].setText(menu.getTitle());
                }
                for (; index < recommTitles.length; index++) {
                    recommCovers[index].setVisibility(View.INVISIBLE);
                    recommCovers[index].setOnClickListener(null);
                    recommTitles[index].setVisibility(View.INVISIBLE);
                    recommSubtitles[index].setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * Pgc songs hide the block; others inflate it, hide it when there are no hot songs, and
     * otherwise fill rows in order and make leftover rows gone, e.g. two songs show rows 0 and 1
     * and hide row 2. More than three songs are cut to three.
     */
    private void updateHotSongs(Song song) {
        if (AlbumFlagChecker.isPgc(song.songAttr)) {
            if (hotInited) {
                hotSongList.setVisibility(View.GONE);
            }
        } else {
            initHotSongViews(getView());
            List<SongDetail> songs = song.hotAudiosToSongDetail();
            int index;
            if (songs.size() == 0) {
                hotSongList.setVisibility(View.GONE);
            } else {
                hotSongList.setVisibility(View.VISIBLE);
                for (index = 0; index < songs.size() && index < hotCovers.length; index++) {
                    hotCovers[index].setVisibility(View.VISIBLE);
                    hotTitles[index].setVisibility(View.VISIBLE);
                    hotPlayCounts[index].setVisibility(View.VISIBLE);
                    hotCommentCounts[index].setVisibility(View.VISIBLE);
                    hotItemAreas[index].setVisibility(View.VISIBLE);
                    final SongDetail songDetail = songs.get(index);
                    ImageLoader.INSTANCE.load(ImageUrlUtils.toSmallImageUrl(getContext(), songDetail.coverUrl), hotCovers[index]);
                    // songAttr & ~2 clears the bit with value 2 before the flags decorate the
                    // title, e.g. 7 becomes 5.
                    TextSpanHelper.setTextWithFlags(hotTitles[index], songDetail.title, songDetail.songAttr & ~2, false);
                    hotPlayCounts[index].setText(NumberFormatter.formatCount(songDetail.playNum));
                    hotCommentCounts[index].setText(NumberFormatter.formatCount(songDetail.commentNum));
                    hotItemAreas[index].setOnClickListener(v -> {
                        // Plays the tapped song through MediaSourceUtils with this fragment as the
                        // caller.
                        MediaSourceUtils.playSource(songDetail, this, false);
                        DataStatistics.getInstance().reportEvent("detail_click_song_hot");
                    });
                }

                for (; index < hotCovers.length; index++) {
                    hotCovers[index].setVisibility(View.GONE);
                    hotTitles[index].setVisibility(View.GONE);
                    hotPlayCounts[index].setVisibility(View.GONE);
                    hotCommentCounts[index].setVisibility(View.GONE);
                    hotItemAreas[index].setVisibility(View.GONE);
                }
            }
        }

    }

    /** Follows the uploader (the detail page's follow menu item, after its login). */
    public void follow() {
        // Acts only while the button is not selected, so a repeated call cannot turn into an
        // unfollow through the toggle.
        if (presenter != null && followButton != null && !followButton.isSelected()) {
            presenter.toggleFollowUpper();
        }
    }

    /** The comment page's count, shown on the comment entry. */
    public void onStateChanged(int count) {
        // Null before onViewCreated; a count arriving earlier is dropped. Zero shows the comment
        // label, like setTab.
        if (commentCount != null) {
            commentCount.setText(count == 0 ? getString(R.string.music_comment_text) : NumberFormatter.formatCount(count));
        }
    }

    /**
     * Requires a loaded song because uperMid comes from it; the uploader page is opened through a
     * music URI carrying that member id.
     */
    public void openUploaderSpace() {
        if (song != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://music/uper?upmid=" + uperMid)));
        }
    }


    @Override
    public void showCollectCount(boolean collected, long collectNum) {
        // The icon's selected state is what the FM favorite toggle inverts, so it must mirror the
        // collected flag.
        favoriteIcon.setSelected(collected);
        favoriteCount.setText(collectNum == 0 ? getString(R.string.music_favo_text) :
                NumberFormatter.formatCount(collectNum));
    }

    /**
     * The dialog gets the song id and whether the song was already collected, false while the song
     * is not loaded; folder choices are forwarded to the presenter.
     */
    public void showCollectDialog() {
        final FavoriteFolderDialog dialog = new FavoriteFolderDialog();
        Bundle args = new Bundle();
        args.putLong("args_song_id", songId);
        args.putBoolean("args_pre_collected", song != null && song.hasCollected());
        dialog.setArguments(args);
        dialog.setSelectListener((candidate, position, isAllSelected) -> {
            if (presenter != null) {
                presenter.updateFavoriteFolders(candidate, position, isAllSelected);
            }
        });
        // A dialog shown after state saving would commit a fragment transaction the manager
        // rejects, so it is skipped then.
        if (!isStateSaved()) {
            dialog.show(getFragmentManager(), FavoriteFolderDialog.class.getSimpleName());
        }
    }


    @Override
    public void dismissDialog() {
        // Found by the same tag showCollectDialog uses, so only that dialog is dismissed.
        final FavoriteFolderDialog dialog = (FavoriteFolderDialog) getFragmentManager().findFragmentByTag(FavoriteFolderDialog.class.getSimpleName());
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void runAfterLogin(Runnable runnable) {
        // Asks for confirmation using the unfollow title and message and runs the runnable only on
        // the positive button; the negative button just closes.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.music_unfollow)
                .setMessage(R.string.music_unfollow_confirm)
                .setPositiveButton(R.string.music_yes, (dialog, which) -> {
                    runnable.run();
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.music_no, null)
                .create()
                .show();
    }

    @Override
    public void updateDownloadState(Song song, int downloadState, boolean hasActivities) {
        // A song that cannot be cached shows a disabled not-cachable state; a null song falls
        // through to the state switch.
        if (song != null && !song.isCachable) {
            downloadStatus.setText(R.string.music_not_cachable);
            downloadStatus.setEnabled(false);
            downloadIcon.setEnabled(false);
            downloadArea.setEnabled(false);
        } else {
            // Copied to a local so the delete dialog removes the song shown when the listener was
            // set, even if songId changes before the click.
            final long songId = this.songId;
            switch (downloadState) {
                // These four states share the caching label and open the local songs list.
                case 100:
                case 200:
                case 800:
                case 1600:
                    downloadStatus.setText(R.string.music_caching);
                    downloadStatus.setEnabled(true);
                    downloadIcon.setEnabled(true);
                    downloadArea.setEnabled(true);
                    // Relies on the host activity being a BaseBizActivity, whose startUri opens
                    // the local songs tab.
                    downloadArea.setOnClickListener(v ->
                            ((BaseBizActivity) getActivity()).startUri("bilibili://music/native/songs?tab_id=1"));
                    break;
                case 400:
                    downloadStatus.setText(R.string.music_cached);
                    downloadStatus.setEnabled(true);
                    downloadIcon.setEnabled(true);
                    downloadArea.setEnabled(true);
                    // A cached song offers deletion; confirming asks the presenter to remove the
                    // local audio for the captured id and shows the deleted toast right away,
                    // without waiting for the removal.
                    downloadArea.setOnClickListener(v -> new AlertDialog.Builder(getContext())
                            .setTitle(R.string.music_dialog_title_song_has_cached)
                            .setMessage(R.string.music_dialog_content_song_has_cached)
                            .setPositiveButton(R.string.music_dialog_cache_positive, (dialog, which) -> {
                                presenter.removeLocalAudio(songId);
                                ToastUtils.showShort(getContext(), R.string.music_toast_cache_deleted);
                            })
                            .setNegativeButton(R.string.music_dialog_cache_negative, null)
                            .create().show());
                    break;
                default:
                    downloadStatus.setText(R.string.music_cache);
                    // Caching is enabled only with a loaded song, hasActivities true and no
                    // limitation; the listener still checks song at click time.
                    downloadStatus.setEnabled(song != null && hasActivities && !AlbumFlagChecker.isLimited(song.limitation));
                    downloadIcon.setEnabled(song != null && hasActivities && !AlbumFlagChecker.isLimited(song.limitation));
                    // Same condition as the two lines above, written in inverted form.
                    downloadArea.setEnabled(song == null || !hasActivities || AlbumFlagChecker.isLimited(song.limitation) ? false : true);
                    downloadArea.setOnClickListener(v -> {
                        if (song != null) {
                            final PlayListProxy<MediaSource> playListProxy = MusicContext.ensureTracker().getRxPlayer().getPlayListProxy();
                            if (playListProxy.getCurrentType() == PlayListProxy.PlayListType.FM) {
                                final FMResponse.FMSong fmSong = playListProxy.getFmList().getCurrentSong();
                                if (fmSong != null) {
                                    DataStatistics.getInstance().reportClickWithExtra("radio_click_download", fmSong.recId);
                                }
                            } else {
                                // this.songId is read at click time, unlike the local captured for
                                // the delete dialog.
                                DataStatistics.getInstance().reportCategoryId("song_detail_click_cache", this.songId);
                            }
                            presenter.requestDownloadQuality();
                        }
                    });
                    break;
            }
        }

    }

    @Override
    public void showQualityOptions(ArrayList<AudioQuality> audioQualities, int downloadQuality) {
        // The presenter is passed as the dialog's listener, so the chosen quality goes straight to
        // it.
        QualityChooseDialog.newInstance(getFragmentManager(), audioQualities, downloadQuality, 1, true, presenter);
    }

    @Override
    public void showPrivilegeDenied(Song song, ValidationResult result) {
        PayDialogs.showPaymentDialog(this, song, result);
    }

    @Override
    public void setFollowed(boolean isFollowed) {
        // A followed state shows its text with no icon; otherwise the follow icon is added on the
        // left with its intrinsic size as bounds, which setCompoundDrawables needs since it does
        // not size drawables itself.
        followButton.setText(isFollowed ? R.string.music_has_followed : R.string.music_follow);
        followButton.setSelected(isFollowed);
        if (isFollowed) {
            followButton.setCompoundDrawables(null, null, null, null);
        } else {
            final Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.music_detail_follow_icon);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            followButton.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public void showCollectResult(boolean success, boolean finalCollected) {
        // finalCollected is the intended state: true picks the favorite messages, false the cancel
        // messages.
        if (!success) {
            ToastUtils.showShort(getContext(), finalCollected ? R.string.music_song_detail_favor_failed : R.string.music_song_detail_favor_cancel_failed);
        } else {
            ToastUtils.showShort(getContext(), finalCollected ? R.string.music_song_favo_success : R.string.music_song_detail_favor_canceled);
        }
    }

    @Override
    public void showFollowResult(boolean success, boolean isLimited, boolean follow) {
        // A limited result wins over success; otherwise follow being true selects the unfollow
        // texts.
        if (isLimited) {
            ToastUtils.showShort(getContext(), R.string.music_followed_limited);
        } else if (success) {
            ToastUtils.showShort(getContext(), follow ? R.string.music_unfollowed : R.string.music_follow_success);
        } else {
            ToastUtils.showShort(getContext(), follow ? R.string.music_unfollow_fail : R.string.music_follow_fail);
        }
    }

    @Override
    public void showLoginRequired() {
        MusicContext.ensureTracker().createRouter().getAccountService().startLogin(getContext(), null, -1);
    }


    @Override
    public void refreshDownloadState(Song song, int downloadState, boolean hasActivities) {
        // Favorite, coin and comment need a loaded song, hasActivities and no limitation; share
        // needs only a loaded, unlimited song; follow and uploader areas ignore limitation and are
        // touched only once inflated. A null song therefore disables all of them, which
        // showMediaState relies on.
        favoriteIcon.setEnabled(song != null && hasActivities && !AlbumFlagChecker.isLimited(song.limitation));
        favoriteCount.setEnabled(song != null && hasActivities && !AlbumFlagChecker.isLimited(song.limitation));
        favoriteArea.setEnabled(song != null && hasActivities && !AlbumFlagChecker.isLimited(song.limitation));

        coinIcon.setEnabled(song != null && hasActivities && !AlbumFlagChecker.isLimited(song.limitation));
        coinCount.setEnabled(song != null && hasActivities && !AlbumFlagChecker.isLimited(song.limitation));
        coinArea.setEnabled(song != null && hasActivities && !AlbumFlagChecker.isLimited(song.limitation));

        shareIcon.setEnabled(song != null && !AlbumFlagChecker.isLimited(song.limitation));
        shareCount.setEnabled(song != null && !AlbumFlagChecker.isLimited(song.limitation));
        shareArea.setEnabled(song != null && !AlbumFlagChecker.isLimited(song.limitation));

        commentArea.setEnabled(song != null && hasActivities && !AlbumFlagChecker.isLimited(song.limitation));
        commentIcon.setEnabled(song != null && hasActivities && !AlbumFlagChecker.isLimited(song.limitation));
        commentCount.setEnabled(song != null && hasActivities && !AlbumFlagChecker.isLimited(song.limitation));

        if (upperInited) {
            followButton.setEnabled(song != null && hasActivities);
            upperArea.setEnabled(song == null || !hasActivities ? false : true);
        }


        // The cache button is handled last, by updateDownloadState.
        updateDownloadState(song, downloadState, hasActivities);
    }

    @Override
    public void setTab(int tabCount) {
        commentCount.setText(tabCount == 0 ? getString(R.string.music_comment_text) : NumberFormatter.formatCount(tabCount));
    }

    @Override
    public void setFavorited(boolean favorited) {
        // Reports the outcome of the vote recorded by voteView's click; on failure the optimistic
        // vote flag is flipped back and the button redrawn.
        ToastUtils.show(getContext(), favorited ? getString(R.string.music_activity_vote_success) :
                getString(R.string.music_error_timeout), 0);
        if (!favorited) {
            //set unvoted state
            if (song != null) {
                if (song.activities != null && song.activities.size() > 0) {
                    Song.Activity activity = song.activities.get(0);
                    activity.setVote(!activity.voted());
                    updateActivityView(activity);
                }
            }
        }
    }

    /**
     * Makes sure the helper exists and, when a song is loaded, validates it against the song and
     * its category before returning it.
     */
    public MusicShareHelper getShareHelper() {
        ensureShareHelper();
        if (song != null) {
            shareHelper.validateSong(song, song.cate);
        }
        return shareHelper;
    }

    private void ensureShareHelper() {
        if (shareHelper == null) {
            // The callback counts a finished share only for the current songId, incrementing both
            // song.shareNum and the label, e.g. 41 becomes 42.
            shareHelper = new MusicShareHelper(getActivity(), songId1 -> {
                if (songId1 == songId) {
                    shareCount.setText(NumberFormatter.formatCount(++song.shareNum));
                }
            });
        }
    }

    /**
     * isTransVideo songs use the plain share, others the full song share; nothing happens before
     * the song loads.
     */
    private void share() {
        ensureShareHelper();
        if (song != null) {
            if (SongDetail.isTransVideo(song.songAttr)) {
                shareHelper.shareSongPlain(song, song.cate);
            } else {
                shareHelper.shareSong(song, song.cate);
            }
        }
    }

    @Override
    public void onResult(SongInfoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Creates the presenter lazily with the same dependencies as newInstance, for a fragment made
     * without it.
     */
    public SongInfoContract.Presenter getPresenter() {
        if (presenter == null) {
            presenter = new SongInfoPresenter(
                    SongRepositoryImpl.getInstance(getContext()),
                    PrivilegeSourceImpl.getInstance(),
                    this,
                    NetworkStateObserver.getInstance().observeState(),
                    MusicContext.ensureTracker().observeAccount()
            );
            onResult(presenter);
        }
        return presenter;
    }

    @Override
    public void onResult(boolean success, String message, int resultCode, int coinSong) {
        // Payment results can arrive after the fragment left its activity or lost its view; both
        // cases are ignored.
        if (getActivity() == null) {
            return;
        }
        final View view = getView();
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShort(getContext(), message);
        }
        if (success) {
            // coinSongId of 0 means no payment was started from here; the count only grows when
            // the payment was for the song still shown.
            if (coinSongId != 0 && song != null && coinSongId == song.mSId) {
                coinTotal += coinSong;
                coinCount.setText(NumberFormatter.formatCount(coinTotal));
            }
        }
    }
}
