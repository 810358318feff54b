/*
 * One entry in the share contact list, which can be parcelled to pass a pick back from the contact
 * picker. type tells the entry kind: 0 is the my-groups entry, 1 a private chat, 2 a group chat
 * and 3 the contacts-picker entry. fromConversation and createRecordsEntry build entries with
 * these codes.
 */
package com.bilibili.bplus.im.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.bplus.im.entity.Conversation;

public class ShareContactItemModel implements Parcelable {
    public boolean selected;
    public int type;
    public long targetId;
    public String name;
    public String cover;

    boolean isPrivateChat() {
        return 1 == type;
    }

    boolean isMyGroupsEntry() {
        return type == 0;
    }

    public boolean isRecordsEntry() {
        return 3 == type;
    }

    static ShareContactItemModel fromConversation(Conversation conversation) {
        ShareContactItemModel model = new ShareContactItemModel();
        // The my-groups check comes first, so it wins over the conversation type. A conversation
        // matching no branch keeps the defaults: type 0, no name and id 0.
        if (conversation.isMyGroups()) {
            model.type = 0;
            model.name = "我的应援团";
        } else if (conversation.getType() == 1) {
            model.type = 1;
            model.name = conversation.getName();
            model.targetId = conversation.getReceiveId();
            model.cover = conversation.getCover();
        } else if (conversation.getType() == 2) {
            model.type = 2;
            model.name = conversation.getName();
            // For group chats the target is the group id, not the receive id used for private
            // chats.
            model.targetId = conversation.getGroup().getId();
            model.cover = conversation.getCover();
        }
        return model;
    }

    public static ShareContactItemModel createRecordsEntry() {
        ShareContactItemModel item = new ShareContactItemModel();
        item.type = 3;
        // The picker entry has no target id or cover; isRecordsEntry selects it by type 3 alone.
        item.name = "通讯录";
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads fields in this same order, so both must change together.
        // selected travels as one byte, 1 or 0.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        dest.writeLong(this.targetId);
        dest.writeString(this.name);
        dest.writeString(this.cover);
    }

    public ShareContactItemModel() {
    }

    protected ShareContactItemModel(Parcel in) {
        this.selected = in.readByte() != 0;
        this.type = in.readInt();
        this.targetId = in.readLong();
        this.name = in.readString();
        this.cover = in.readString();
    }

    public static final Creator<ShareContactItemModel> CREATOR = new Creator<ShareContactItemModel>() {
        @Override
        public ShareContactItemModel createFromParcel(Parcel source) {
            return new ShareContactItemModel(source);
        }

        @Override
        public ShareContactItemModel[] newArray(int size) {
            return new ShareContactItemModel[size];
        }
    };
}
