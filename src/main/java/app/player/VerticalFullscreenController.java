/*
 * Drives the author card and the like, dislike and share controls shown over the player in
 * vertical fullscreen. bindView looks up the controls in a player view and, unless a player
 * feature flag hides them, places the author card, wires the click handlers and binds the current
 * video detail. bindVideoDetail and the page's reset callback then refresh the card and the like
 * and dislike state. Clicks forward to the VideoDetailFragment and report events through the host
 * activity's invokeService. release drops the view references so a later bindView binds from
 * scratch.
 */
package app.player;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.relation.widget.FollowButton;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.ui.video.VideoDetailFragment;
import tv.danmaku.bili.ui.video.VideoReporter;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;
import tv.danmaku.bili.ui.video.api.LiveExt;
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils;
import tv.danmaku.bili.utils.AccountUtils;
import tv.danmaku.bili.utils.CountFormatter;
import tv.danmaku.bili.widget.VerifyAvatarFrameLayout;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;

public class VerticalFullscreenController implements View.OnClickListener {
  private TextView titleView;
  private AuthorCard authorCard;
  private VideoDetailFragment videoPage;

  /**
   * Hash code of the view last fully bound; bindView skips a view with the same hash, and 0, set
   * by release, forces the next bind.
   */
  private int boundViewHash;
  private View recommendFrame, dislikeFrame;
  private ImageView recommendIcon, dislikeIcon;
  private ImageView shareIcon;
  private TextView recommendNum, dislikeNum;
  private BiliVideoDetail videoDetail;
  /**
   * Receives event reports and the share request; every use checks it for null.
   */
  private PlayerHostActivityBase actionListener;

