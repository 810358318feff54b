package com.bilibili.norraria.videoliveplayer.net.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A gift in the viewer's bag: which gift, how many are left, its corner mark, a card's images
 * (type 2) and the send counts offered for it (count -> label). The panel marks the one selected.
 */
@Keep
public class NorraRiaPackage implements Parcelable {
    @JSONField(name = "bag_id")
    public long mId;
    @JSONField(name = "gift_id")
    public long mGiftId;
    @JSONField(name = "gift_name")
    public String mGiftName;
    @JSONField(name = "gift_num")
    public int mGiftNum;
    @JSONField(name = "gift_type")
    public int mType;
    @JSONField(name = "corner_mark")
    public String mCornerMark;
    @JSONField(name = "corner_color")
    public String mCornerColor;
    @JSONField(name = "card_image")
    public String mCardImage;
    @JSONField(name = "card_gif")
    public String mCardGif;
    @JSONField(name = "count_map")
    public Map<String, String> mCountMap;
    @JSONField(serialize = false, deserialize = false)
    public boolean isSelected;

    /** Keeps only the send counts that the num gifts left can still give. */
    public void updateCountMap(int num) {
        if (mCountMap == null) {
            return;
        }
        Iterator<String> counts = mCountMap.keySet().iterator();
        while (counts.hasNext()) {
            if (Integer.parseInt(counts.next()) > num) {
                counts.remove();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mGiftId);
        dest.writeString(mGiftName);
        dest.writeInt(mGiftNum);
        dest.writeInt(mType);
        dest.writeString(mCornerMark);
        dest.writeString(mCornerColor);
        dest.writeString(mCardImage);
        dest.writeString(mCardGif);
        dest.writeMap(mCountMap);
        dest.writeInt(isSelected ? 1 : 0);
    }

    public static final Creator<NorraRiaPackage> CREATOR = new Creator<NorraRiaPackage>() {
        @Override
        public NorraRiaPackage createFromParcel(Parcel in) {
            NorraRiaPackage pkg = new NorraRiaPackage();
            pkg.mId = in.readLong();
            pkg.mGiftId = in.readLong();
            pkg.mGiftName = in.readString();
            pkg.mGiftNum = in.readInt();
            pkg.mType = in.readInt();
            pkg.mCornerMark = in.readString();
            pkg.mCornerColor = in.readString();
            pkg.mCardImage = in.readString();
            pkg.mCardGif = in.readString();
            pkg.mCountMap = new HashMap<>();
            in.readMap(pkg.mCountMap, String.class.getClassLoader());
            pkg.isSelected = in.readInt() == 1;
            return pkg;
        }

        @Override
        public NorraRiaPackage[] newArray(int size) {
            return new NorraRiaPackage[size];
        }
    };
}
