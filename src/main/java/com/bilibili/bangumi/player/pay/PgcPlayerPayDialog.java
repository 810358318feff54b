/*
 * Parcelable content of the pay overlay: a title, a description, up to three optional buttons
 * (left, right, bottom) and two optional badge texts. PayBangumiAdapter reads it from the params
 * bundle, builds the overlay from it and uses each button's type to pick the buy event it reports.
 * Fields are written and read back in one fixed order, so the write and read sides must change
 * together.
 */
package com.bilibili.bangumi.player.pay;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep
public class PgcPlayerPayDialog implements Parcelable {
    public String title;
    public String desc;
    @Nullable
    public Button btnLeft;
    @Nullable
    public Button btnRight;
    @Nullable
    public Button bottom;

    @Nullable
    public String badgeLeft;
    @Nullable
    public String badgeRight;

    /**
     * Holds a button's label, type and url; the type is what the adapter compares with "pay",
     * "pack" and "vip".
     */
    public static class Button implements Parcelable {
        public String label;
        public String type;
        public String url;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order label, type, url must match the Parcel constructor below.
            dest.writeString(this.label);
            dest.writeString(this.type);
            dest.writeString(this.url);
        }

        public Button() {
        }

        protected Button(Parcel in) {
            this.label = in.readString();
            this.type = in.readString();
            this.url = in.readString();
        }

        public static final Parcelable.Creator<Button> CREATOR = new Parcelable.Creator<Button>() {
            @Override
            public Button createFromParcel(Parcel source) {
                return new Button(source);
            }

            @Override
            public Button[] newArray(int size) {
                return new Button[size];
            }
        };
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.desc);
        // writeParcelable also accepts a null button, so a dialog without some buttons still
        // round-trips.
        dest.writeParcelable(this.btnLeft, flags);
        dest.writeParcelable(this.btnRight, flags);
        dest.writeParcelable(this.bottom, flags);
        dest.writeString(this.badgeLeft);
        dest.writeString(this.badgeRight);
    }

    public PgcPlayerPayDialog() {
    }

    protected PgcPlayerPayDialog(Parcel in) {
        this.title = in.readString();
        this.desc = in.readString();
        // Reads use Button's class loader and follow the write order exactly: title, desc, the
        // three buttons, then both badges.
        this.btnLeft = in.readParcelable(Button.class.getClassLoader());
        this.btnRight = in.readParcelable(Button.class.getClassLoader());
        this.bottom = in.readParcelable(Button.class.getClassLoader());
        this.badgeLeft = in.readString();
        this.badgeRight = in.readString();
    }

    public static final Parcelable.Creator<PgcPlayerPayDialog> CREATOR = new Parcelable.Creator<PgcPlayerPayDialog>() {
        @Override
        public PgcPlayerPayDialog createFromParcel(Parcel source) {
            return new PgcPlayerPayDialog(source);
        }

        @Override
        public PgcPlayerPayDialog[] newArray(int size) {
            return new PgcPlayerPayDialog[size];
        }
    };
}
