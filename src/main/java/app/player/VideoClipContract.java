/*
 * Pairs the short-video browser's view contract with its presenter contract, both extending the
 * shared browser contracts; VideoClipFragment implements View2 and drives a Presenter through
 * calls such as onFollowClicked and attachFragment2.
 */
package app.player;

import android.support.v4.app.Fragment;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.following.lightBrowser.ui.BrowserContracts;

public class VideoClipContract {
    public interface View2 extends BrowserContracts.BrowserViewContract {
        void bindCardData();

        void showClipItem(ClipVideoItem clipVideo);

        void onAttentionChanged(boolean isFollowed);

        void disableAttention();

        void playClip(ClipVideoItem clipVideo);

        void hideShootButton();
    }

    public interface Presenter extends BrowserContracts.BrowserPageContract {
        void onDataRequested();

        void onFollowClicked();

        void onAvatarClicked();

        void attachFragment2(Fragment fragment);
    }
}
