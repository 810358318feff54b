/*
 * Holds one place entry that fastjson fills from JSON and that Android components pass to each
 * other as a Parcelable. A PoiInfo carries the place's text, a numeric type code, an optional
 * PoiLocation coordinate, optional AdInfo region names and an optional list of Ancestor entries,
 * and each nested type parcels itself. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them, so a field added to one side must go in at the same position on
 * the other. The two trace-type getters map the numeric type onto the string labels declared
 * below.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class PoiInfo implements Parcelable {

    /**
     * The values of type that have their own meaning; getTraceType and getPoiTraceType test the
     * same literals, 1 and 2.
     */
    public static final int TYPE_CITY = 1;
    public static final int TYPE_COUNTRY = 2;

    public static final String TYPE_COUNTRY_TRACE = "country";
    public static final String TYPE_CITY_TRACE = "city";
    public static final String TYPE_LOCATION_DETAIL_TRACE = "location";

    @Deprecated
    public static final String TYPE_ADDRESS_DETAIL_TRACE = "address";

    public static final String TYPE_NEARLY_TRACE = "address_surrounding";

    /**
     * Null when absent; writeParcelable records a null marker and readParcelable returns null, so
     * null survives a parcel round trip.
     */
    @Nullable
    public PoiLocation location;

    public String poi = "";
    /**
     * country:2, city:1, others:0
     */
    public int type;

    public String address = "";

    public String title = "";

    @JSONField(name = "show_title") public String showTitle = "";

    @JSONField(name = "show_distance") public String showDistance = "";

    public double distance;

    @JSONField(name = "ad_info") @Nullable public AdInfo adInfo;

    @Nullable public List<Ancestor> ancestors;

    public PoiInfo() {
    }

    /**
     * Reads location, poi, type, address, title, showTitle, distance, showDistance, adInfo and
     * ancestors, the same sequence writeToParcel uses. A string written as null comes back as null
     * here, not as the empty default from the field initializer.
     */
    protected PoiInfo(Parcel in) {
        location = in.readParcelable(PoiLocation.class.getClassLoader());
        poi = in.readString();
        type = in.readInt();
        address = in.readString();
        title = in.readString();
        showTitle = in.readString();
        distance = in.readDouble();
        showDistance = in.readString();
        adInfo = in.readParcelable(AdInfo.class.getClassLoader());
        // createTypedArrayList returns null when writeTypedList wrote a null list; otherwise it
        // rebuilds each element through Ancestor.CREATOR.
        ancestors = in.createTypedArrayList(Ancestor.CREATOR);
    }


    /**
     * 旧的上报类型：城市 (type 1)、国家 (type 2)、其他为 address
     */
    @Deprecated
    public String getTraceType() {
        // Differs from getPoiTraceType only in the fallback: for type 0, or any value other than 1
        // or 2, this returns "address" where the other returns "location".
        if (type == 1) {
            return TYPE_CITY_TRACE;
        } else if (type == 2) {
            return TYPE_COUNTRY_TRACE;
        } else {
            return TYPE_ADDRESS_DETAIL_TRACE;
        }
    }

    /**
     * 上报类型：城市 (type 1)、国家 (type 2)、其他为 location
     */
    public String getPoiTraceType() {
        // Same branches as getTraceType, so type 5, for example, falls through to "location".
        if (type == 1) {
            return TYPE_CITY_TRACE;
        } else if (type == 2) {
            return TYPE_COUNTRY_TRACE;
        } else {
            return TYPE_LOCATION_DETAIL_TRACE;
        }
    }

    @Keep
    public static class AdInfo implements Parcelable {

        /**
         * Region names start as the empty string; a null written to the parcel comes back as null.
         */
        public String nation = "";
        public String province = "";
        public String city = "";
        public String district = "";


        public AdInfo() {
        }

        /**
         * Reads nation, province, city and district in the order writeToParcel writes them.
         */
        protected AdInfo(Parcel in) {
            nation = in.readString();
            province = in.readString();
            city = in.readString();
            district = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(nation);
            dest.writeString(province);
            dest.writeString(city);
            dest.writeString(district);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
            @Override
            public AdInfo createFromParcel(Parcel in) {
                return new AdInfo(in);
            }

            @Override
            public AdInfo[] newArray(int size) {
                return new AdInfo[size];
            }
        };
    }

    @Keep
    public static class Ancestor implements Parcelable {

        public int type;

        public String poi = "";


        public Ancestor() {
        }

        public Ancestor(String poi, int type) {
            this.poi = poi;
            this.type = type;
        }

        /**
         * Reads poi before type, the order writeToParcel uses; swapping either side alone would
         * misread the parcel.
         */
        protected Ancestor(Parcel in) {
            poi = in.readString();
            type = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(poi);
            dest.writeInt(type);
        }

        public static final Creator<Ancestor> CREATOR = new Creator<Ancestor>() {
            @Override
            public Ancestor createFromParcel(Parcel in) {
                return new Ancestor(in);
            }

            @Override
            public Ancestor[] newArray(int size) {
                return new Ancestor[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // location and adInfo may be null; writeParcelable records that, and the Parcel
        // constructor reads them back with the matching class loaders.
        dest.writeParcelable(location, flags);
        dest.writeString(poi);
        dest.writeInt(type);
        dest.writeString(address);
        dest.writeString(title);
        dest.writeString(showTitle);
        dest.writeDouble(distance);
        dest.writeString(showDistance);
        dest.writeParcelable(adInfo, flags);
        dest.writeTypedList(ancestors);
    }

    public static final Creator<PoiInfo> CREATOR = new Creator<PoiInfo>() {
        @Override
        public PoiInfo createFromParcel(Parcel in) {
            return new PoiInfo(in);
        }

        @Override
        public PoiInfo[] newArray(int size) {
            return new PoiInfo[size];
        }
    };


}
