/*
 * Holds and binds one clip-video feed card: author row, cover with duration and play count, intro
 * text with tappable hashtags, comment count, a review-status bar and a "more" button that opens a
 * bottom-sheet menu. Build it with create, call setCallback to give it the listener and the menu
 * entries, then call bindUser and bindVideo for each item. Taps are forwarded to
 * CardActionListener with the position passed at bind time, and a menu choice is forwarded only
 * after a login check. The intro text goes through EllipsizeTextView with a two-line limit.
 */
package com.bilibili.bplus.clipvideo.ui.widget.card;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.ActionItems;
import app.player.AppResources7;
import app.player.CollectionSheetAdapter;
import app.player.DensityUtils2;
import app.player.EmoticonSpanHelper;
import app.player.HashtagSpan;
import app.player.AccountLoginHelper;
import app.player.ImageLoaderFacade;
import app.player.NumberFormatter;
import app.player.ItemClickListener;
import app.player.Pair2;
import app.player.TimeFormat;
import app.player.ToastHelper;

import com.bilibili.bilibililive.uibase.widget.FrescoCircleImageView;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipUser;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideo;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.clipvideo.ui.widget.EllipsizeTextView;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ScalableImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClipVideoCardHolder extends RecyclerView.ViewHolder {
    /**
     * UID of the account logged in at construction; it stays 0 when logged out, and a later login
     * is not seen by this holder.
     */
    private long currentUid;
    private ImageView moreButton;
    /**
     * True when the bound user's UID equals currentUid; it makes the menu offer delete in place of
     * report.
     */
    protected boolean isOwnVideo;
    /**
     * Favourite state the cached sheet was built for; a mismatch with the video's current state
     * rebuilds the sheet.
     */
    private boolean isFavorite;

    /**
     * Cached menu dialog; bindVideo sets it to null so a recycled holder builds a fresh sheet for
     * its new item.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Holder's own copy of the menu entries, made in setCallback and edited in place by
     * showActionSheet, so the edits do not reach the caller's list.
     */
    protected List<Pair2<Integer, String>> actionItems;

    private View avatarLayout;
    public View videoLayout;
    public RelativeLayout videoFloatLayout;

    private FrescoCircleImageView authorAvatar;
    private TextView authorName;
    private TextView postTimeText;
    private ScalableImageView videoView;

    private TextView durationText;
    private TextView playNumText;
    private ImageView videoStatusIcon;
    private EllipsizeTextView introView;
    private TextView commentWrapperView;
    private TextView statusBar;
    private CardActionListener actionListener;

    private Context context;
    private int screenWidth;

    /**
     * Review state of the bound video, read later by showActionSheet.
     */
    private boolean isIllegal = false;
    private int coverHeight;
    private Pattern hashtagPattern;
    private float introWidth;


    public ClipVideoCardHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        if (AccountLoginHelper.isLoggedIn(context.getApplicationContext())) {
            currentUid = BiliAccount.getInstance(context).getMid();
        }
        bindViews(itemView);
        screenWidth = DensityUtils2.getScreenWidth(this.context);
        coverHeight = DensityUtils2.getScreenWidth(this.context)*9/16;
        // Height for a 16:9 cover, for example 1080 px of screen width gives 607 px after integer
        // division.
        coverHeight=screenWidth*9/16;//16：9
        // Pixel width for two intro lines: screen width minus 24 dp of margin, doubled, used to
        // pre-shorten the text along a single line.
        introWidth = (screenWidth - DensityUtils2.dpToPx(this.context, 24.0F)) * 2; //最多两行
    }

    public ClipVideoCardHolder(Context context, View view,int coverHeight) {
       this(context,view);
       // Replaces the computed 16:9 height; a value of 0 or less leaves the cover container's
       // height untouched in bindVideo.
       this.coverHeight=coverHeight;
    }

    public static ClipVideoCardHolder create(Context context, ViewGroup parent,int coverHeight) {
        // Inflated against the parent for its layout params but not attached; RecyclerView
        // attaches it.
        View sView = LayoutInflater.from(context).inflate(AppResources7.LayoutIds.item_clip_video_card, parent, false);
        return new ClipVideoCardHolder(context, sView,coverHeight);
    }

    private void bindViews(View itemView) {
        avatarLayout = itemView.findViewById(AppResources7.ViewIds.layout_avatar);
        authorAvatar = (FrescoCircleImageView) itemView.findViewById(AppResources7.ViewIds.author_avatar);
        authorName = (TextView) itemView.findViewById(AppResources7.ViewIds.author_name);
        postTimeText = (TextView) itemView.findViewById(AppResources7.ViewIds.post_time);
        moreButton = (ImageView) itemView.findViewById(AppResources7.ViewIds.more_btn);

        videoLayout = itemView.findViewById(AppResources7.ViewIds.video_layout);
        videoFloatLayout = (RelativeLayout) itemView.findViewById(AppResources7.ViewIds.video_float_layout);
        videoView = (ScalableImageView) itemView.findViewById(AppResources7.ViewIds.video_view);
        durationText = (TextView) itemView.findViewById(AppResources7.ViewIds.video_duration);
        statusBar = (TextView) itemView.findViewById(AppResources7.ViewIds.status_bar);
        playNumText = (TextView) itemView.findViewById(AppResources7.ViewIds.play_num);
        videoStatusIcon = (ImageView) itemView.findViewById(AppResources7.ViewIds.video_status);
        introView = (EllipsizeTextView) itemView.findViewById(AppResources7.ViewIds.introduction);
        commentWrapperView = (TextView) itemView.findViewById(AppResources7.ViewIds.comment_wrapper);

    }

    /**
     * With a null user the author row and isOwnVideo keep what the previous bind left.
     */
    public void bindUser(final ClipUser user, final int position) {
        if (user != null) {
            ImageLoaderFacade.display(context, authorAvatar, user.mHeadUrl, AppResources7.DrawableIds.ic_noface);
            authorAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (actionListener != null) {
                        actionListener.onUserClick(user, position);
                    }
                }
            });
            authorName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (actionListener != null) {
                        actionListener.onUserClick(user, position);
                    }
                }
            });
            authorName.setText(user.mName);
            isOwnVideo = currentUid == user.mUid;
        }
    }

    /**
     * Returns early on a null item or video, leaving the previous content. isPlaying only forces
     * the overlay visible here; the final block compares playingID with position and sets the
     * overlay again.
     */
    public void bindVideo(final ClipVideoItem videoItem, final int position, boolean isPlaying, int playingID, boolean isTagAvailable) {
        if (videoItem == null || videoItem.mClipVideo == null) {
            return;
        }
        if (isPlaying && !videoFloatLayout.isShown()) {
            videoFloatLayout.setVisibility(View.VISIBLE);
        }

        final ClipVideo mClipVideo = videoItem.mClipVideo;
        postTimeText.setText(mClipVideo.mUploadTimeText);
        if (mClipVideo.mCover != null && !TextUtils.isEmpty(mClipVideo.mCover.mDefault)) {
             if (coverHeight > 0) {
               videoLayout.getLayoutParams().height = coverHeight;
               videoLayout.requestLayout();
             }
            ImageLoaderFacade.display(context, videoView, Uri.parse(mClipVideo.mCover.mDefault), AppResources7.DrawableIds.ic_video_loading_holder);
        }
        if (mClipVideo.mVideoTime > 0) {
            // mVideoTime is taken as seconds and turned into milliseconds, so 75 becomes 75000
            // before formatting.
            durationText.setText(TimeFormat.formatMillis(mClipVideo.mVideoTime * 1000L));
        }
        commentWrapperView.setText(NumberFormatter.formatWCount2(mClipVideo.mCommentNum));
        playNumText.setText(NumberFormatter.formatWCount2(mClipVideo.mWatchedNum));
        playNumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onVideoClick(videoItem, position);
                }
            }
        });
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onVideoClick(videoItem, position);
                }
            }
        });
        // Returning true stops the view's own touch handling, so the click listener above only
        // fires when onVideoTouch returns false; with no listener every touch is consumed.
        videoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (actionListener != null) {
                    return actionListener.onVideoTouch(event, position);
                }
                return true;
            }
        });
        introView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onIntroClick(videoItem, position);
                }
            }
        });

        commentWrapperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onCommentClick(videoItem, position);
                }
            }
        });

        // Forces showActionSheet to build a new sheet for this item.
        bottomSheetDialog = null;

        isIllegal = mClipVideo.isCheckIlLegal();
        statusBar.setVisibility(mClipVideo.isCheckIlLegal() ? View.VISIBLE : View.GONE);
        statusBar.setText(mClipVideo.getCheckIlLegalText());
        statusBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFav is read at tap time, so a change to the item after binding is still seen.
                showActionSheet(mClipVideo.mId, videoItem.mClipVideo.isFav);
            }
        });
        if (isTagAvailable) {
            bindTags(mClipVideo, introView, mClipVideo.mTagLists);
        } else {
            bindIntroduction(mClipVideo, introView);
        }

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionSheet(mClipVideo.mId, videoItem.mClipVideo.isFav);
            }
        });
        // Only mType 0 shows the status icon, play count and duration.
        if (mClipVideo.mType == 0) {
            videoStatusIcon.setVisibility(View.VISIBLE);
            playNumText.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
        } else {
            videoStatusIcon.setVisibility(View.GONE);
            playNumText.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
        }
        // Only a type-0 card at the playing position hides the overlay; every other case shows it.
        if (playingID == position && mClipVideo.mType == 0) {
            videoFloatLayout.setVisibility(View.INVISIBLE);
        } else {
            videoFloatLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A negative playingID leaves visibility as it is; for the playing type-0 card the whole video
     * layout is hidden, not just the overlay.
     */
    public void updateVideoLayoutVisibility(ClipVideo clipVideo, int position, int playingID) {
        if (clipVideo != null && playingID >= 0) {
            if (position == playingID && clipVideo.mType == 0) {
                videoLayout.setVisibility(View.INVISIBLE);
            } else {
                videoLayout.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * mid is the video id handed to onActionSelected. An empty or unset entry list shows nothing;
     * the cached dialog is reused unless it is null or the favourite state has changed.
     */
    private void showActionSheet(final long mid, boolean isVideoFav) {
        if (actionItems == null || actionItems.isEmpty()) {
            return;
        }
        if (bottomSheetDialog == null || isFavorite != isVideoFav) {
            isFavorite = isVideoFav;
            // The favourite entry is toggled by replacing the first item of the list, so the
            // favourite or unfavourite label is taken to sit at index 0.
            if (isFavorite && actionItems instanceof ArrayList
                    && actionItems.indexOf(ActionItems.favoriteLabel)>=0) {
                actionItems.remove(0);
                ((ArrayList) actionItems).add(0, ActionItems.unfavoriteLabel);
            } else if (!isFavorite && (actionItems instanceof ArrayList)
                    && actionItems.indexOf(ActionItems.unfavoriteLabel)>=0) {
                actionItems.remove(0);
                ((ArrayList) actionItems).add(0, ActionItems.favoriteLabel);
            }
            // An own video under review gets a menu holding only delete; an own video otherwise
            // has its last report entry swapped for delete at the same index.
            if (isIllegal && isOwnVideo) {
                actionItems.clear();
                ((ArrayList) actionItems).add(0, ActionItems.deleteLabel);
            } else if (isOwnVideo) {
                int index=actionItems.lastIndexOf(ActionItems.reportLabel);
                if(index>=0) {
                    ((ArrayList) actionItems).remove(index);
                    ((ArrayList) actionItems).add(index, ActionItems.deleteLabel);
                }
            }
            CollectionSheetAdapter adapter = new CollectionSheetAdapter(context, actionItems);
            adapter.setOnItemClickListener(new ItemClickListener<Pair2<Integer, String>>() {
                @Override
                public void onItemClick(View view, int position, Pair2<Integer, String> sheetLabel) {
                    // The login check runs only when a listener is set; the position comes from
                    // getLayoutPosition at tap time, not from the bound position.
                    if (actionListener != null && checkLogin()) {
                        actionListener.onActionSelected(mid, sheetLabel.first, getLayoutPosition());
                    }
                    if (bottomSheetDialog != null) {
                        bottomSheetDialog.dismiss();
                    }
                }
            });

            // Inflated without a parent because BottomSheetDialog supplies the container.
            View containerView = LayoutInflater.from(context).inflate(AppResources7.LayoutIds.view_bottomsheet, null);
            RecyclerView recyclerView = (RecyclerView) containerView.findViewById(AppResources7.ViewIds.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            bottomSheetDialog = new BottomSheetDialog(context);
            bottomSheetDialog.setContentView(containerView);
            // The behavior belongs to the container BottomSheetDialog wraps the content in, which
            // exists only after setContentView.
            final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) containerView.getParent());
            bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Resets to collapsed on dismiss so the next show does not start at the state
                    // the user dragged to.
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            });
            containerView.findViewById(AppResources7.ViewIds.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (bottomSheetDialog != null) {
                        bottomSheetDialog.dismiss();
                    }
                }
            });
        }
        bottomSheetDialog.show();
    }

    /**
     * @return false if the context is an activity and the user is not logged in, true otherwise
     */
    private boolean checkLogin() {
        // Contexts that are not an Activity always pass; an Activity with no login shows a toast,
        // starts the login screen and returns false.
        boolean ret = true;
        if (context != null && context instanceof Activity) {
            if (!AccountLoginHelper.isLoggedIn(context)) {
                ToastHelper.showShort(context, AppResources7.StringIds.feedback_not_login);
                AccountLoginHelper.startLoginFromActivity((Activity) context, -1);
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Example: tags "a" and "b c" build "#a##b c#"; the lazy pattern matches "#a#" and then "#b
     * c#", because matching resumes after each closing mark. group keeps the marks, so onTagClick
     * receives "#a#". Empty or null tags fall back to the plain intro.
     */
    private void bindTags(final ClipVideo clipVideo, EllipsizeTextView textView, final List<String> tagLists) {
        if (tagLists != null&&!tagLists.isEmpty()) {
            textView.setVisibility(View.VISIBLE);
            final SpannableStringBuilder str = new SpannableStringBuilder("");
            for (String item : tagLists) {
                str.append(String.format("#%s#", item));
            }

            if (hashtagPattern == null) {
                hashtagPattern = Pattern.compile("#([^#]+?)#");
            }
            Matcher matcher = hashtagPattern.matcher(str);
            while (matcher.find()) {
                final String tag = matcher.group();
                int s = matcher.start();
                int e = s + tag.length();
                HashtagSpan clickableSpan = new HashtagSpan() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onTagClick(clipVideo, tag);
                        }
                    }
                };
                // EXCLUSIVE_EXCLUSIVE keeps the description appended after the last tag from
                // joining that tag's span.
                str.setSpan(clickableSpan, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (!TextUtils.isEmpty(clipVideo.mDesc)) {
                str.append("  ").append(EmoticonSpanHelper.getInstance(context).formatEmojiText(clipVideo.mDesc, textView));
            }
            // The listener reads spans from this full builder; the trimmed text keeps the same
            // prefix, so offsets in the kept part still line up.
            textView.setOnTouchListener(new LinkTouchListener(str));
            textView.setEllipsizedText(str, 2);
        } else {
            bindIntroduction(clipVideo, textView);
        }
    }

    public void setCallback(CardActionListener actionListener, List<Pair2<Integer, String>> drawerItems) {
        this.actionListener = actionListener;
        // A null list here would throw, since the copy constructor needs a collection.
        this.actionItems = new ArrayList<Pair2<Integer, String>>(drawerItems);
    }

    /**
     * Callers pass introView as textView. The touch listener is cleared so a previous tag binding
     * stops acting; the text is first pre-shortened to introWidth, then setEllipsizedText sets the
     * full text and trims it to two lines after the next draw.
     */
    public void bindIntroduction(final ClipVideo clipVideo, EllipsizeTextView textView) {
        introView.setVisibility(View.VISIBLE);
        final SpannableStringBuilder str = new SpannableStringBuilder("");
        if (!TextUtils.isEmpty(clipVideo.mDesc)) {
            str.append(EmoticonSpanHelper.getInstance(context).formatEmojiText(clipVideo.mDesc, textView));
        }
        introView.setOnTouchListener(null);
        TextPaint paint = introView.getPaint();
        CharSequence summary = TextUtils.ellipsize(str, paint, introWidth, TextUtils.TruncateAt.END);
        introView.setText(summary);
        textView.setEllipsizedText(str, 2);

    }

    public interface CardActionListener {
        void onUserClick(ClipUser user, int position);

        void onVideoClick(ClipVideoItem videoItem, int position);

        /**
         * The result becomes the return value of the video layout's touch listener.
         */
        boolean onVideoTouch(MotionEvent event, int position);

        void onIntroClick(ClipVideoItem videoItem, int position);

        void onCommentClick(ClipVideoItem videoItem, int position);

        /**
         * aid is the video id, id is the first value of the chosen menu pair, and position is the
         * holder's layout position.
         */
        void onActionSelected(long aid, int id, int position);

        void onTagClick(ClipVideo clipVideo, String tag);
    }
}
