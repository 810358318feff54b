/*
 * Describes one game gift as fastjson parses it from the annotated keys. It also carries fields
 * without a JSON annotation for the owning game id, the list position, package details and an
 * AccountInfo reference. The class is Parcelable so a gift can be passed between Android
 * components. writeToParcel and the Parcel constructor carry 17 values in one shared order.
 */
package com.bilibili.game.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.lib.account.model.AccountInfo;

/**
 * 游戏礼包bean
 */
@Keep
public class BiliGameGift implements Parcelable {

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "content")
    public String content;

    @JSONField(name = "status")
    public int status;

    @JSONField(name = "code_end_time")
    public String endTime;//礼包过期时间

    @JSONField(name = "inventory")
    public int inventory;//剩余可领取的数量

    @JSONField(name = "total_inventory")
    public int totalInventory;//总数量

    @JSONField(name = "id")
    public int id; //礼包id

    @JSONField(name = "receive_status")
    public int receiveStatus;

    @JSONField(name = "user_code")
    public String userCode;

    @JSONField(name = "receive_ruls")
    public String receiveRuls;

    @JSONField(name = "code_begin_time")
    public String beginTime;

    @JSONField(name = "game_name")
    public String gameName;

    @JSONField(name = "th_count")
    public int count;

    /**
     * From here down the fields have no JSONField annotation, so any values they need are assigned
     * in code rather than named by a response key.
     */
    public int gameId;

    public int index;

    /**
     * 礼包游戏信息
     */
    public String icon;
    public String pkgName;
    public String url;
    public long size;

    public String sign;


    /**
     * Kept explicitly because declaring the Parcel constructor removes Java's implicit no-argument
     * constructor.
     */
    public BiliGameGift() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor exactly. url, size, sign and myInfo are not
     * among the written values, so after a round trip they hold null, 0, null and null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.gameId);
        dest.writeString(this.gameName);
        dest.writeString(this.content);
        dest.writeInt(this.status);
        dest.writeString(this.receiveRuls);
        dest.writeInt(this.receiveStatus);
        dest.writeString(this.endTime);
        dest.writeString(this.beginTime);
        dest.writeInt(this.inventory);
        dest.writeInt(this.totalInventory);
        dest.writeInt(this.count);
        dest.writeInt(this.id);
        dest.writeString(this.userCode);
        dest.writeInt(this.index);
        dest.writeString(this.icon);
        dest.writeString(this.pkgName);
    }

    /**
     * Reads values in the order writeToParcel wrote them; for example, the first readInt returns
     * gameId because gameId is the first int written, right after name.
     */
    protected BiliGameGift(Parcel in) {
        this.name = in.readString();
        this.gameId = in.readInt();
        this.gameName = in.readString();
        this.content = in.readString();
        this.status = in.readInt();
        this.receiveRuls = in.readString();
        this.receiveStatus = in.readInt();
        this.endTime = in.readString();
        this.beginTime = in.readString();
        this.inventory = in.readInt();
        this.totalInventory = in.readInt();
        this.count = in.readInt();
        this.id = in.readInt();
        this.userCode = in.readString();
        this.index = in.readInt();
        this.icon = in.readString();
        this.pkgName = in.readString();
    }

    /**
     * Android looks up this public static field to rebuild gifts and gift arrays from a Parcel.
     */
    public static final Parcelable.Creator<BiliGameGift> CREATOR = new Parcelable.Creator<BiliGameGift>() {
        @Override
        public BiliGameGift createFromParcel(Parcel source) {
            return new BiliGameGift(source);
        }

        @Override
        public BiliGameGift[] newArray(int size) {
            return new BiliGameGift[size];
        }
    };

    public AccountInfo myInfo;

}
