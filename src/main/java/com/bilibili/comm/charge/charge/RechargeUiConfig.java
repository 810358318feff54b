/*
 * Holds recharge UI settings parsed by fastjson: a maximum consumption value and two optional sets
 * of dialog texts, named for a too-large case and a not-enough case. The whole tree is Parcelable
 * so it can travel in a Bundle or Intent. The outer writeToParcel nests each dialog through
 * writeParcelable, and each class reads its fields back in the order it wrote them.
 */
package com.bilibili.comm.charge.charge;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

public class RechargeUiConfig implements Parcelable {
    @JSONField(name = "maxConsumptionValue")
    public float maxConsumptionValue = -1f;
    @JSONField(name = "tooLargeDialogInfo")
    @Nullable// 如果无此字段，json可以解析出null
    public TooLargeDialogInfo tooLargeDialog;
    @JSONField(name = "notEnoughDialogInfo")
    @Nullable// 如果无此字段，json可以解析出null
    public NotEnoughDialogInfo notEnoughDialog;

    public RechargeUiConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Title, message and two button labels for a dialog; any of them may be null, and writeString
     * carries null through the parcel.
     */
    public static class TooLargeDialogInfo implements Parcelable {
        @JSONField(name = "title")
        @Nullable
        public String title;
        @JSONField(name = "message")
        @Nullable
        public String message;
        @JSONField(name = "negative")
        @Nullable
        public String negative;
        @JSONField(name = "positive")
        @Nullable
        public String positive;

        public TooLargeDialogInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.message);
            dest.writeString(this.negative);
            dest.writeString(this.positive);
        }

        /**
         * Reads back in the same order writeToParcel writes: title, message, negative, positive.
         */
        protected TooLargeDialogInfo(Parcel in) {
            this.title = in.readString();
            this.message = in.readString();
            this.negative = in.readString();
            this.positive = in.readString();
        }

        public static final Creator<TooLargeDialogInfo> CREATOR = new Creator<TooLargeDialogInfo>() {
            @Override
            public TooLargeDialogInfo createFromParcel(Parcel source) {
                return new TooLargeDialogInfo(source);
            }

            @Override
            public TooLargeDialogInfo[] newArray(int size) {
                return new TooLargeDialogInfo[size];
            }
        };
    }


    /**
     * Same fields and parcel layout as TooLargeDialogInfo, but a separate type with its own
     * CREATOR.
     */
    public static class NotEnoughDialogInfo implements Parcelable {
        @JSONField(name = "title")
        @Nullable
        public String title;
        @JSONField(name = "message")
        @Nullable
        public String message;
        @JSONField(name = "negative")
        @Nullable
        public String negative;
        @JSONField(name = "positive")
        @Nullable
        public String positive;

        public NotEnoughDialogInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.message);
            dest.writeString(this.negative);
            dest.writeString(this.positive);
        }

        protected NotEnoughDialogInfo(Parcel in) {
            this.title = in.readString();
            this.message = in.readString();
            this.negative = in.readString();
            this.positive = in.readString();
        }

        public static final Creator<NotEnoughDialogInfo> CREATOR = new Creator<NotEnoughDialogInfo>() {
            @Override
            public NotEnoughDialogInfo createFromParcel(Parcel source) {
                return new NotEnoughDialogInfo(source);
            }

            @Override
            public NotEnoughDialogInfo[] newArray(int size) {
                return new NotEnoughDialogInfo[size];
            }
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.maxConsumptionValue);
        // writeParcelable also records the class name or a null marker, so a missing dialog comes
        // back as null and the reader finds the right CREATOR.
        dest.writeParcelable(this.tooLargeDialog, flags);
        dest.writeParcelable(this.notEnoughDialog, flags);
    }

    protected RechargeUiConfig(Parcel in) {
        // The read order matches writeToParcel: the float first, then the two nested objects.
        this.maxConsumptionValue = in.readFloat();
        // The nested classes are loaded with their own class loader, because the framework's
        // default loader may not see app classes.
        this.tooLargeDialog = in.readParcelable(TooLargeDialogInfo.class.getClassLoader());
        this.notEnoughDialog = in.readParcelable(NotEnoughDialogInfo.class.getClassLoader());
    }

    public static final Creator<RechargeUiConfig> CREATOR = new Creator<RechargeUiConfig>() {
        @Override
        public RechargeUiConfig createFromParcel(Parcel source) {
            return new RechargeUiConfig(source);
        }

        @Override
        public RechargeUiConfig[] newArray(int size) {
            return new RechargeUiConfig[size];
        }
    };
}
