package com.bilibili.adcommon.basic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * An ad card's button: its text, its type (2 opens, 3 downloads) and where it goes.
 * Parcelled as its JSON.
 */
@Keep
public class ButtonBean implements Parcelable {
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "text")
    public String text;
    @JSONField(name = "jump_url")
    public String jumpUrl;
    @JSONField(name = "report_urls")
    public List<String> reportUrls;
    @JSONField(name = "dlsuc_callup_url")
    public String dlsucCallupUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSON.toJSONString(this));
    }

    public static final Creator<ButtonBean> CREATOR = new Creator<ButtonBean>() {
        @Override
        public ButtonBean createFromParcel(Parcel source) {
            return JSON.parseObject(source.readString(), ButtonBean.class);
        }

        @Override
        public ButtonBean[] newArray(int size) {
            return new ButtonBean[size];
        }
    };
}
