/*
 * Holds one vote attached to a card: its id, text, type, number of allowed choices, end time,
 * participant count, status, options and the user's own picks. It is bound from JSON and can be
 * written to and rebuilt from an Android Parcel. setVoteExtend() pulls the result fields of
 * another VoteExtend into this one, and getJumpUrl2() builds the result page address from the vote
 * id and a dynamic id.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

@Keep
public class VoteExtend implements Parcelable {
    //0投票中：当前发起时间小于本次投票截至时间；
    //1已结束：非投票中+没有达到入参投票数量要求+用户主动中止；
    //2已删除：删除（没有入口）；
    //3已结束，非投票人+投票人可见
    //4已过期
    public static int STATE_VERTIFY = 0;
    public static int STATE_OK = 1;
    public static int STATE_DELETE = 2;
    public static int STATE_NO_VERIFY = 3;
    public static int STATE_OVERDUE = 4;

    public static int TYPE_TEXT = 0;
    public static int TYPE_PIC = 1;

    /**
     * cnt and title have no accessors; setVoteExtend() reads another instance's cnt as the new
     * joinNum.
     */
    public int cnt;
    public String title;

    @JSONField(name = "my_votes")
    private List<Integer> myVotes;

    /**
     * Starts as an empty list and this class has no setter for it, so changes go through the list
     * returned by getMySelectedVotes().
     */
    private List<Integer> mySelectedVotes = new ArrayList<>();

    @JSONField(name = "vote_id")
    private long voteId;
    private String desc;
    private int type;//0文字投票，1图片投票
    @JSONField(name = "choice_cnt")
    private int choiceCnt;
    private long endtime;
    @JSONField(name = "join_num")
    private long joinNum;
    @JSONField(name = "status")
    private int status;

    @Nullable
    private List<VoteOptionsBean> options;


    private boolean isVoteing;
    private boolean isAnonyous;

    /**
     * Defaults to true for new instances unless a setter or the Parcel says otherwise.
     */
    private boolean isShare = true;

    @JSONField(name = "jump_url")
    @Nullable
    public String jumpUrl;

    public VoteExtend() {
    }

    public long getVoteId() {
        return voteId;
    }

    public void setVoteId(long voteId) {
        this.voteId = voteId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChoiceCnt() {
        return choiceCnt;
    }

    public void setChoiceCnt(int choiceCnt) {
        this.choiceCnt = choiceCnt;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public long getJoinNum() {
        return joinNum;
    }

    public void setJoinNum(long joinNum) {
        this.joinNum = joinNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Nullable
    public List<VoteOptionsBean> getOptions() {
        return options;
    }

    public void setOptions(List<VoteOptionsBean> options) {
        this.options = options;
    }

    public boolean isVoteing() {
        return isVoteing;
    }

    public void setVoteing(boolean voteing) {
        isVoteing = voteing;
    }

    @Nullable
    public List<Integer> getMyVotes() {
        return myVotes;
    }

    public void setMyVotes(List<Integer> myVotes) {
        this.myVotes = myVotes;
    }

    public List<Integer> getMySelectedVotes() {
        return mySelectedVotes;
    }

    public boolean isShare() {
        return isShare;
    }

    public void setShare(boolean share) {
        isShare = share;
    }

    public boolean isAnonyous() {
        return isAnonyous;
    }

    public void setAnonyous(boolean anonyous) {
        isAnonyous = anonyous;
    }

    /**
     * Assigns the other object's list references instead of copying them, so both objects then
     * share myVotes and options. joinNum takes the other object's cnt, not its joinNum. Title, ids
     * and the boolean flags are left untouched, and a null argument throws NullPointerException.
     */
    public void setVoteExtend(VoteExtend votesInfo) {
        myVotes = votesInfo.myVotes;
        joinNum = votesInfo.cnt;
        options = votesInfo.options;
        status = votesInfo.status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fifteen fields go out in this exact order, and the Parcel constructor reads them back in
        // the same order. isVoteing is not written, so a rebuilt object has it false.
        dest.writeList(this.myVotes);
        dest.writeList(this.mySelectedVotes);
        // Each boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isShare ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAnonyous ? (byte) 1 : (byte) 0);
        dest.writeString(this.jumpUrl);
        dest.writeLong(this.voteId);
        dest.writeString(this.desc);
        dest.writeInt(this.type);
        dest.writeInt(this.choiceCnt);
        dest.writeLong(this.endtime);
        dest.writeLong(this.joinNum);
        dest.writeInt(this.status);
        dest.writeTypedList(this.options);
        dest.writeString(this.title);
        dest.writeInt(this.cnt);
    }

    protected VoteExtend(Parcel in) {
        // A fresh list is created first because readList fills an existing list rather than
        // returning a new one.
        this.myVotes = new ArrayList<Integer>();
        in.readList(this.myVotes, Integer.class.getClassLoader());
        this.mySelectedVotes = new ArrayList<Integer>();
        in.readList(this.mySelectedVotes, Integer.class.getClassLoader());
        this.isShare = in.readByte() != 0;
        this.isAnonyous = in.readByte() != 0;
        this.jumpUrl = in.readString();
        this.voteId = in.readLong();
        this.desc = in.readString();
        this.type = in.readInt();
        this.choiceCnt = in.readInt();
        this.endtime = in.readLong();
        this.joinNum = in.readLong();
        this.status = in.readInt();
        // Options are rebuilt through VoteOptionsBean.CREATOR, to match writeTypedList on the
        // write side.
        this.options = in.createTypedArrayList(VoteOptionsBean.CREATOR);
        this.title = in.readString();
        this.cnt = in.readInt();
    }

    public static final Parcelable.Creator<VoteExtend> CREATOR = new Parcelable.Creator<VoteExtend>() {
        @Override
        public VoteExtend createFromParcel(Parcel source) {
            return new VoteExtend(source);
        }

        @Override
        public VoteExtend[] newArray(int size) {
            return new VoteExtend[size];
        }
    };

    /**
     * 投票结果页地址
     */
    public String getJumpUrl2(long dynamicId) {
       // Puts the vote id and the given dynamic id into the query string; vote id 7 and dynamic id
       // 42 give vote_id=7&dynamic_id=42.
       return "https://vote.example/vote/h5/index/#/result?vote_id=" + getVoteId() + "&dynamic_id=" + dynamicId;
    }
}
