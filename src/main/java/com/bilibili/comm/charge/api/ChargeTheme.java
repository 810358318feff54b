package com.bilibili.comm.charge.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * An up's charge settings: the options offered, the slogan, the figure shown with them and how
 * many batteries make one yuan. The default theme offers 5, 10 and 50 batteries and a custom
 * number of at least 20.
 */
@Keep
public class ChargeTheme implements Parcelable {
    @JSONField(name = "list")
    public List<ChargeElec> list;
    @JSONField(name = "elec_slogan")
    public String elecSlogan;
    @JSONField(name = "elc_figure")
    public String elcFigure;
    @JSONField(name = "rmb_rate")
    public float mRmbRate = 10;

    /** The server's theme is shown when it brings its own figure. */
    public boolean showNetworkTheme() {
        return !TextUtils.isEmpty(elcFigure);
    }

    public ChargeTheme() {
    }

    protected ChargeTheme(Parcel in) {
        list = in.createTypedArrayList(ChargeElec.CREATOR);
        elecSlogan = in.readString();
        elcFigure = in.readString();
        mRmbRate = in.readFloat();
    }

    public static final Creator<ChargeTheme> CREATOR = new Creator<ChargeTheme>() {
        @Override
        public ChargeTheme createFromParcel(Parcel in) {
            return new ChargeTheme(in);
        }

        @Override
        public ChargeTheme[] newArray(int size) {
            return new ChargeTheme[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
        dest.writeString(elecSlogan);
        dest.writeString(elcFigure);
        dest.writeFloat(mRmbRate);
    }

    /** Gives each option the theme's battery rate, which the server sends once for the theme. */
    public static void transform(ChargeTheme theme) {
        if (theme == null || theme.list == null) {
            return;
        }
        for (ChargeElec elec : theme.list) {
            elec.mRmbRate = theme.mRmbRate;
        }
    }

    public static ChargeTheme getDefaultCharge() {
        ChargeTheme theme = new ChargeTheme();
        theme.list = new ArrayList<>();
        for (int nums : new int[]{5, 10, 50}) {
            ChargeElec elec = new ChargeElec();
            elec.mNums = nums;
            elec.mTitle = String.valueOf(nums);
            theme.list.add(elec);
        }
        theme.list.add(new ChargeElec(20));
        return theme;
    }
}
