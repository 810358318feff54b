package tv.danmaku.biliplayer.features.endpage.vertical;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import java.util.List;

import app.R;
import app.player.BlockedKeywordRecord;
import app.player.CallbackHolder;
import com.bilibili.relation.widget.FollowButton;
import tv.danmaku.biliplayer.api.model.InteractNode;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.features.endpage.BiliVideoDetailEndpage;
import tv.danmaku.biliplayer.features.endpage.EndPageView;
import tv.danmaku.biliplayer.features.endpage.ScreenModeEndPageView;

/**
 * The end page of the small player (vertical thumb mode): replay, share, the author with the follow
 * button, and the first related video to play next with the auto-play countdown. Clicks go out as
 * the end page's menu keys (1 replay, 4 share, 8 author, 11 cancel the countdown); state comes in
 * through keyed updateItem calls (2 follow, 8 author, 11 countdown).
 */
public class EndpageVerticalView implements View.OnClickListener, ScreenModeEndPageView<BiliVideoDetailEndpage> {

    private final ViewGroup mRootView;
    private final TextView mNameText;
    private final FollowButton mFollowButton;
    private final View mNextVideo;
    private final TextView mNextTitle;
    private final TextView mCountdownCancel;
    private BiliVideoDetailEndpage mNext;
    private EndPageView.VideoClickListener<BiliVideoDetailEndpage> mVideoClickListener;
    private EndPageView.MenuClickListener mMenuClickListener;
    private EndPageView.DismissListener mDismissListener;
    private EndPageView.VideoScrollListener<BiliVideoDetailEndpage> mVideoScrollListener;

    public EndpageVerticalView(Context context) {
        mRootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bili_app_player_endpage_vertical_thumb, null, false);
        mNameText = mRootView.findViewById(R.id.name);
        mFollowButton = mRootView.findViewById(R.id.follow);
        mNextVideo = mRootView.findViewById(R.id.next_video);
        mNextTitle = mRootView.findViewById(R.id.next_title);
        mCountdownCancel = mRootView.findViewById(R.id.related_countdown_cancel);
        mRootView.findViewById(R.id.replay).setOnClickListener(this);
        mRootView.findViewById(R.id.share).setOnClickListener(this);
        mNameText.setOnClickListener(this);
        mNextVideo.setOnClickListener(this);
        mCountdownCancel.setOnClickListener(this);
    }

    @Override
    public PlayerScreenMode getScreenMode() {
        return PlayerScreenMode.VERTICAL_THUMB;
    }

    @Override
    public void attachTo(ViewGroup parent) {
        ViewParent viewParent = mRootView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(mRootView);
        }
        parent.addView(mRootView);
        if (mNext != null && mVideoScrollListener != null) {
            mVideoScrollListener.onScrolled(0, mNext);
        }
    }

    /** The listener hears the flag; the page leaves its parent either way. */
    @Override
    public void setShown(boolean shown) {
        if (mDismissListener != null) {
            mDismissListener.onDismiss(this, shown);
        }
        ViewParent viewParent = mRootView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(mRootView);
        }
    }

    /** The first related video is the one played next; without one the card hides. */
    @Override
    public void setItems(List<BiliVideoDetailEndpage> items) {
        mNext = items == null || items.isEmpty() ? null : items.get(0);
        mNextVideo.setVisibility(mNext == null ? View.GONE : View.VISIBLE);
        mNextTitle.setText(mNext == null ? null : mNext.label);
    }

    @Override
    public void updateItem(int key, Object value) {
        if (key == 2) {
            if (value instanceof CallbackHolder) {
                CallbackHolder holder = (CallbackHolder) value;
                if (holder.isCallbackReady()) {
                    mFollowButton.setVisibility(View.INVISIBLE);
                } else {
                    mFollowButton.setVisibility(View.VISIBLE);
                    mFollowButton.follow(holder.getTimeout(), holder.isRepeating(), holder.getType(), holder.getCallback());
                }
            }
        } else if (key == 8) {
            if (value instanceof BlockedKeywordRecord) {
                mNameText.setText(((BlockedKeywordRecord) value).keyword);
            }
        } else if (key == 11) {
            if (value instanceof Integer) {
                int progress = (Integer) value;
                // a running countdown (0 or more) can be cancelled; -1 stops it
                mCountdownCancel.setVisibility(progress >= 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void clear() {
        mCountdownCancel.setVisibility(View.GONE);
    }

    /** The small player shows no interactive nodes. */
    @Override
    public void showNode(InteractNode node, int firstVisibleItemSize) {
    }

    @Override
    public void setOnDismissListener(EndPageView.DismissListener listener) {
        mDismissListener = listener;
    }

    @Override
    public void setOnMenuClickListener(EndPageView.MenuClickListener listener) {
        mMenuClickListener = listener;
    }

    @Override
    public void setOnVideoClickListener(EndPageView.VideoClickListener<BiliVideoDetailEndpage> listener) {
        mVideoClickListener = listener;
    }

    @Override
    public void setOnVideoScrollListener(EndPageView.VideoScrollListener<BiliVideoDetailEndpage> listener) {
        mVideoScrollListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next_video) {
            if (mVideoClickListener != null && mNext != null) {
                mVideoClickListener.onClick(this, mNext);
            }
            return;
        }
        int menuKey = -1;
        if (id == R.id.replay) {
            mCountdownCancel.setVisibility(View.GONE);
            menuKey = 1;
        } else if (id == R.id.share) {
            menuKey = 4;
        } else if (id == R.id.name) {
            menuKey = 8;
        } else if (id == R.id.related_countdown_cancel) {
            mCountdownCancel.setVisibility(View.GONE);
            menuKey = 11;
        }
        if (menuKey >= 0 && mMenuClickListener != null) {
            mMenuClickListener.onClick(this, menuKey);
        }
    }
}
