/*
 * Binds a JSON item array of games with the inherited count and makes both parcelable, with the
 * nested BiliSpaceGame describing each entry. The outer object writes the list first and then
 * count. Each game is written by its own writeToParcel inside writeTypedList and rebuilt through
 * BiliSpaceGame.CREATOR. The outer and inner classes therefore each have to keep their own read
 * and write order in step.
 */
package tv.danmaku.bili.ui.author.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BiliSpaceUserGame extends BiliSpaceItemCount implements Parcelable {
    @JSONField(name = "item")
    public List<BiliSpaceGame> games;

    /**
     * Also true when the item array was missing and games stayed null.
     */
    public boolean isEmpty() {
        return games == null || games.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor, list first and then count. A
        // null list is written as a marker that reads back as null.
        dest.writeTypedList(this.games);
        dest.writeInt(this.count);
    }

    public BiliSpaceUserGame() {
    }

    protected BiliSpaceUserGame(Parcel in) {
        // Reads in the same order writeToParcel wrote; BiliSpaceGame.CREATOR rebuilds each element
        // of the list.
        this.games = in.createTypedArrayList(BiliSpaceGame.CREATOR);
        this.count = in.readInt();
    }

    public static final Parcelable.Creator<BiliSpaceUserGame> CREATOR = new Parcelable.Creator<BiliSpaceUserGame>() {
        @Override
        public BiliSpaceUserGame createFromParcel(Parcel source) {
            return new BiliSpaceUserGame(source);
        }

        @Override
        public BiliSpaceUserGame[] newArray(int size) {
            return new BiliSpaceUserGame[size];
        }
    };

    /**
     * One game entry, mapped from the JSON keys noted below and parcelable on its own so it can go
     * through writeTypedList.
     */
    public static class BiliSpaceGame implements Parcelable {
        //icon：图片地址
        //id：游戏ID
        //name：游戏名称
        //android_pkg_name：游戏包名
        //summary：游戏简介

        @JSONField(name = "icon")
        public String iconUrl;
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "android_pkg_name")
        public String pkgName;
        @JSONField(name = "summary")
        public String summary;

        /**
         * Builds a debug string of all five fields; null strings are printed as null rather than
         * throwing.
         */
        @Override
        public String toString() {
            return "BiliSpaceGame{"
                    + "id=" + id
                    + ", name='" + name + '\''
                    + ", summary='" + summary + '\''
                    + ", iconUrl='" + iconUrl + '\''
                    + ", pkgName='" + pkgName + '\''
                    + '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as id, name, summary, iconUrl, pkgName, which differs from the declaration
            // order; the Parcel constructor must follow this written order, not the field order.
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeString(this.summary);
            dest.writeString(this.iconUrl);
            dest.writeString(this.pkgName);
        }

        /**
         * Public no-argument constructor, kept because the Parcel constructor replaces the
         * implicit default one.
         */
        public BiliSpaceGame() {
        }

        protected BiliSpaceGame(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.summary = in.readString();
            this.iconUrl = in.readString();
            this.pkgName = in.readString();
        }

        /**
         * This CREATOR is what createTypedArrayList in the outer class uses for every game.
         */
        public static final Parcelable.Creator<BiliSpaceGame> CREATOR = new Parcelable.Creator<BiliSpaceGame>() {
            @Override
            public BiliSpaceGame createFromParcel(Parcel source) {
                return new BiliSpaceGame(source);
            }

            @Override
            public BiliSpaceGame[] newArray(int size) {
                return new BiliSpaceGame[size];
            }
        };
    }
}
