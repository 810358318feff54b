package tv.danmaku.bili.ui.author.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A badge drawn on a space item (a video, a season, a clip): its text, day and night colours
 * ("#rrggbb" strings) and its background style.
 */
@Keep
public class Badge implements Parcelable {
    @JSONField(name = "text")
    public String text;
    @JSONField(name = "text_color")
    public String textColor;
    @JSONField(name = "text_color_night")
    public String textColorNight;
    @JSONField(name = "bg_color")
    public String bgColor;
    @JSONField(name = "bg_color_night")
    public String bgColorNight;
    @JSONField(name = "border_color")
    public String borderColor;
    @JSONField(name = "border_color_night")
    public String borderColorNight;
    @JSONField(name = "bg_style")
    public int bgStyle;

    public Badge() {
    }

    protected Badge(Parcel in) {
        this.text = in.readString();
        this.textColor = in.readString();
        this.textColorNight = in.readString();
        this.bgColor = in.readString();
        this.bgColorNight = in.readString();
        this.borderColor = in.readString();
        this.borderColorNight = in.readString();
        this.bgStyle = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeString(this.textColor);
        dest.writeString(this.textColorNight);
        dest.writeString(this.bgColor);
        dest.writeString(this.bgColorNight);
        dest.writeString(this.borderColor);
        dest.writeString(this.borderColorNight);
        dest.writeInt(this.bgStyle);
    }

    public static final Creator<Badge> CREATOR = new Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel source) {
            return new Badge(source);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };
}
