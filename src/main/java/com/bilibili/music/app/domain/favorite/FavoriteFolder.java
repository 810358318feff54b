/*
 * A user's favorite folder parsed by fastjson from snake_case server fields, carried between
 * Android components as a Parcelable, and convertible into a MenuListPage.Menu for display as a
 * song list. Integer flags encode state: open is 1 when public, and isDefault is 1 for the default
 * folder and 2 for what isVideoTrans reports. The optional songIdList lets callers check whether a
 * song is in the folder without another request.
 */
package com.bilibili.music.app.domain.favorite;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.music.app.domain.menus.MenuListPage;

import java.util.List;

@Keep
public class FavoriteFolder implements Parcelable {

    @JSONField(name = "id")
    public long id;
    @JSONField(name = "collection_id")
    public long collectionId;
    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "title")
    public String name;
    @JSONField(name = "is_open")
    public int open;
    @JSONField(name = "img_url")
    public String coverUrl;
    @JSONField(name = "ctime")
    public long cTime;
    @JSONField(name = "mtime")
    public long mTime;
    @JSONField(name = "records_num")
    public int recordNum;
    @JSONField(name = "is_default")
    public int isDefault;
    @JSONField(name = "menu_id")
    public long menuId;

    @JSONField(name = "desc")
    public String desc;
    @JSONField(name = "uname")
    public String uname;

    /**
     * May be null when the response omits the list; isFavorited treats that as no match.
     */
    @Nullable
    @JSONField(name = "songsid_list")
    public List<Long> songIdList;
    @Nullable
    @JSONField(name = "albumsid_list")
    public List<Long> albumIdList;

    public static final Parcelable.Creator<FavoriteFolder> CREATOR = new Parcelable.Creator<FavoriteFolder>() {
        @Override
        public FavoriteFolder createFromParcel(Parcel source) {
            return new FavoriteFolder(source);
        }

        @Override
        public FavoriteFolder[] newArray(int size) {
            return new FavoriteFolder[size];
        }
    };

    /**
     * Copies the folder's fields into a new Menu with type fixed to 8; the top title is the first
     * label when isDefault is 1 and the second otherwise, and songNum comes from recordNum.
     */
    public MenuListPage.Menu convertToMenu() {
        MenuListPage.Menu menu = new MenuListPage.Menu();
        menu.setMenuId(menuId);
        menu.setType(8);
        menu.setUid(mid);
        menu.setUname(uname);
        menu.setIntro(desc);
        menu.setToptitle(isDefault == 1 ? "默认歌单" : "歌单");
        menu.setTitle(name);
        menu.setCoverUrl(coverUrl);
        menu.setSongNum(recordNum);
        return menu;
    }

    public FavoriteFolder(){
    }

    /**
     * Reads fields in writeToParcel's order, which differs from declaration order (coverUrl comes
     * after mTime); reorder both together or values land in the wrong fields.
     */
    protected FavoriteFolder(Parcel in) {
        this.id = in.readLong();
        this.collectionId = in.readLong();
        this.mid = in.readLong();
        this.name = in.readString();
        this.open = in.readInt();
        this.cTime = in.readLong();
        this.mTime = in.readLong();
        this.coverUrl = in.readString();
        this.recordNum = in.readInt();
        this.isDefault = in.readInt();
        this.menuId = in.readLong();
        this.desc = in.readString();
        this.uname = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.collectionId);
        dest.writeLong(this.mid);
        dest.writeString(this.name);
        dest.writeInt(this.open);
        dest.writeLong(this.cTime);
        dest.writeLong(this.mTime);
        dest.writeString(this.coverUrl);
        dest.writeInt(this.recordNum);
        dest.writeInt(this.isDefault);
        dest.writeLong(this.menuId);
        dest.writeString(this.desc);
        dest.writeString(this.uname);
    }

    /**
     * serialize = false keeps fastjson from writing these derived booleans back out as extra
     * properties beside the raw int fields.
     */
    @JSONField(serialize = false)
    public boolean isPublic() {
        return 1 == this.open;
    }

    @JSONField(serialize = false)
    public boolean isDefault() {
        return 1 == this.isDefault;
    }

    /**
     * Shares the isDefault field with isDefault(): value 1 answers true there, 2 answers true
     * here, and 0 answers true in neither.
     */
    @JSONField(serialize = false)
    public boolean isVideoTrans() {
        return 2 == this.isDefault;
    }

    /**
     * The long is boxed to Long so List.contains compares by value; a null list gives false
     * instead of throwing.
     */
    public boolean isFavorited(long id) {
        return songIdList == null ? false : songIdList.contains(id);
    }
}
