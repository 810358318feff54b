/*
 * Holds one update description that fastjson fills from a JSON response, mapping each key named in
 * a JSONField annotation onto a public field, and that can be passed between Android components as
 * a Parcelable. The nested Patch type is parsed and parceled the same way and travels inside the
 * outer parcel. The int flags are read through small helpers that treat only the value 1 as true.
 */
package tv.danmaku.bili.update;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.File;

@Keep
public class BiliUpdateVerInfo implements Parcelable {

    public static final int UPDATE_POLICY_INTERNAL = 0;
    public static final int UPDATE_POLICY_MARKET = 1;
    public static final int UPDATE_POLICY_WEB = 2;

    @JSONField(name = "ver")
    public String version;

    @JSONField(name = "build")
    public long build;

    @JSONField(name = "size")
    public long size;

    @JSONField(name = "info")
    public String info;

    @JSONField(name = "url")
    public String url;

    /**
     * The JSON key is hash; md5 is only the Java-side name of the field.
     */
    @JSONField(name = "hash")
    public String md5;

    @JSONField(name = "policy")
    public int policy;

    @JSONField(name = "policy_url")
    @Nullable
    public String policyUrl;

    /**
     * Read by forceUpgrade, where only 1 counts as set, so 0 and 2 both mean not forced.
     */
    @JSONField(name = "is_force")
    public int force;

    /**
     * Read by showStartUpDialog with the same rule that only 1 means true.
     */
    @JSONField(name = "is_push")
    public int push;

    /**
     * Read by grayTest with the same rule that only 1 means true.
     */
    @JSONField(name = "is_gray")
    public int gray;

    @JSONField(name = "patch")
    public Patch patch;

    @JSONField(name = "mtime")
    public long time;

    /**
     * Excluded from JSON in both directions and not written by writeToParcel, so it is null after
     * a parcel round trip.
     */
    @JSONField(deserialize = false, serialize = false)
    public File apkPath;

    public boolean grayTest() {
        return gray == 1;
    }

    public boolean forceUpgrade() {
        return force == 1;
    }

    public boolean showStartUpDialog() {
        return push == 1;
    }

    public BiliUpdateVerInfo() {
    }

    @Override
    public String toString() {
        return "version: " + version + " {"
                + "force:" + force
                + ", push:" + push
                + ", gray:" + gray
                + ", url :" + url;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The parcel carries no keys, so
     * reordering one side without the other shifts every later value into the wrong field.
     */
    protected BiliUpdateVerInfo(Parcel in) {
        version = in.readString();
        build = in.readLong();
        size = in.readLong();
        info = in.readString();
        url = in.readString();
        md5 = in.readString();
        policy = in.readInt();
        policyUrl = in.readString();
        force = in.readInt();
        push = in.readInt();
        gray = in.readInt();
        time = in.readLong();
        // Passes Patch's class loader so the nested type can be rebuilt, and a null patch written
        // by writeParcelable comes back as null.
        patch = in.readParcelable(Patch.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are stored, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeLong(build);
        dest.writeLong(size);
        dest.writeString(info);
        dest.writeString(url);
        dest.writeString(md5);
        dest.writeInt(policy);
        dest.writeString(policyUrl);
        dest.writeInt(force);
        dest.writeInt(push);
        dest.writeInt(gray);
        dest.writeLong(time);
        // Written last to match the final read in the Parcel constructor.
        dest.writeParcelable(patch, flags);
    }

    /**
     * Lets Parcel rebuild instances through the protected constructor.
     */
    public static final Creator<BiliUpdateVerInfo> CREATOR = new Creator<BiliUpdateVerInfo>() {
        @Override
        public BiliUpdateVerInfo createFromParcel(Parcel source) {
            return new BiliUpdateVerInfo(source);
        }

        @Override
        public BiliUpdateVerInfo[] newArray(int size) {
            return new BiliUpdateVerInfo[size];
        }
    };

    public static class Patch implements Parcelable {
        @JSONField(name = "url")
        public String url;

        @JSONField(name = "md5")
        public String md5;

        @JSONField(name = "new_id")
        public String newId;

        @JSONField(name = "old_id")
        public String oldId;

        @JSONField(name = "size")
        public long size;

        public Patch() {
        }

        /**
         * Reads newId, oldId, size, url, md5 in that order, which differs from the field
         * declarations but must match writeToParcel below.
         */
        public Patch(Parcel in) {
            newId = in.readString();
            oldId = in.readString();
            size = in.readLong();
            url = in.readString();
            md5 = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(newId);
            dest.writeString(oldId);
            dest.writeLong(size);
            dest.writeString(url);
            dest.writeString(md5);
        }

        public static final Creator<Patch> CREATOR = new Creator<Patch>() {
            @Override
            public Patch createFromParcel(Parcel source) {
                return new Patch(source);
            }

            @Override
            public Patch[] newArray(int size) {
                return new Patch[size];
            }
        };
    }
}
