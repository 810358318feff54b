/*
 * Creates two shared placeholder clips, one for a loading or network notice and one for a missing
 * author, and recognizes placeholders for the detail screen. Both items are built once in the
 * constructor with names and descriptions from string resources, uid 0, an empty avatar url and
 * not followed. The getters return those same instances, so a change made to one shows everywhere
 * it is used.
 */
package com.bilibili.bplus.clipvideo.ui.clipdetail;

import android.content.Context;

import app.player.AppResources7;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipUser;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideo;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;

public class ClipPlaceholderFactory {

    private Context mContext;
    private ClipVideoItem mLoadingItem; //网卡提示item
    private ClipVideoItem mDisappearedItem; //up主失踪item

    public ClipPlaceholderFactory(Context context) {
        mContext = context;

        mLoadingItem = createEmptyItem();
        mLoadingItem.mClipUser.mName = mContext.getString(AppResources7.StringIds.mystery_up);
        mLoadingItem.mClipVideo.mDesc = mContext.getString(AppResources7.StringIds.video_clip_hard_loading);

        mDisappearedItem = createEmptyItem();
        mDisappearedItem.mClipUser.mName = mContext.getString(AppResources7.StringIds.up_disappeared);
        mDisappearedItem.mClipVideo.mDesc = mContext.getString(AppResources7.StringIds.video_clip_disappeared);
        // This flag also makes isPlaceholder match any other item that carries it, not only these
        // two.
        mDisappearedItem.mClipVideo.isUnExist = true;
    }

    public ClipVideoItem getLoadingItem() {
        return mLoadingItem;
    }

    public ClipVideoItem getDisappearedItem() {
        return mDisappearedItem;
    }

    public boolean isPlaceholder(ClipVideoItem item) {
        // Identity comparison is used, so an equal-looking copy of a placeholder does not match.
        // Null is tested before the field read, so null counts as a placeholder without being
        // dereferenced.
        return item == mLoadingItem || item == mDisappearedItem || item == null || item.mClipVideo.isUnExist;
    }

    private ClipVideoItem createEmptyItem() {
        ClipVideoItem item = new ClipVideoItem();
        item.mClipUser = new ClipUser();
        item.mClipVideo = new ClipVideo();
        item.mClipUser.mHeadUrl = "";
        // Uid 0 makes the detail screen show the follow button in its gray invalid style.
        item.mClipUser.mUid = 0;
        item.mClipUser.isFollowed = false;
        return item;
    }


}
