/*
 * Converts API video entities into lists of ClipVideoItem. convertVideos pairs each video with one
 * author built from the current account. convertMainItem copies each main-list video field by
 * field into a new ClipVideo with the list's author. Both return a new list in input order.
 */
package app.player;

import com.bilibili.base.AppHolder;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipCover;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipUser;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideo;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoMain;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoMainItem;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.util.StringParseUtils;

public class ClipVideoConverter {
    public static ArrayList<ClipVideoItem> convertVideos(List<ClipVideo> clipVideoList) {

        // One ClipUser is shared by every item, so changing it through one item changes it for
        // all.
        ClipUser user = new ClipUser();
        // The account info must be non-null here, or the next line throws NullPointerException.
        AccountInfo info = BiliAccount.getInstance(AppHolder.getApplication()).getAccountInfo2();
        user.mUid = info.getMid();
        user.mName = info.getUserName();
        user.mHeadUrl = info.getAvatar();

        ArrayList<ClipVideoItem> videoItemList = new ArrayList<>();
        // A null list throws; an empty one yields an empty list.
        for (ClipVideo video : clipVideoList) {
            ClipVideoItem item = new ClipVideoItem();
            item.mClipVideo = video;
            item.mClipUser = user;
            videoItemList.add(item);
        }
        return videoItemList;
    }

    public static ArrayList<ClipVideoItem> convertMainItem(ClipVideoMainItem item) {
        ArrayList<ClipVideoItem> clipVideoItems = new ArrayList<>();
        // Unlike convertVideos, each item gets its own ClipUser copied from the list's author.
        for (ClipVideoMain videoMain : item.mVideoList) {
            ClipVideoItem contributeItem = new ClipVideoItem();
            ClipUser user = new ClipUser();
            ClipVideo video = new ClipVideo();
            ClipCover cover = new ClipCover();
            // The author's ID arrives as a string and is parsed to a long.
            user.mUid = StringParseUtils.parseLong(item.mClipUser.mUid);
            user.mHeadUrl = item.mClipUser.mHeadUrl;
            user.isFollowed = item.mClipUser.isFollowed;
            user.mName = item.mClipUser.mName;
            // Durations, counts and IDs are narrowed by (int) casts, so values outside the int
            // range do not survive intact.
            video.mVideoTime = (int) videoMain.mDuration;
            video.mVideoPlayurl = videoMain.mVideoPlayurl;
            video.mDamakuNum = (int) videoMain.mDamakuNum;
            video.mId = (int) videoMain.mVideoId;
            video.mWatchedNum = (int) videoMain.mWatchNum;
            video.mCommentNum = (int) videoMain.mCommentNum;
            video.mWidth = videoMain.mWidth;
            video.mHeight = videoMain.mHeight;
            video.isFav = videoMain.isFav;
            video.mFirstPicUrl = videoMain.mFirstPicUrl;
            // The title is stored as the description.
            video.mDesc = videoMain.mTitle;
            ArrayList<String> tags = new ArrayList<>();
            // Each video gets exactly one tag, and a null tag still yields a one-element list.
            tags.add(videoMain.mTag);
            video.mTagLists = tags;
            // Only the default cover URL is filled in.
            cover.mDefault = videoMain.mCover;
            video.mCover = cover;
            contributeItem.mClipUser = user;
            contributeItem.mClipVideo = video;
            clipVideoItems.add(contributeItem);
        }
        return clipVideoItems;
    }
}
