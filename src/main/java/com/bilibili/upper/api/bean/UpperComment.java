/*
 * Holds one comment as bound from the comment JSON. Through its parent class it can serve as a
 * drop-down menu entry, and it can be passed between components as a Parcelable. writeToParcel and
 * the Parcel constructor go through the same 23 fields in the order they are declared, and the
 * nested parentInfo and vote are written as Parcelables. Optional fields such as replier may be
 * null; a Parcel string or Parcelable can carry that null.
 */
package com.bilibili.upper.api.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.upper.widget.commentdropdownmenu.DropDownMenuItem;

@Keep
public class UpperComment extends DropDownMenuItem implements Parcelable {

    /*------------------固定属性------------------*/

    @JSONField(name = "message")
    public String message;          //评论内容

    @JSONField(name = "id")
    public long id;                 //评论的ID

    @JSONField(name = "floor")
    public long floor;              //楼层信息

    @JSONField(name = "count")
    public long count;              //次楼层评论的条数

    @JSONField(name = "root")
    public long root;               //二级回复 root rpid order -> time

    @JSONField(name = "oid")
    public long oid;                //视频oid

    @JSONField(name = "ctime")
    public String ctime;            //评论时间

    @JSONField(name = "mtime")
    public String mtime;            //最近编辑时间

    @JSONField(name = "state")
    public long state;              //0:none/default 1:replied

    @JSONField(name = "parent")
    public long parent;             //二级回复-评论 parent rpid

    @JSONField(name = "mid")
    public long mid;                //评论者的mid

    @JSONField(name = "like")
    public long like;               //点赞数

    @JSONField(name = "action")
    public long action;             //0:没有关系 1: 喜欢 2:点赞

    /*------------------可选属性------------------*/

    @JSONField(name = "replier")
    public String replier;          //回复者  caution: 有可能为空

    @JSONField(name = "uface")
    public String uface;            //被回复者的头像url

    @JSONField(name = "cover")
    public String cover;            //a稿件封面

    @JSONField(name = "title")
    public String title;            //a稿件标题

    /**
     * 粉丝关系   like * 1 | follow * 2
     * 0: 没关系、无
     * 1: 粉丝
     * 2: 关注
     * 3: 好友
     * 128: 拉黑
     */
    @JSONField(name = "relation")
    public long relation;
    /**
     * 是否为充电评论 0:普通评论 1:充电评论
     */
    @JSONField(name = "is_elec")
    public long isElec;

    @JSONField(name = "parent_info")
    public UpperCommentParentInfo parentInfo;

    /**
     * Starts at 0 and keeps that value when the isParised key is missing from the JSON.
     */
    @JSONField(name = "isParised")
    public long isParised = 0;          //0  1
    /**
     * 投票评论
     * 1:普通评论 17:投票评论
     */
    @JSONField(name = "type")
    public long type;
    /**
     * 投票评论
     * vote : {"id":1,"title":"","cnt":4977,"desc":""}
     */
    @JSONField(name = "vote")
    public CommentVoteEntity vote;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write pairs with the read at the same position in the Parcel constructor; inserting
        // a field on only one side misaligns every value after it.
        dest.writeString(this.message);
        dest.writeLong(this.id);
        dest.writeLong(this.floor);
        dest.writeLong(this.count);
        dest.writeLong(this.root);
        dest.writeLong(this.oid);
        dest.writeString(this.ctime);
        dest.writeString(this.mtime);
        dest.writeLong(this.state);
        dest.writeLong(this.parent);
        dest.writeLong(this.mid);
        dest.writeLong(this.like);
        dest.writeLong(this.action);
        dest.writeString(this.replier);
        dest.writeString(this.uface);
        dest.writeString(this.cover);
        dest.writeString(this.title);
        dest.writeLong(this.relation);
        dest.writeLong(this.isElec);
        // writeParcelable writes a class name before the object's own data, so a null parentInfo
        // is written as null and reads back as null.
        dest.writeParcelable(this.parentInfo, flags);
        dest.writeLong(this.isParised);
        dest.writeLong(this.type);
        dest.writeParcelable(this.vote, flags);
    }

    public UpperComment() {
    }

    protected UpperComment(Parcel in) {
        this.message = in.readString();
        this.id = in.readLong();
        this.floor = in.readLong();
        this.count = in.readLong();
        this.root = in.readLong();
        this.oid = in.readLong();
        this.ctime = in.readString();
        this.mtime = in.readString();
        this.state = in.readLong();
        this.parent = in.readLong();
        this.mid = in.readLong();
        this.like = in.readLong();
        this.action = in.readLong();
        this.replier = in.readString();
        this.uface = in.readString();
        this.cover = in.readString();
        this.title = in.readString();
        this.relation = in.readLong();
        this.isElec = in.readLong();
        // UpperCommentParentInfo's class loader lets the Parcel find that class's CREATOR when it
        // rebuilds the nested object.
        this.parentInfo = in.readParcelable(UpperCommentParentInfo.class.getClassLoader());
        this.isParised = in.readLong();
        this.type = in.readLong();
        // vote stays null when the JSON had no vote object, and a null written above reads back as
        // null here.
        this.vote = in.readParcelable(CommentVoteEntity.class.getClassLoader());
    }

    /**
     * createFromParcel and newArray forward to the readEntity and createArray helpers defined in
     * this anonymous Creator.
     */
    public static final Creator<UpperComment> CREATOR = new Creator<UpperComment>() {
        public UpperComment readEntity(Parcel in) {
            return new UpperComment(in);
        }

        public UpperComment[] createArray(int size) {
            return new UpperComment[size];
        }

        @Override
        public UpperComment createFromParcel(Parcel source) {
            return readEntity(source);
        }

        @Override
        public UpperComment[] newArray(int size) {
            return createArray(size);
        }

    };
}
