package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.norraria.videoliveplayer.net.TotalPageProvider;

import java.util.List;

/**
 * A live API answer (see LiveApiClient.searchLive): the rooms and the anchors that match a
 * keyword, a page of each with their totals.
 */
@Keep
public class NorraRiaSearchResult implements TotalPageProvider {
    @JSONField(name = "room")
    public RoomResult mRooms;
    @JSONField(name = "user")
    public UserResult mUsers;

    public boolean isRoomEmpty() {
        return mRooms == null || mRooms.mList == null || mRooms.mList.isEmpty();
    }

    public boolean isUserEmpty() {
        return mUsers == null || mUsers.mList == null || mUsers.mList.isEmpty();
    }

    /** The pages of the longer of the two sections. */
    @Override
    public int getTotalPage() {
        return Math.max(mRooms == null ? 0 : mRooms.getTotalPage(), mUsers == null ? 0 : mUsers.getTotalPage());
    }

    @Keep
    public static class RoomResult implements TotalPageProvider {
        @JSONField(name = "list")
        public List<Room> mList;
        @JSONField(name = "total_room")
        public int mTotalRoom;
        @JSONField(name = "total_page")
        public int mTotalPage;

        @Override
        public int getTotalPage() {
            return mTotalPage;
        }
    }

    @Keep
    public static class UserResult implements TotalPageProvider {
        @JSONField(name = "list")
        public List<NorraRiaAnchor> mList;
        @JSONField(name = "total_user")
        public int mTotalUser;
        @JSONField(name = "total_page")
        public int mTotalPage;

        @Override
        public int getTotalPage() {
            return mTotalPage;
        }
    }

    /** A room that matched: its cover, title, anchor and viewers. */
    @Keep
    public static class Room {
        @JSONField(name = "roomid")
        public int mRoomid;
        @JSONField(name = "cover")
        public String mCover;
        @JSONField(name = "title")
        public String mTitle;
        @JSONField(name = "uname")
        public String mName;
        @JSONField(name = "online")
        public int mOnline;
    }
}
