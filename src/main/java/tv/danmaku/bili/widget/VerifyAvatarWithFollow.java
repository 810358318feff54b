package tv.danmaku.bili.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.bilibili.relation.widget.FollowButton;

import app.player.FollowHelper;
import tv.danmaku.bili.ui.video.helper.LoginNavigator;

/**
 * An avatar with its top label and a follow button over its bottom edge, which follows (or
 * unfollows) the bound user, signed in, and tells the callback how it went.
 */
public class VerifyAvatarWithFollow extends VerifyAvatarWithTopLabel {
    private final FollowButton followButton;
    private long mid;

    public VerifyAvatarWithFollow(Context context) {
        this(context, null);
    }

    public VerifyAvatarWithFollow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        followButton = new FollowButton(context, null);
        addView(followButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public FollowButton getFollowButton() {
        return followButton;
    }

    /** The user the button is bound to. */
    public long getMid() {
        return mid;
    }

    /** Binds the button to the user (from: the follow's source), showing whether it is followed. */
    public void bindFollow(long mid, int from, boolean followed, final FollowCallback callback) {
        this.mid = mid;
        followButton.follow(mid, followed, from, new FollowHelper.RelationActionAdapter() {
            @Override
            public boolean isActionEnabled() {
                return LoginNavigator.checkLogin(getContext());
            }

            @Override
            public boolean isHostGone() {
                return callback.isCancelled();
            }

            @Override
            public boolean isFollowToastSuppressed() {
                callback.onFollowSuccess();
                return true;
            }

            @Override
            public boolean handleFollowError(Throwable t) {
                callback.onFollowError(t);
                return true;
            }
        });
    }
}
