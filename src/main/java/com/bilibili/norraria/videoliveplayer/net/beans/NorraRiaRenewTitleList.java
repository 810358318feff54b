package com.bilibili.norraria.videoliveplayer.net.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * A live API answer (see LiveApiClient): a title of the viewer's with the renewal cards that can
 * extend it. The picture, the shimmer and the card to preselect are set by the app; the dialog
 * that shows it gets it as a Parcelable argument.
 */
@Keep
public class NorraRiaRenewTitleList implements Parcelable {
    @JSONField(name = "title_id")
    public String titleId;
    @JSONField(name = "title_name")
    public String titleName;
    @JSONField(name = "title_expire_time")
    public String titleExpireTime;
    @JSONField(name = "renewal_card_list")
    public List<RenewalTitleCard> renewalCardList;

    @JSONField(serialize = false, deserialize = false)
    public String titleUrl = "";
    @JSONField(serialize = false, deserialize = false)
    public int selectedCardRecordId;
    @JSONField(serialize = false, deserialize = false)
    private boolean shimmerTitle;

    public NorraRiaRenewTitleList() {
    }

    public boolean isShimmerTitle() {
        return shimmerTitle;
    }

    public void setShimmerTitle(boolean shimmerTitle) {
        this.shimmerTitle = shimmerTitle;
    }

    /** One kind of renewal card: how many the viewer has, how long it extends and when it expires. */
    @Keep
    public static class RenewalTitleCard {
        @JSONField(name = "card_record_id")
        public int cardRecordId;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "url")
        public String url;
        @JSONField(name = "num")
        public int num;
        /** The days the card itself has left. */
        @JSONField(name = "expire_day")
        public int expireDay;
        /** The days a use of the card adds to the title. */
        @JSONField(name = "renew_duration")
        public int renewDuration;
    }

    protected NorraRiaRenewTitleList(Parcel in) {
        titleId = in.readString();
        titleName = in.readString();
        titleExpireTime = in.readString();
        titleUrl = in.readString();
        selectedCardRecordId = in.readInt();
        shimmerTitle = in.readInt() == 1;
        int size = in.readInt();
        if (size >= 0) {
            renewalCardList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                RenewalTitleCard card = new RenewalTitleCard();
                card.cardRecordId = in.readInt();
                card.name = in.readString();
                card.url = in.readString();
                card.num = in.readInt();
                card.expireDay = in.readInt();
                card.renewDuration = in.readInt();
                renewalCardList.add(card);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(titleId);
        dest.writeString(titleName);
        dest.writeString(titleExpireTime);
        dest.writeString(titleUrl);
        dest.writeInt(selectedCardRecordId);
        dest.writeInt(shimmerTitle ? 1 : 0);
        if (renewalCardList == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(renewalCardList.size());
            for (RenewalTitleCard card : renewalCardList) {
                dest.writeInt(card.cardRecordId);
                dest.writeString(card.name);
                dest.writeString(card.url);
                dest.writeInt(card.num);
                dest.writeInt(card.expireDay);
                dest.writeInt(card.renewDuration);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NorraRiaRenewTitleList> CREATOR = new Creator<NorraRiaRenewTitleList>() {
        @Override
        public NorraRiaRenewTitleList createFromParcel(Parcel in) {
            return new NorraRiaRenewTitleList(in);
        }

        @Override
        public NorraRiaRenewTitleList[] newArray(int size) {
            return new NorraRiaRenewTitleList[size];
        }
    };
}
