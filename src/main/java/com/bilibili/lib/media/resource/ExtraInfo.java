/*
 * Carries an optional UpgradeLimit record (message, jump URL, image URL, title) through JSON and a
 * Parcel. The outer class stores the record under "upgrade_limit" and hands its JSON conversion to
 * ResourceJsonUtils. The nested class defines its own camelCase JSON keys and a Parcel layout of
 * four strings.
 */
package com.bilibili.lib.media.resource;

import android.os.Parcel;
import android.os.Parcelable;

import app.player.ResourceJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraInfo implements Parcelable, JsonConvertible {

    private ExtraInfo(Parcel in) {
        // The nested class's loader lets readParcelable find its CREATOR; a null written by
        // writeParcelable reads back as null.
        upgradeLimit = in.readParcelable(UpgradeLimit.class.getClassLoader());
    }

    private UpgradeLimit upgradeLimit;

    public ExtraInfo() {
    }

    public UpgradeLimit getUpgradeLimit() {
        return upgradeLimit;
    }

    public void setUpgradeLimit(UpgradeLimit upgradeLimit) {
        this.upgradeLimit = upgradeLimit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the content, which is why the constructor
        // can rebuild it with only a class loader.
        dest.writeParcelable(upgradeLimit, flags);
    }

    public static final Creator<ExtraInfo> CREATOR = new Creator<ExtraInfo>() {

        @Override
        public ExtraInfo createFromParcel(Parcel source) {
            return new ExtraInfo(source);
        }

        @Override
        public ExtraInfo[] newArray(int size) {
            return new ExtraInfo[size];
        }
    };

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        // optJSONObject gives null when the key is absent or not an object, and that value is
        // passed on as is.
        JSONObject upgradeLimitInfo = json.optJSONObject("upgrade_limit");
        upgradeLimit = (UpgradeLimit) ResourceJsonUtils.fromJson(upgradeLimitInfo, UpgradeLimit.class);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Uses the same key fromJson reads, so the record survives a round trip through this
        // class.
        json.put("upgrade_limit", ResourceJsonUtils.toJson(upgradeLimit));
        return json;
    }


    /**
     * Has no setters, so its fields are set only by the constructors, fromJson or the Parcel.
     */
    public static class UpgradeLimit implements Parcelable, JsonConvertible {
        private String message;
        private String jumpUrl;
        private String imageUrl;
        private String title;

        /**
         * Reads message, jumpUrl, imageUrl, title, the same order writeToParcel uses; changing one
         * side alone shifts every field.
         */
        UpgradeLimit(Parcel in) {
            this.message = in.readString();
            this.jumpUrl = in.readString();
            this.imageUrl = in.readString();
            this.title = in.readString();
        }

        public UpgradeLimit() {
        }

        public UpgradeLimit(String message, String jumpUrl, String imageUrl, String title) {
            this.message = message;
            this.jumpUrl = jumpUrl;
            this.imageUrl = imageUrl;
            this.title = title;

        }

        public String getMessage() {
            return message;
        }


        public String getJumpUrl() {
            return jumpUrl;
        }


        public String getImageUrl() {
            return imageUrl;
        }


        public String getTitle() {
            return title;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(message);
            dest.writeString(jumpUrl);
            dest.writeString(imageUrl);
            dest.writeString(title);
        }


        public static final Creator<UpgradeLimit> CREATOR = new Creator<UpgradeLimit>() {
            @Override
            public UpgradeLimit createFromParcel(Parcel source) {
                return new UpgradeLimit(source);
            }

            @Override
            public UpgradeLimit[] newArray(int size) {
                return new UpgradeLimit[size];
            }
        };


        @Override
        public void fromJson(JSONObject json) throws JSONException {
            // Missing keys become "" through optString, so after fromJson no field is null.
            this.title = json.optString("title");
            this.jumpUrl = json.optString("jumpUrl");
            this.message = json.optString("message");
            this.imageUrl = json.optString("imageUrl");
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            // Keys match the ones fromJson reads; the order of puts does not matter in a JSON
            // object.
            json.put("message", message);
            json.put("jumpUrl", jumpUrl);
            json.put("title", title);
            json.put("imageUrl", imageUrl);
            return json;
        }
    }
}
