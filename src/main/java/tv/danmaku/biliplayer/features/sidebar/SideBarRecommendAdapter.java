/*
 * Shows a full-screen popup strip of related videos over the player and reports clicks and scroll
 * depth for it. The related list is read from player params at activity creation and on each video
 * update. A callback is installed on every new DemandLandscapeController so that controller can
 * ask whether to show a recommend button and can open the popup. On open, the strip animates from
 * the button's position to the bottom of the screen. Tapping an item reports the click, closes the
 * popup and posts a switch_video event. Closing also reports the furthest fully visible item, and
 * the furthest half-visible item seen when scrolling stops is reported once when the activity is
 * destroyed.
 */
package tv.danmaku.biliplayer.features.sidebar;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.player.DensityUtils;
import app.player.EventHub;
import app.player.EventReporter3;
import app.player.NeuronsEventReporter;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.PlayerSettings;
import player.R;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController;
import tv.danmaku.biliplayer.features.endpage.BiliVideoDetailEndpage;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.viewmodel.EventBusModel;
import tv.danmaku.biliplayer.viewmodel.PlayerViewModel;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SideBarRecommendAdapter extends PlayerAdapter implements EventHub.EventListener {
    private static final String TAG = "SideBarRecommendAdapter";

    private ArrayList<BiliVideoDetailEndpage> mVideoDetail;

    /**
     * Pixel sizes computed in onActivityCreate: 52dp is the gap between back button and strip,
     * 60dp the horizontal shift of the exit animation, 114dp the strip's distance from the bottom;
     * all stay 0 if there was no activity.
     */
    private float mDp52;
    private float mDp60;
    private float mDp114;

    /**
     * Highest completely visible item index in the current popup session; dismiss reports it as
     * mReportPosition + 1 and then resets it to 0.
     */
    private int mReportPosition;
    /**
     * Furthest item index counted by onScrollStop across all sessions, with its id and track id;
     * -1 means none yet, which suppresses the report at destroy.
     */
    private int mLastScrolledVideoPos = -1;
    private long mLastScrolledVideoId;
    private String mLastScrolledTrackId = "";

    private PopupWindow mPopupWindow;
    private ViewGroup mBottomView;
    private View mBackView;
    private RecyclerView mRecyclerView;
    private RecommendItemAdapter mRvAdapter;


    /**
     * True while the exit animation runs; dismiss leaves the popup open while it is set, and the
     * animation's end or cancel clears it before calling dismiss.
     */
    private boolean mInAnimation;
    /**
     * Coordinates of the recommend button when the popup opened; the strip starts there and the
     * exit animation flies back toward it.
     */
    private float mRecommendFakeX;
    private float mRecommendFakeY;
    /**
     * Navigation bar size kept from navigation visibility events so the strip sits above the bar;
     * 0 when the bar is hidden.
     */
    private float mNavigationBottom;

    /**
     * Positions are sent 1-based, so the item at index 2 is reported as "3". The popup closes at
     * once, without animation, before the switch_video event carries the item's duration field,
     * url and a start position of 0.
     */
    private View.OnClickListener mRecommendClickListener = view -> {
        Object number = view.getTag(R.id.click1);
        if (number instanceof Integer) {
            postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_relatedvideo_click", "click",
                    String.valueOf((Integer) number + 1), "");
            postEvent("BasePlayerEventNeuronsReportEvent",
                    new NeuronsEvents.ClickEvent("player.player.relatedvideo.0.player", "relatedvideo_position",
                    String.valueOf((Integer) number + 1)));
        }

        hideMediaControllers();
        dismiss();

        Object tag = view.getTag();
        if (tag instanceof BiliVideoDetailEndpage) {
            BiliVideoDetailEndpage endpage = (BiliVideoDetailEndpage) tag;
            PlayerViewModel.EventBusPayload payload = new PlayerViewModel.EventBusPayload(String.valueOf(endpage.duration), "23", "main.ugc-video-detail.0.0");
            payload.setUrl(endpage.url);
            payload.setStartPosition(0);
            EventBusModel.post(getActivity(), "switch_video", payload);
        }
    };

    /**
     * Given to each new DemandLandscapeController, which asks it whether the button is shown and
     * which cover to use, and calls onRecommendClick on a tap.
     */
    private DemandLandscapeController.RecommendClickListener mRecommendCallback = new DemandLandscapeController.RecommendClickListener() {
        @Override
        public boolean isRecommendShown() {
            // The button shows only with four or more related videos and the sidebar recommend
            // setting turned on.
            return hasRelativeVideos() && PlayerSettings.PlaybackSettings.isSidebarRecommend(getContext());
        }

        @Override
        public void onRecommendClick(View v) {
            postEvent("BasePlayerEventFullInfoEyesV2", "000226",
                    "vplayer_relatedvideo_button_click", "click", "", "");
            postEvent("BasePlayerEventNeuronsReportEvent",
                    new NeuronsEvents.ClickEvent("player.player.relatedvideo-button.0.player"));
            hideMediaControllers();
            show(v);
        }

        @Override
        public String getRecommendCoverUrl() {
            // Needs at least two entries, a looser bound than hasRelativeVideos; returns the first
            // item's message field, the same field the item adapter loads as a cover.
            if (mVideoDetail == null || mVideoDetail.size() <= 1 || mVideoDetail.get(0) == null) {
                return null;
            }
            return mVideoDetail.get(0).message;
        }
    };

    public SideBarRecommendAdapter(@NonNull PlayerContext2 pc) {
        super(pc);
    }

    @Override
    public void onAttached() {
        super.onAttached();

        // These three events are the only ones onEvent acts on.
        registerEvent(this, "DemandPlayerEventDismissAllPopupWindow", "BasePlayerEventOnVideoUpdate",
                "BasePlayerEventNavigationVisibility");
    }

    @Override
    public void onActivityCreate(Bundle icicle) {
        super.onActivityCreate(icicle);
        if (getActivity() != null) {
            mDp52 = DensityUtils.scaleByDensity(getActivity(), 52f);
            mDp60 = DensityUtils.scaleByDensity(getActivity(), 60f);
            mDp114 = DensityUtils.scaleByDensity(getActivity(), 114f);
        }

        readFromPlayParam();
    }

    protected void readFromPlayParam() {
        if (getPlayerParams() != null) {
            // The result may be null, and every reader of mVideoDetail allows for that.
            mVideoDetail = getParamsAccessor().getValue("bundle_key_player_params_relative_videos", null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes close the popup at once, without animation and while sending the
        // show report.
        dismiss();
    }

    @Override
    public void onEvent(String eventName, Object... args) {
        if ("DemandPlayerEventDismissAllPopupWindow".equals(eventName)) {
            dismissWithAnimation();
        } else if ("BasePlayerEventOnVideoUpdate".equals(eventName)) {
            readFromPlayParam();
        } else if ("BasePlayerEventNavigationVisibility".equals(eventName)) {
            // Ignored during vertical playback. args[0] is a visibility: when it is VISIBLE and
            // five args arrive, args[4] becomes the navigation size; any other visibility resets
            // it to 0.
            if (args != null && args.length > 0 && !isVerticalPlaying()) {
                if ((int) args[0] == View.VISIBLE) {
                    if (args.length == 5) {
                        mNavigationBottom = (int) args[4];
                    }
                } else {
                    mNavigationBottom = 0f;
                }
            }
        }
    }

    @Override
    public void onMediaControllerChanged(OverlayController oldController, OverlayController newController) {
        super.onMediaControllerChanged(oldController, newController);

        // Only landscape controllers receive the callback; other controller types are left alone.
        if (newController instanceof DemandLandscapeController) {
            ((DemandLandscapeController) newController).setRecommendClickListener(getRecommendCallback());
        }
    }

    public DemandLandscapeController.RecommendClickListener getRecommendCallback() {
        return mRecommendCallback;
    }

    /**
     * Created on first use; the list is handed to it only at creation.
     */
    protected RecommendItemAdapter getOrCreateRecycleViewAdapter() {
        if (mRvAdapter == null) {
            mRvAdapter = new RecommendItemAdapter(mRecommendClickListener);
            mRvAdapter.setVideoDetails(mVideoDetail);
        }
        return mRvAdapter;
    }

    protected void show(View anchor) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View rootView = getRootView();
        if (rootView == null) {
            return;
        }
        // Popup content is inflated once and reused; a tap on the background closes at once, while
        // the back button closes with animation.
        if (mBottomView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mBottomView = (ViewGroup) inflater.inflate(R.layout.bili_player_layout_recommend_recyclerview, null);
            mRecyclerView = (RecyclerView) mBottomView.findViewById(R.id.recommend_rv);
            mBackView = mBottomView.findViewById(R.id.back);

            // click listener
            mBottomView.setOnClickListener(v -> dismiss());
            mBackView.setOnClickListener(v -> dismissWithAnimation());

            // layout manager
            LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setAdapter(getOrCreateRecycleViewAdapter());
            mRecyclerView.setLayoutManager(manager);
        }

        if (mPopupWindow == null) {
            // MATCH_PARENT in both directions makes the popup cover the whole root, so the
            // background view catches any tap outside the strip.
            mPopupWindow = new PopupWindow(mBottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(() -> {
            });
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.showPopupAnimation);

        // Above Marshmallow the compat dropdown is anchored to the root view with centre gravity;
        // older releases show the popup at the root's centre.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            PopupWindowCompat.showAsDropDown(mPopupWindow, rootView, 0, 0, Gravity.CENTER);
        } else {
            mPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }

        // Every show resets the strip: back to its first item, hidden, and placed at the button's
        // coordinates so the animation starts from the button.
        getOrCreateRecycleViewAdapter().notifyDataSetChanged();
        mRecyclerView.scrollToPosition(0);
        mRecyclerView.setVisibility(View.INVISIBLE);
        mBackView.setVisibility(View.INVISIBLE);
        mRecommendFakeX = anchor.getX();
        mRecommendFakeY = anchor.getY();
        mRecyclerView.setX(mRecommendFakeX);
        mRecyclerView.setY(mRecommendFakeY);

        // A stop in scrolling records the furthest half-visible item for the destroy report, and
        // each scroll step raises mReportPosition to the furthest completely visible item.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onScrollStop();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) lm;
                    int lastPosition = llm.findLastCompletelyVisibleItemPosition();
                    if (lastPosition > mReportPosition) {
                        mReportPosition = lastPosition;
                    }
                }
            }
        });

        // Target y is root height minus 114dp minus navigation size; for example a 1080px root at
        // density 3 with no bar gives 1080 - 342 = 738. The back button is placed 52dp above the
        // strip only once the strip has landed or the animation is cancelled.
        mRecyclerView.animate().x(0f).y(rootView.getHeight() - mDp114 - mNavigationBottom).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mBackView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mBackView.setY(mRecyclerView.getY() - mDp52);
                mBackView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mBackView.setY(mRecyclerView.getY() - mDp52);
                mBackView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // do nothing
            }
        }).start();
    }

    public void dismissWithAnimation() {
        // Falls back to an immediate close when the strip was never built or the start coordinates
        // are not positive, clearing mInAnimation so dismiss is not blocked.
        if (mRecyclerView == null || mRecommendFakeX <= 0 || mRecommendFakeY <= 0) {
            mInAnimation = false;
            dismiss();
            return;
        }
        // Moves the strip back to the button's position shifted 60dp right; the back button hides
        // as soon as the animation starts.
        mRecyclerView.animate().x(mRecommendFakeX + mDp60).y(mRecommendFakeY).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mBackView != null) {
                    mBackView.setVisibility(View.INVISIBLE);
                }
                mInAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mInAnimation = false;
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mInAnimation = false;
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // donoting
            }
        }).start();
    }

    /**
     * Closes the popup at once: it first updates mReportPosition and the scroll record from the
     * current view, then closes and reports only if the popup is showing and no exit animation is
     * running. mReportPosition is reset to 0 on every call, whether or not anything was closed.
     */
    protected void dismiss() {
        if (mRecyclerView != null) {
            RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) lm;
                int lastPosition = llm.findLastCompletelyVisibleItemPosition();
                if (lastPosition > mReportPosition) {
                    mReportPosition = lastPosition;
                }
            }
            onScrollStop();
        }

        // Reports once per real close; if index 4 was the furthest fully visible item, 5 goes to
        // both reporters.
        if (mPopupWindow != null && mPopupWindow.isShowing() && !mInAnimation) {
            mPopupWindow.dismiss();
            postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_relatedvideo_show", "show",
                    String.valueOf(mReportPosition + 1), "");
            NeuronsEventReporter.reportRelatedVideoShow(mReportPosition + 1, String.valueOf(getAvid()));
        }

        mReportPosition = 0;
    }


    /**
     * True only with four or more videos.
     */
    private boolean hasRelativeVideos() {
        return mVideoDetail != null && mVideoDetail.size() > 3;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        super.onCompletion(mp);
        dismiss();
    }

    @Override
    public void onActivityPause() {
        // Pausing the activity also closes the popup at once.
        super.onActivityPause();
        dismiss();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Scroll depth is reported once per activity lifetime, here at destroy, not once per popup
        // session.
        reportRecommendVideoScroll();
    }

    private void reportRecommendVideoScroll() {
        BLog.i(TAG, "report last recommend video: " + mLastScrolledVideoPos + ", " + mLastScrolledVideoId);
        // Sends the position 1-based with the item id, the avid and the track id.
        if (mLastScrolledVideoPos >= 0) {
            EventReporter3.create("000225", "vinfo_video_relate_show", "show",
                    String.valueOf(mLastScrolledVideoId), String.valueOf(mLastScrolledVideoPos + 1), "23", String.valueOf(getAvid()), mLastScrolledTrackId)
                .send();
        }
    }

    protected ParamsBundle getParamsAccessor() {
        return ParamsBundle.fromParams(getPlayerParams());
    }

    private long getAvid() {
        PlayerParams avid = getPlayerParams();
        // Falls back to 0 when there are no player params.
        return avid != null ? avid.videoParams.getResolveParams().mAvid : 0;
    }

    /**
     * Starts from the last visible item and steps back one when less than half its width is on
     * screen; for example a 300px item with 120px showing is not counted. The recorded position
     * only ever grows, so scrolling back does not lower it.
     */
    private void onScrollStop() {
        if (mRecyclerView != null) {
            // Casts directly because show always installs a LinearLayoutManager.
            LinearLayoutManager lm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int pos = lm.findLastVisibleItemPosition();
            View view = lm.findViewByPosition(pos);
            if (view == null) {
                return;
            }
            Rect r = new Rect();
            view.getGlobalVisibleRect(r);
            // count the item only when at least half of it is visible
            if (r.width() < view.getMeasuredWidth() / 2) {
                pos--;
            }
            final List<BiliVideoDetailEndpage> details = mVideoDetail;
            // The bounds check also covers pos becoming -1 after the step back.
            if (details != null && pos >= 0 && pos < details.size()) {
                BiliVideoDetailEndpage detail = details.get(pos);
                if (pos > mLastScrolledVideoPos && detail != null) {
                    mLastScrolledVideoPos = pos;
                    mLastScrolledVideoId = detail.duration;
                    mLastScrolledTrackId = detail.getTrackId();
                }
            }
        }
    }

}
