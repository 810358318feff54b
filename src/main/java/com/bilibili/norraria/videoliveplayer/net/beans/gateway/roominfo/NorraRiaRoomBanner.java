package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A live room's operation banners (see LiveApiClient): the top and bottom strips, the super banner
 * dialog, the input bar's banners, the activity banners and, in an LOL activity room, the vote and
 * guess entrances.
 */
@Keep
public class NorraRiaRoomBanner implements Parcelable {
    @JSONField(name = "top")
    public List<BannerItem> top;

    @JSONField(name = "bottom")
    public List<BannerItem> bottom;

    @JSONField(name = "super_banner")
    public LiveSuperBanner superBanner;

    @JSONField(name = "input_banner")
    public List<BannerItem> inputBannerList;

    @JSONField(name = "lol_activity")
    public LolActivity lolActivity;

    @JSONField(name = "is_lol_activity_room")
    public boolean isLolActivityRoom;

    @JSONField(name = "activity_banner_info")
    public NorraRiaActivityBannerInfo activityBannerInfo;

    public NorraRiaRoomBanner() {
    }

    protected NorraRiaRoomBanner(Parcel in) {
        top = in.createTypedArrayList(BannerItem.CREATOR);
        bottom = in.createTypedArrayList(BannerItem.CREATOR);
        superBanner = in.readParcelable(LiveSuperBanner.class.getClassLoader());
        inputBannerList = in.createTypedArrayList(BannerItem.CREATOR);
        lolActivity = in.readParcelable(LolActivity.class.getClassLoader());
        isLolActivityRoom = in.readByte() != 0;
        activityBannerInfo = in.readParcelable(NorraRiaActivityBannerInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(top);
        dest.writeTypedList(bottom);
        dest.writeParcelable(superBanner, flags);
        dest.writeTypedList(inputBannerList);
        dest.writeParcelable(lolActivity, flags);
        dest.writeByte((byte) (isLolActivityRoom ? 1 : 0));
        dest.writeParcelable(activityBannerInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NorraRiaRoomBanner> CREATOR = new Creator<NorraRiaRoomBanner>() {
        @Override
        public NorraRiaRoomBanner createFromParcel(Parcel in) {
            return new NorraRiaRoomBanner(in);
        }

        @Override
        public NorraRiaRoomBanner[] newArray(int size) {
            return new NorraRiaRoomBanner[size];
        }
    };

    /** A banner of a strip: type 0 an ordinary activity, others the week star's rank or its gift tasks. */
    @Keep
    public static class BannerItem implements Parcelable {
        @JSONField(name = "id")
        public long id;

        @JSONField(name = "type")
        public int type;

        @JSONField(name = "title")
        public String title = "";

        @JSONField(name = "cover")
        public String cover = "";

        @JSONField(name = "color")
        public String color = "";

        @JSONField(name = "rank")
        public String rank = "";

        @JSONField(name = "rank_name")
        public String rankName = "";

        @JSONField(name = "rank_color")
        public String rankColor = "";

        @JSONField(name = "gift_color")
        public String giftColor = "";

        @JSONField(name = "text_color")
        public String textColor = "";

        @JSONField(name = "gift_img")
        public String giftImg = "";

        @JSONField(name = "jump_url")
        public String jumpUrl = "";

        @JSONField(name = "activity_title")
        public String activityTitle = "";

        @JSONField(name = "closeable")
        public int closeable;

        @JSONField(name = "is_in_task")
        public int inTask;

        @JSONField(name = "gift_progress")
        public List<GiftProgress> giftProgressList;

        /** Whether its show event was reported (kept on the item, not sent). */
        @JSONField(serialize = false, deserialize = false)
        public boolean isReport;

        public BannerItem() {
        }

        /** Only 1 lets the user close the banner. */
        public boolean closeable() {
            return closeable == 1;
        }

        /** The week star shows its gift tasks instead of its rank. */
        public boolean isShowTask() {
            return inTask == 1;
        }

        protected BannerItem(Parcel in) {
            id = in.readLong();
            type = in.readInt();
            title = in.readString();
            cover = in.readString();
            color = in.readString();
            rank = in.readString();
            rankName = in.readString();
            rankColor = in.readString();
            giftColor = in.readString();
            textColor = in.readString();
            giftImg = in.readString();
            jumpUrl = in.readString();
            activityTitle = in.readString();
            closeable = in.readInt();
            inTask = in.readInt();
            giftProgressList = in.createTypedArrayList(GiftProgress.CREATOR);
            isReport = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeInt(type);
            dest.writeString(title);
            dest.writeString(cover);
            dest.writeString(color);
            dest.writeString(rank);
            dest.writeString(rankName);
            dest.writeString(rankColor);
            dest.writeString(giftColor);
            dest.writeString(textColor);
            dest.writeString(giftImg);
            dest.writeString(jumpUrl);
            dest.writeString(activityTitle);
            dest.writeInt(closeable);
            dest.writeInt(inTask);
            dest.writeTypedList(giftProgressList);
            dest.writeByte((byte) (isReport ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<BannerItem> CREATOR = new Creator<BannerItem>() {
            @Override
            public BannerItem createFromParcel(Parcel in) {
                return new BannerItem(in);
            }

            @Override
            public BannerItem[] newArray(int size) {
                return new BannerItem[size];
            }
        };
    }

    /** One gift task of the week star: its gift's picture and how many of it were given. */
    @Keep
    public static class GiftProgress implements Parcelable {
        @JSONField(name = "pic")
        public String pic = "";

        @JSONField(name = "current")
        public long current;

        @JSONField(name = "target")
        public long target;

        public GiftProgress() {
        }

        /** "given/needed", as the task row shows it. */
        public String textString() {
            return current + "/" + target;
        }

        protected GiftProgress(Parcel in) {
            pic = in.readString();
            current = in.readLong();
            target = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(pic);
            dest.writeLong(current);
            dest.writeLong(target);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<GiftProgress> CREATOR = new Creator<GiftProgress>() {
            @Override
            public GiftProgress createFromParcel(Parcel in) {
                return new GiftProgress(in);
            }

            @Override
            public GiftProgress[] newArray(int size) {
                return new GiftProgress[size];
            }
        };
    }

    /** The room's full-screen operation picture, shown once per id. */
    @Keep
    public static class LiveSuperBanner implements Parcelable {
        @JSONField(name = "id")
        public long id;

        @JSONField(name = "cover")
        public String cover = "";

        @JSONField(name = "jump_url")
        public String jumpUrl = "";

        @JSONField(name = "button_jump_url")
        public String buttonJumpUrl = "";

        public LiveSuperBanner() {
        }

        protected LiveSuperBanner(Parcel in) {
            id = in.readLong();
            cover = in.readString();
            jumpUrl = in.readString();
            buttonJumpUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(cover);
            dest.writeString(jumpUrl);
            dest.writeString(buttonJumpUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<LiveSuperBanner> CREATOR = new Creator<LiveSuperBanner>() {
            @Override
            public LiveSuperBanner createFromParcel(Parcel in) {
                return new LiveSuperBanner(in);
            }

            @Override
            public LiveSuperBanner[] newArray(int size) {
                return new LiveSuperBanner[size];
            }
        };
    }

    /** An LOL activity room's vote and guess entrances beside the input bar. */
    @Keep
    public static class LolActivity implements Parcelable {
        @JSONField(name = "vote_cover")
        public String voteCoverUrl = "";

        @JSONField(name = "guess_cover")
        public String guessCoverUrl = "";

        public LolActivity() {
        }

        protected LolActivity(Parcel in) {
            voteCoverUrl = in.readString();
            guessCoverUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(voteCoverUrl);
            dest.writeString(guessCoverUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<LolActivity> CREATOR = new Creator<LolActivity>() {
            @Override
            public LolActivity createFromParcel(Parcel in) {
                return new LolActivity(in);
            }

            @Override
            public LolActivity[] newArray(int size) {
                return new LolActivity[size];
            }
        };
    }
}