  /**
   * Registered on the page by bindVideoDetail; on reset it rebinds the author card with the
   * controller's current detail and refreshes like and dislike.
   */
  private VideoDetailFragment.VideoDetailListener detailListener = new VideoDetailFragment.VideoDetailListener() {
    @Override
    public void onReset() {
      if (VerticalFullscreenController.this.authorCard != null) {
        VerticalFullscreenController.this.authorCard.bindData(VerticalFullscreenController.this.videoDetail);
      }
      VerticalFullscreenController.this.updateLikeDislike();
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onFollowChanged() {
    }

  };


  public VerticalFullscreenController(VideoDetailFragment page, BiliVideoDetail detail) {
    this.videoPage = page;
    videoDetail = detail;
  }

  public void setActionListener(PlayerHostActivityBase listener) {
    actionListener = listener;
  }

  /**
   * Can run before any view is bound: the null checks on authorCard and titleView skip what is not
   * there yet, and a null detail leaves the title and actions untouched.
   */
  public void bindVideoDetail(BiliVideoDetail detail) {
    videoDetail = detail;
    videoPage.removeListener(detailListener);
    videoPage.addListener(detailListener);
    if (authorCard != null) {
      authorCard.bindData(videoDetail);
    }
    if (videoDetail != null) {
      if (titleView != null) {
        // detail is the same reference just stored in videoDetail.
        titleView.setText(detail.mTitle);
      }
      refreshActions();
    }
  }

  public void bindView(View paramView, PlayerScreenMode mode) {
    // Nothing is bound outside vertical fullscreen or while the page has no context or activity.
    if ((paramView == null) || (videoPage.getContext() == null) || (videoPage.getActivity() == null) || (mode != PlayerScreenMode.VERTICAL_FULLSCREEN)) {
      return;
    }
    // A later call with the same view is a no-op; the comparison is by hashCode, not by identity.
    if (boundViewHash == paramView.hashCode()) {
      return;
    }
    ViewGroup localViewGroup = (ViewGroup)paramView.findViewById(AppResources.AppId.vertical_fullscreen_author_container);
    // Without the author container nothing is looked up or changed.
    if (localViewGroup == null) {
      return;
    }
    recommendFrame = paramView.findViewById(AppResources.AppId.vertical_fullscreen_recommend_frame);
    recommendIcon = ((ImageView)paramView.findViewById(AppResources.AppId.vertical_fullscreen_recommend_icon));
    recommendNum = ((TextView)paramView.findViewById(AppResources.AppId.vertical_fullscreen_recommend_num));
    dislikeFrame = paramView.findViewById(AppResources.AppId.vertical_fullscreen_dislike_frame);
    dislikeIcon = ((ImageView)paramView.findViewById(AppResources.AppId.vertical_fullscreen_dislike_icon));
    dislikeNum = ((TextView)paramView.findViewById(AppResources.AppId.vertical_fullscreen_dislike_num));
    shareIcon = ((ImageView)paramView.findViewById(AppResources.AppId.vertical_fullscreen_share_icon));

    titleView = ((TextView)paramView.findViewById(AppResources.AppId.vertical_fullscreen_title));
    if (titleView != null) {
      titleView.setSelected(true);
    }
    // With the flag on, all like, dislike and share controls are hidden and only the title is set;
    // boundViewHash is not recorded here, so the same view is processed again on the next call.
    if (PlayerParamsHelper3.isPlayerFeatureEnabled()) {
      recommendFrame.setVisibility(View.GONE);
      recommendIcon.setVisibility(View.GONE);
      recommendNum.setVisibility(View.GONE);

      dislikeFrame.setVisibility(View.GONE);
      dislikeIcon.setVisibility(View.GONE);
      dislikeNum.setVisibility(View.GONE);

      shareIcon.setVisibility(View.GONE);

      if ((titleView != null) && (videoDetail != null)) {
        titleView.setText(videoDetail.mTitle);
      }
    } else {
      // The card is inflated once per controller and reused across views; release only detaches
      // it.
      if (authorCard == null) {
        View localView = LayoutInflater.from(localViewGroup.getContext()).inflate(AppResources.LayoutRes2.bili_player_controller_demand_vertical_fullscreen_author, localViewGroup, false);
        authorCard = new AuthorCard(localView, videoPage, 172);
        localViewGroup.addView(authorCard.itemView);
      } else {
        // A card attached to an older container, or detached, is placed in the new one.
        ViewGroup viewGroup = (ViewGroup)authorCard.itemView.getParent();
        if (viewGroup != localViewGroup) {
          if (viewGroup != null) {
            viewGroup.removeView(authorCard.itemView);
          }
          localViewGroup.addView(authorCard.itemView);
        }
      }
      // Recorded only after the card is in place, so the click wiring and detail binding below
      // happen once per view.
      boundViewHash = paramView.hashCode();
      recommendFrame.setOnClickListener(this);
      dislikeFrame.setOnClickListener(this);
      shareIcon.setOnClickListener(this);
      // Rebinds the current detail, which also registers detailListener and refreshes the title
      // and action icons on the new views.
      bindVideoDetail(videoDetail);
    }
  }

  public void release() {
    // Resetting the hash to 0 lets the next bindView, even with the same view, look up and wire
    // everything again.
    boundViewHash = 0;
    titleView = null;
    recommendFrame = null;
    recommendNum = null;
    recommendIcon = null;
    dislikeFrame = null;
    dislikeNum = null;
    dislikeIcon = null;
    shareIcon = null;
    if (authorCard != null) {
      // Detached but kept, so a later bindView reattaches the same card instead of inflating a new
      // one.
      authorCard.removeFromParent();
    }
    videoPage.removeListener(detailListener);
    actionListener = null;
  }

  private void refreshActions() {
    updateLikeDislike();
    if (shareIcon != null) {
      applyIconTheme(shareIcon.getContext(), shareIcon, AppResources.AppDrawable.ic_player_share_new, false);
    }
  }

  /**
   * A true flag tints the drawable with the secondary theme color and false tints it white;
   * callers pass the liked or disliked state.
   */
  private void applyIconTheme(Context context, ImageView imageView, @DrawableRes int drawable, boolean paramColor) {
    int color;
    if (paramColor) {
      color = AppResources.ColorRes2.theme_color_secondary;
    } else {
      color = AppResources.ColorRes2.white;
    }
    imageView.setImageDrawable(AccountUtils.getTintedDrawable(context, ContextCompat.getDrawable(context, drawable), color));
  }

  /**
   * Each group is updated only when all three of its views are bound, so calls before bindView or
   * after release change nothing.
   */
  public void updateLikeDislike() {
    if ((recommendFrame != null) && (recommendNum != null) && (recommendIcon != null)) {
      Context localContext = recommendFrame.getContext();
      // The like count comes from the detail, with the like label passed as formatCount's second
      // argument.
      recommendNum.setText(CountFormatter.formatCount(VideoDetailUtils.getLikes(videoDetail), localContext.getString(AppResources.StringRes2.action_like)));
      applyIconTheme(localContext, recommendIcon, AppResources.AppDrawable.biliplayer_ic_topbar_liked, VideoDetailUtils.isLiked(videoDetail));
    }
    if ((dislikeNum != null) && (dislikeFrame != null) && (dislikeIcon != null)) {
      Context localContext = dislikeFrame.getContext();
      // The dislike control shows only its label, never a count.
      dislikeNum.setText(localContext.getString(AppResources.StringRes2.action_dislike));
      applyIconTheme(localContext, dislikeIcon, AppResources.AppDrawable.biliplayer_ic_topbar_disliked, VideoDetailUtils.isDisliked(videoDetail));
    }
  }

  @Override
  public void onClick(View paramView) {
    if (videoPage == null) {
      return;
    }
    if (paramView == recommendFrame) {
      videoPage.likeVideo();
      if (actionListener != null) {
        // The liked flag is read after likeVideo returns, and the report sends "2" when it is set
        // and "1" otherwise.
        boolean isLiked = VideoDetailUtils.isLiked(videoDetail);
        actionListener.invokeService("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.recommend.0.player", "switch_recommend", isLiked ? "2" : "1"));
      }
    } else if (paramView == dislikeFrame) {
      videoPage.onDislikeClick();
      if (actionListener != null) {
        // Same pattern as the like report, using the disliked flag read after onDislikeClick.
        boolean isDisliked = VideoDetailUtils.isDisliked(videoDetail);
        actionListener.invokeService("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.negative.0.player", "switch_negative", isDisliked ? "2" : "1"));
      }
    } else if ((paramView == shareIcon) && (actionListener != null)) {
      // Share is forwarded as a service request with no arguments and does nothing without an
      // action listener.
      actionListener.invokeService("BasePlayerEventRequestForShare", new Object[0]);
    }
  }

  /**
   * Inner card showing the uploader's avatar, name, fan count, live status and follow button;
   * being non-static, its clicks use the controller's current videoDetail, videoPage and
   * actionListener rather than the object passed to bindData.
   */
  public final class AuthorCard extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {
    FollowButton followButton;
    VerifyAvatarFrameLayout avatarLayout; //avatar_layout
    TextView titleView; //title
    TextView fansView; //fans
    TextView onlineStatusView; //online_status
    int avatarSize=32;

    /**
     * The avatar and the description area both route to onClick below; the online-status view gets
     * its listener later, in bindData.
     */
    public AuthorCard(View paramView, VideoDetailFragment paramVideoDetailFragment, int paramColor) {
      super(paramView);
      followButton = ((FollowButton)paramView.findViewById(AppResources.AppId.follow));
      avatarLayout = ((VerifyAvatarFrameLayout)paramView.findViewById(AppResources.AppId.avatar_layout));
      titleView = ((TextView)paramView.findViewById(AppResources.AppId.title));
      fansView = ((TextView)paramView.findViewById(AppResources.AppId.fans));
      onlineStatusView = ((TextView)paramView.findViewById(AppResources.AppId.online_status));
      avatarLayout.setOnClickListener(this);
      paramView.findViewById(AppResources.AppId.desc_layout).setOnClickListener(this);
      avatarSize = paramColor;

    }

    @Override
    public void bindData(Object object) {
      Context localContext = itemView.getContext();
      BiliVideoDetail localBiliVideoDetail = (BiliVideoDetail)object;
      avatarLayout.loadAvatar(VideoDetailUtils.getOwnerFace(localBiliVideoDetail));
      avatarLayout.setVerify(VideoDetailUtils.getOwnerOfficialVerify(localBiliVideoDetail), VerifyAvatarFrameLayout.VSize.MED);
      titleView.setText(VideoDetailUtils.getOwnerName(localBiliVideoDetail));
      boolean isYearVip = VideoDetailUtils.hasYearVip(localBiliVideoDetail);
      // The name is bold when hasYearVip holds and plain otherwise.
      titleView.setTypeface(isYearVip ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
      // The fan count is formatted with "0" as formatCount's second argument and inserted into the
      // fans_fmt_count string.
      fansView.setText(localContext.getString(AppResources.StringRes2.fans_fmt_count, new Object[]{CountFormatter.formatCount(VideoDetailUtils.getOwnerFans(localBiliVideoDetail), "0")}));
      boolean supportLive = VideoDetailUtils.hasLive(localBiliVideoDetail);
      onlineStatusView.setVisibility(supportLive ? View.VISIBLE : View.GONE);
      // The online-status view is clickable only while the owner has a live entry; otherwise its
      // listener is cleared.
      onlineStatusView.setOnClickListener(supportLive ? this : null);
      // The follow button is hidden on the viewer's own video; otherwise it is shown and handed to
      // the page's onFollowClick.
      if (VideoDetailUtils.isOwnVideo(localContext, localBiliVideoDetail)) {
        followButton.setVisibility(View.GONE);
      } else {
        followButton.setVisibility(View.VISIBLE);
        videoPage.onFollowClick(followButton);
      }
    }

    /**
     * Detaches the card view from whatever parent holds it; with no parent nothing happens.
     */
    public void removeFromParent() {
      if (itemView != null) {
        ViewGroup viewGroup = (ViewGroup)itemView.getParent();
        if (viewGroup != null) {
          viewGroup.removeView(itemView);
        }
      }
    }

    @Override
    public void onClick(View paramView) {
      if (paramView.getId() == AppResources.AppId.online_status) {
        // The live room opens only when both ownerExt and liveExt exist, but reportLiveEnter runs
        // in every case.
        if (videoDetail.ownerExt != null) {
          LiveExt liveExt = videoDetail.ownerExt.liveExt;
          if (liveExt != null) {
            BiliRouter.openLiveRoom(paramView.getContext(), String.valueOf(liveExt.roomId), 27001, liveExt.routerUri);
          }
        }
        VideoReporter.reportLiveEnter(videoDetail.mAvid);
      } else {
        // Any other click, from the avatar or the description area, calls
        // BiliRouter.startForResult through the fragment with the owner's mid and name, then sends
        // two reports when an action listener is set.
        BiliRouter.startForResult(paramView.getContext(), videoPage, 10, VideoDetailUtils.getOwnerMid(videoDetail), VideoDetailUtils.getOwnerName(videoDetail), AccountUtils.dipToPx(videoPage.getContext(), 6));
        if (actionListener != null) {
          actionListener.invokeService("BasePlayerEventFullInfoEyesV2", "000226", "player.full-screen.hot-field.0.click", "click", "", "");
          actionListener.invokeService("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.vertical-coords-up.0.player"));
        }
      }
    }
  }
}
