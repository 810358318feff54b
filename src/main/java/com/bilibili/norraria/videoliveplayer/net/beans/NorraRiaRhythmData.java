package com.bilibili.norraria.videoliveplayer.net.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A live API answer (see LiveApiClient): the VIP rhythm danmaku list (beats). Handed back from
 * the edit page as a parcel, read in a function so fastjson keeps the default constructor.
 */
@Keep
public class NorraRiaRhythmData implements Parcelable {
    @JSONField(name = "beats")
    public List<NorraRiaRhythmItem> mBeats;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mBeats);
    }

    public static final Creator<NorraRiaRhythmData> CREATOR = new Creator<NorraRiaRhythmData>() {
        @Override
        public NorraRiaRhythmData createFromParcel(Parcel in) {
            NorraRiaRhythmData data = new NorraRiaRhythmData();
            data.mBeats = in.createTypedArrayList(NorraRiaRhythmItem.CREATOR);
            return data;
        }

        @Override
        public NorraRiaRhythmData[] newArray(int size) {
            return new NorraRiaRhythmData[size];
        }
    };
}
