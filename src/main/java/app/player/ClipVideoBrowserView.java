/*
 * Binds one short-video card into a browser page: author, upload date, cover, description, tags
 * and counts. It also sizes and places a shadow under the description and forwards clicks and a
 * periodic tick to an ActionListener. bindCard fills the page from a FollowingCard and its
 * VideoClipCard, and bindClipItem later adds follow state and the comment count from a
 * ClipVideoItem. The tick timer runs only while the view is attached and calls onProgressUpdated
 * every 500 ms. Subclasses supply requestPlay and the login, recording, editing and editor-page
 * hooks that onItemIdChanged, onUserIdChanged and onTagClicked call.
 */
package app.player;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.following.lightBrowser.ui.BrowserCardLayout;
import com.bilibili.bplus.following.widget.BrowserEllipsizeTextView;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoClipCard;
import com.bilibili.bplus.followingcard.helper.FollowingSpanHelper;
import com.bilibili.bplus.followingcard.widget.FollowingBorderImageView;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class ClipVideoBrowserView extends BrowserCardLayout {

    /**
     * Public so the hosting fragment can show or hide the cover and attach the player into
     * videoContainer.
     */
    public StaticImageView coverImage;
    public FrameLayout videoContainer;
    private FollowingBorderImageView headerImage;
    private TextView userNameView;
    private TextView dateView;
    public TextView attentionButton;
    /**
     * Cached in onMeasure and reused in onLayout to place the description shadow.
     */
    private int measuredWidth;
    private int measuredHeight;
    /**
     * Extra height the shadow reaches above the description container, computed once from 20
     * through DensityUtils.scaleByDensity.
     */
    private int shadowOffset;
    private View descShadow;
    private View descContainer2;
    private BrowserEllipsizeTextView descView;
    /**
     * Read from the description container after super.onMeasure, so it holds that pass's height.
     */
    private int descContainerHeight;
    private ImageView playPauseButton;
    private ProgressBar playerProgress;
    public ProgressBar globalProgress;
    /**
     * Stays null until setBrowserVideoClipContainerCallback is called, so every click handler and
     * the tick check for null.
     */
    private ActionListener actionListener;

    /**
     * A duration of Long.MAX_VALUE means the countdown never finishes in practice, so it works as
     * a repeating 500 ms tick and onFinish stays empty.
     */
    private CountDownTimer tickTimer = new CountDownTimer(Long.MAX_VALUE, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (actionListener != null) {
                actionListener.onProgressUpdated();
            }
        }

        @Override
        public void onFinish() {

        }
    };

    public ClipVideoBrowserView(Context context, int width, int height) {
        super(context, width, height);
        coverImage = findViewById(R.id.video_cover);
        // A zero height would make the ratio infinite or NaN, so the layout's default ratio is
        // kept.
        if (height > 0) {
            coverImage.setAspectRatio((float) width / height);
        }
        videoContainer = findViewById(R.id.video_container);
        headerImage = findViewById(R.id.header);
        userNameView = findViewById(R.id.username);
        dateView = findViewById(R.id.date);
        attentionButton = findViewById(R.id.attention);
        shadowOffset = (int) DensityUtils.scaleByDensity(getContext(), 20.0F);
        descShadow = findViewById(R.id.desc_shadow);
        descContainer2 = findViewById(R.id.desc_container);
        descView = findViewById(R.id.desc);
        playPauseButton = findViewById(R.id.play_pause);
        playerProgress = findViewById(R.id.player_progress);
        globalProgress = findViewById(R.id.global_progress);

        playPauseButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onPlayPauseClicked();
            }
        });
        attentionButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onAttentionClicked();
            }
        });
        // The avatar and the user name both lead to onUserClicked.
        headerImage.setOnClickListener((v) -> {
            if (actionListener != null) {
                actionListener.onUserClicked();
            }
        });
        userNameView.setOnClickListener((v) -> {
            if (actionListener != null) {
                actionListener.onUserClicked();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_clip_browser;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so the children, including the description container, are measured
        // before their height is read.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        descContainerHeight = descContainer2.getMeasuredHeight();
        // The shadow gets the full width spec and an exact height of container plus offset, for
        // example 300 + 60 = 360.
        descShadow.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(descContainerHeight + shadowOffset, MeasureSpec.EXACTLY));
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The shadow is anchored to the bottom edge at top = measuredHeight - descContainerHeight
        // - shadowOffset, for example 1920 - 300 - 60 = 1560.
        descShadow.layout(0,
                measuredHeight - descContainerHeight - shadowOffset,
                measuredWidth,
                measuredHeight);
    }

    public void setBrowserVideoClipContainerCallback(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Called from setAttentionVisibility each time the follow button is made visible.
     */
    abstract protected void requestPlay();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tick starts on attach and is cancelled on detach, so listener callbacks happen only
        // while the view is in a window; re-attaching starts it again.
        tickTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        tickTimer.cancel();
    }

    public void bindCard(FollowingCard card, VideoClipCard videoCard, long replyCount, BrowserEllipsizeTextView.ExpandClickListener listener) {
        // If either input is null, the page shows its retry state and nothing is bound.
        if (card == null || videoCard == null) {
            showRetry();
            return;
        }
        bindDetails(card, videoCard, listener);
        setProgressMax(videoCard);
        bindCardCounts(card, replyCount);
    }

    /**
     * A null item is ignored silently, unlike bindCard, which shows the retry state.
     */
    public void bindClipItem(ClipVideoItem clipVideo) {
        if (clipVideo == null) {
            return;
        }
        bindUser(clipVideo);
        bindComments(clipVideo);
    }

    private void setProgressMax(VideoClipCard videoCard) {
        if (videoCard != null && videoCard.item != null) {
            // Both bars share the same maximum, videoTime × 1000, so 15 gives 15000 and one
            // setProgress value advances both bars equally.
            playerProgress.setMax(videoCard.item.videoTime * 1000);
            globalProgress.setMax(videoCard.item.videoTime * 1000);
        }
    }

    private void bindUser(ClipVideoItem clipVideo) {
        if (clipVideo == null) {
            return;
        }
        // A missing user makes the button INVISIBLE, so it keeps its layout space;
        // setAttentionVisibility uses GONE instead.
        if (clipVideo.mClipUser == null) {
            attentionButton.setVisibility(View.INVISIBLE);
        } else {
            setAttentionVisibility(clipVideo.mClipUser.mUid, clipVideo.mClipUser.isFollowed);
        }
    }

    private void bindComments(ClipVideoItem clipVideo) {
        if (clipVideo != null && clipVideo.mClipVideo != null) {
            setCommentCount(clipVideo.mClipVideo.mCommentNum);
        }
    }

    /**
     * Writes userName and cover back into the card, so the span click listener built below and
     * later readers of the card see them.
     */
    private void bindDetails(FollowingCard<VideoClipCard> card, VideoClipCard videoCard, BrowserEllipsizeTextView.ExpandClickListener listener) {
        if (card == null || videoCard == null) {
            return;
        }
        // Stays empty when the card has no user, and is passed on that way to the span click
        // listener.
        String userHeader = "";
        if (videoCard.user != null) {
            card.userName = videoCard.user.name;
            headerImage.loadImage(videoCard.user.headUrl, R.drawable.ic_noface);
            userNameView.setText(videoCard.user.name);
            userHeader = videoCard.user.headUrl;
        }
        // getUploadTime gives seconds, or 0 when the time is missing or can't be parsed.
        dateView.setText(TimeFormatter3.formatRelativeTime(getContext(), getUploadTime(videoCard)));
        if (videoCard.item != null) {
            if (videoCard.item.height > 0) {
                coverImage.setAspectRatio((float) videoCard.item.width / videoCard.item.height);
            }
            if (videoCard.item.cover != null) {
                card.cover = videoCard.item.cover.defaultCover;
                ImageLoader.getInstance().loadImage(videoCard.item.cover.defaultCover, coverImage);
            }
            // The description gets a span click listener built from the card, the parsed user id,
            // the header URL and the description text, and uses the expand listener passed into
            // bindCard.
            descView.bindContent(videoCard.item.description, videoCard.item.atControl,
                    FollowingSpanHelper.createSpanClickListener(getContext(), 0, card, null, getUserId(videoCard),
                            userHeader, 0, getDescription(videoCard)), listener, card.getOriginEmojiInfo());
            bindCardTags(card, videoCard.item.show_tag);
        }
    }

    public String getDescription(@NonNull VideoClipCard card) {
        return card.item != null ? card.item.description : null;
    }

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" text in the default locale and divides the milliseconds by
     * 1000. It returns 0 when there is no item, or when parsing fails after the error is reported.
     */
    public long getUploadTime(@NonNull VideoClipCard card) {
        long uploadTime = 0;
        if (card.item != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                uploadTime = sdf.parse(card.item.uploadTime).getTime() / 1000;
            } catch (ParseException e) {
                ErrorReporter2.report(e);
            }
        }
        return uploadTime;
    }

    /**
     * The uid arrives as a string. It is parsed to a long, giving 0 when the user is missing or
     * the text is not numeric; that error is reported.
     */
    public long getUserId(@NonNull VideoClipCard card) {
        long uid = 0;
        if (card.user != null) {
            try {
                uid = Long.parseLong(card.user.uid);
            } catch (NumberFormatException e) {
                ErrorReporter2.report(e);
            }
        }
        return uid;
    }

    /**
     * Background, text colour and label all switch together on the follow state.
     */
    public void updateAttentionButton(boolean isFollowed) {
        attentionButton.setBackgroundResource(isFollowed ?
                R.drawable.shape_attention_button_status_followed
                : R.drawable.shape_attention_button_status_unfollowed);
        attentionButton.setTextColor(getContext().getResources().getColor(isFollowed ?
                R.color.browser_followed
                : R.color.white));
        attentionButton.setText(isFollowed ? R.string.browser_followed : R.string.browser_unfollowed);
    }

    /**
     * The own-account check comes first. The button is GONE for the current account, for uid 0 and
     * for an author already followed. Only an unfollowed other author shows it, which also calls
     * requestPlay and applies the unfollowed style.
     */
    private void setAttentionVisibility(long uid, boolean isFollowed) {
        long myUid = BiliAccount.getInstance(getContext()).getMid();
        if (uid == myUid) {
            attentionButton.setVisibility(View.GONE);
        } else if (uid == 0) {
            attentionButton.setVisibility(View.GONE);
        } else {
            if (isFollowed) {
                attentionButton.setVisibility(View.GONE);
            } else {
                attentionButton.setVisibility(View.VISIBLE);
                requestPlay();
                updateAttentionButton(false);
            }
        }
    }

    @Override
    protected void onItemIdChanged(long id) {
        if (AccountLoginHelper.isLoggedIn(getContext())) {
            startEditing(id);
        } else {
            requestPermission(new PermissionCallback() {
                @Override
                public void onGranted() {
                    startEditing(id);
                }
            });
        }
    }

    @Override
    protected void onUserIdChanged(long id) {
        if (AccountLoginHelper.isLoggedIn(getContext())) {
            startRecording(id);
        } else {
            requestPermission(new PermissionCallback() {
                @Override
                public void onGranted() {
                    startRecording(id);
                }
            });
        }
    }

    @Override
    public void setDescFraction(float fraction) {
        super.setDescFraction(fraction);
        // Copies the inherited alpha onto the global progress bar after the base class handles the
        // fraction.
        globalProgress.setAlpha(alpha);
    }

    @Override
    protected void onTagClicked(String url) {
        openEditorPage(url);
    }

    /**
     * The subclass runs its login flow and must call onGranted only once access is obtained.
     */
    abstract void requestPermission(ClipVideoBrowserView.PermissionCallback permissionCallback);

    abstract void startRecording(long activeId);

    abstract void startEditing(long topicId);

    abstract void openEditorPage(String url);

    interface PermissionCallback {
        void onGranted();
    }

    /**
     * Filled in by the host; the view calls it for avatar or name taps, follow taps, play/pause
     * taps and each 500 ms tick.
     */
    public interface ActionListener {
        void onUserClicked();

        void onAttentionClicked();

        void onPlayPauseClicked();

        void onProgressUpdated();
    }

    /**
     * Both bars always receive the same value, against the shared maximum set in setProgressMax.
     */
    public void setProgress(int progress) {
        playerProgress.setProgress(progress);
        globalProgress.setProgress(progress);
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise; the host calls it on each
     * tick to keep the icon in sync.
     */
    public void setPlayIcon(boolean isPlaying) {
        playPauseButton.setImageResource(isPlaying ? R.drawable.ic_browser_pause_white_22dp : R.drawable.ic_browser_play_white_22dp);
    }
}
