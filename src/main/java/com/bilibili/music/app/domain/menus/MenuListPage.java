/*
 * Paged menu-list response plus the Menu model it holds. fastjson fills the paging fields
 * (pageNum, pageSize, size, nextPage, hasNextPage, total) and list. Menu is also Parcelable:
 * writeToParcel and the Parcel constructor must move fields in the same order. Menu packs two
 * enum-like ints: type selects the menu kind, and isDefault flags the default and video-conversion
 * menus.
 */
package com.bilibili.music.app.domain.menus;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.music.app.base.BaseNetBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Keep
public class MenuListPage extends BaseNetBean {

    @JSONField(name = "list")
    private List<Menu> list = Collections.emptyList();
    @JSONField(name = "pageNum")
    private int pageNum;
    @JSONField(name = "pageSize")
    private int pageSize;
    @JSONField(name = "size")
    private int size;
    @JSONField(name = "nextPage")
    private int nextPage;
    /**
     * The getter is named isHasNextPage, and fastjson binds through the explicit key hasNextPage.
     */
    @JSONField(name = "hasNextPage")
    private boolean hasNextPage;
    @JSONField(name = "total")
    private int total;

    public List<Menu> getList() {
        return list;
    }

    public void setList(List<Menu> list) {
        this.list = list;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getNextPage() {
        return nextPage;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Keep
    public static class Menu implements Parcelable {

        /**
         * One shared instance from the no-argument constructor, with empty strings and an empty
         * tag list. Every caller sees the same object, so a setter called on it changes it for all
         * of them.
         */
        public static final Menu EMPTY = new Menu();

        @JSONField(name = "menuId")
        private long menuId;
        @JSONField(name = "title")
        private String title;
        @JSONField(name = "coverUrl")
        private String coverUrl;
        @JSONField(name = "intro")
        private String intro;
        @JSONField(name = "type")
        private int type;
        @JSONField(name = "ctime")
        private long ctime;
        @JSONField(name = "playNum")
        private long playNum;
        @JSONField(name = "collectNum")
        private long collectNum;
        @JSONField(name = "collected")
        private boolean collected;
        @JSONField(name = "songNum")
        private int songNum;
        /**
         * The JSON key is isOff, but the field and its getter use lowercase isoff.
         */
        @JSONField(name = "isOff")
        private boolean isoff;
        @JSONField(name = "toptitle")
        private String toptitle;
        @JSONField(name = "snum")
        private long snum;
        @JSONField(name = "ctimeStr")
        private String ctimeStr;
        @JSONField(name = "commentNum")
        private long commentNum;
        /**
         * Fields without JSONField, such as chnTitle, chnTieup, menuAttr, patime, pbtime, uid and
         * uname, bind by fastjson's default name matching, not an explicit key.
         */
        private String chnTitle;
        private String chnTieup;
        @JSONField(name = "mbnames")
        private String mbNames;
        private int menuAttr;
        private long patime;
        private long pbtime;
        @JSONField(name = "isDefault")
        private int isDefault;    // ==1 默认歌单, ==2 视频转换
        private long uid;
        private String uname;

        /**
         * The JSON key is tags.
         */
        @JSONField(name = "tags")
        private List<MenuCategory.MenuSubCategory> subCategories;

        @JSONField(name = "face")
        private String ugcCreatorAvatar;
        @JSONField(name = "collectionId")
        private long collectionId;  // 收藏ID
        /**
         * True only for 1. It is a method rather than a field getter, so it coexists with the int
         * field of the same name.
         */
        public boolean isDefault() {
            return isDefault == 1;
        }

        public boolean isVideoTrans() {
            return isDefault == 2;
        }

        /**
         * False for 1 and 2, true otherwise. For example isDefault 0 gives true, and 2 gives
         * false.
         */
        public boolean canDelete() {
            return !isDefault() && !isVideoTrans();
        }

        /**
         * Writes only 1 or 0. setDefault(false) on a video-converted menu (2) therefore clears
         * that flag too, and isVideoTrans then returns false.
         */
        public void setDefault(boolean isDefault) {
            this.isDefault = isDefault ? 1 : 0;
        }

        public long getCollectionId() {
            return collectionId;
        }

        public void setCollectionId(long collectionId) {
            this.collectionId = collectionId;
        }

        public String getUgcCreatorAvatar() {
            return ugcCreatorAvatar;
        }

        public void setUgcCreatorAvatar(String ugcCreatorAvatar) {
            this.ugcCreatorAvatar = ugcCreatorAvatar;
        }

        public String getChnTieup() {
            return chnTieup;
        }

        public void setChnTieup(String chnTieup) {
            this.chnTieup = chnTieup;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public long getPatime() {
            return patime;
        }

        public void setPatime(long patime) {
            this.patime = patime;
        }

        public long getPbtime() {
            return pbtime;
        }

        public void setPbtime(long pbtime) {
            this.pbtime = pbtime;
        }

        public List<MenuCategory.MenuSubCategory> getSubCategories() {
            return subCategories;
        }

        public void setSubCategories(List<MenuCategory.MenuSubCategory> subCategories) {
            this.subCategories = subCategories;
        }

        /**
         * Strings start empty and the tag list is read-only and empty, so a fresh Menu never
         * returns null from getTitle, getCoverUrl, getIntro or getSubCategories. Other strings
         * such as toptitle stay null.
         */
        public Menu() {
            this.title = "";
            this.coverUrl = "";
            this.intro = "";
            this.subCategories = Collections.emptyList();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.menuId);
            dest.writeString(this.title);
            dest.writeString(this.coverUrl);
            dest.writeString(this.intro);
            dest.writeInt(this.type);
            dest.writeLong(this.ctime);
            dest.writeLong(this.playNum);
            dest.writeLong(this.collectNum);
            // Booleans are written as one byte, 1 or 0. The reader treats any non-zero byte as
            // true.
            dest.writeByte(this.collected ? (byte) 1 : (byte) 0);
            dest.writeInt(this.songNum);
            dest.writeByte(this.isoff ? (byte) 1 : (byte) 0);
            dest.writeString(this.toptitle);
            dest.writeLong(this.snum);
            dest.writeString(this.ctimeStr);
            dest.writeLong(this.commentNum);
            dest.writeString(this.chnTitle);
            dest.writeString(this.mbNames);
            dest.writeInt(this.menuAttr);
            dest.writeLong(this.patime);
            dest.writeLong(this.pbtime);
            dest.writeLong(this.uid);
            dest.writeString(this.uname);
            dest.writeString(this.chnTieup);
            // Each element is written through its own Parcelable writeToParcel.
            dest.writeList(this.subCategories);
            dest.writeString(this.ugcCreatorAvatar);
            dest.writeLong(this.collectionId);
            dest.writeInt(this.isDefault);
        }

        /**
         * Reads fields in the exact order writeToParcel writes them. A parceled Menu round-trips
         * every serialized field, including isDefault and collectionId.
         */
        protected Menu(Parcel in) {
            this.menuId = in.readLong();
            this.title = in.readString();
            this.coverUrl = in.readString();
            this.intro = in.readString();
            this.type = in.readInt();
            this.ctime = in.readLong();
            this.playNum = in.readLong();
            this.collectNum = in.readLong();
            this.collected = in.readByte() != 0;
            this.songNum = in.readInt();
            this.isoff = in.readByte() != 0;
            this.toptitle = in.readString();
            this.snum = in.readLong();
            this.ctimeStr = in.readString();
            this.commentNum = in.readLong();
            this.chnTitle = in.readString();
            this.mbNames = in.readString();
            this.menuAttr = in.readInt();
            this.patime = in.readLong();
            this.pbtime = in.readLong();
            this.uid = in.readLong();
            this.uname = in.readString();
            this.chnTieup = in.readString();
            // A fresh mutable ArrayList, not the read-only empty list the no-argument constructor
            // sets. readList fills it using MenuSubCategory's class loader, because the default
            // loader may not find app classes when unparceling.
            this.subCategories = new ArrayList<>();
            in.readList(this.subCategories, MenuCategory.MenuSubCategory.class.getClassLoader());
            this.ugcCreatorAvatar = in.readString();
            this.collectionId = in.readLong();
            this.isDefault = in.readInt();
        }


        @Override
        public int describeContents() {
            return 0;
        }

        public long getMenuId() {
            return menuId;
        }

        public void setMenuId(long menuId) {
            this.menuId = menuId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getCtime() {
            return ctime;
        }

        public void setCtime(long ctime) {
            this.ctime = ctime;
        }

        public long getPlayNum() {
            return playNum;
        }

        public void setPlayNum(long playNum) {
            this.playNum = playNum;
        }

        public long getCollectNum() {
            return collectNum;
        }

        public void setCollectNum(long collectNum) {
            this.collectNum = collectNum;
        }

        public boolean isCollected() {
            return collected;
        }

        public void setCollected(boolean collected) {
            this.collected = collected;
        }

        public int getSongNum() {
            return songNum;
        }

        public void setSongNum(int songNum) {
            this.songNum = songNum;
        }

        public boolean isoff() {
            return isoff;
        }

        public void setIsoff(boolean isoff) {
            this.isoff = isoff;
        }

        public String getToptitle() {
            return toptitle;
        }

        public void setToptitle(String toptitle) {
            this.toptitle = toptitle;
        }

        public long getSnum() {
            return snum;
        }

        public void setSnum(long snum) {
            this.snum = snum;
        }

        public String getCtimeStr() {
            return ctimeStr;
        }

        public void setCtimeStr(String ctimeStr) {
            this.ctimeStr = ctimeStr;
        }

        /**
         * True only when type is 4. The type checks below compare against 5, 8, 6 and 0, so at
         * most one of them is true for a given menu.
         */
        public boolean isMissevan() {
            return type == 4;
        }

        /**
         * 专辑
         */
        public boolean isAlbum() {
            return type == 5;
        }

        /**
         * 文件夹
         */
        public boolean isFolder() {
            return type == 8;
        }

        /**
         * UGC 歌单
         */
        public boolean isUgcMenu() {
            return type == 6;
        }

        /**
         * Type 0 is also the int default, so a Menu built by the no-argument constructor or EMPTY
         * counts as editor-recommended until setType changes it.
         */
        public boolean isEditorRecommended() {
            return type == 0;
        }

        public long getCommentNum() {
            return commentNum;
        }

        public void setCommentNum(long commentNum) {
            this.commentNum = commentNum;
        }

        /**
         * The accessor pair is named CnTitle, but it reads and writes the chnTitle field.
         */
        public String getCnTitle() {
            return chnTitle;
        }

        public void setCnTitle(String chnTitle) {
            this.chnTitle = chnTitle;
        }

        public String getMbNames() {
            return mbNames;
        }

        public void setMbNames(String mbNames) {
            this.mbNames = mbNames;
        }

        public int getMenuAttr() {
            return menuAttr;
        }

        public void setMenuAttr(int menuAttr) {
            this.menuAttr = menuAttr;
        }

        /**
         * Android finds this static field by name to rebuild a Menu from a Parcel or to build
         * typed arrays of Menu.
         */
        public static final Parcelable.Creator<Menu> CREATOR = new Parcelable.Creator<Menu>() {
            @Override
            public Menu createFromParcel(Parcel source) {
                return new Menu(source);
            }

            @Override
            public Menu[] newArray(int size) {
                return new Menu[size];
            }
        };
    }
}
