/*
 * Holds the fields that describe one numbered page of a video item (ids, source strings, size and
 * rotation) and moves them between three forms: a JSONObject through fromJson and toJson, a Parcel
 * through writeToParcel and the Parcel constructor, and a shallow copy through clone. The JSON
 * reader accepts a fallback key for two fields, but the writer always emits the primary keys, so a
 * written object reads back the same. The Parcel writer and reader must list the fields in the
 * same order with the same types.
 */
package com.bilibili.videodownloader.model.av;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.videodownloader.utils.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Page implements Parcelable, JsonModel, Cloneable {
    public long cid;
    @Nullable
    public String from;
    public boolean hasAlias;
    @Nullable
    public String link;
    @Nullable
    public String offsite;
    public int page;
    @Nullable
    public String part;

    @Nullable
    public String richVid;
    public int tid;
    @Nullable
    public String vid;
    @Nullable
    public String weblink;
    public int width;
    public int height;
    public int rotate;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Delegates to the full constructor with width, height and rotate all set to 0.
     */
    public Page(long cid, String from, boolean hasAlias, String link, String offsite, int page, String richVid, int tid, String part, String vid, String weblink) {
        this(cid, from, hasAlias, link, offsite, page, richVid, tid, part, vid, weblink, 0, 0, 0);
    }

    public Page(long cid, String from, boolean hasAlias, String link, String offsite, int page, String richVid, int tid, String part, String vid, String weblink, int width, int height, int rotate) {
        this.cid = cid;
        this.from = from;
        this.hasAlias = hasAlias;
        this.link = link;
        this.offsite = offsite;
        this.page = page;
        this.richVid = richVid;
        this.tid = tid;
        this.part = part;
        this.vid = vid;
        this.weblink = weblink;
        this.width = width;
        this.height = height;
        this.rotate = rotate;
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        // A null object leaves every field as it was, so nothing is reset.
        if (json == null) {
            return;
        }

        // Every read is an opt call, so a missing key yields 0, false or an empty string rather
        // than an exception or null.
        cid = json.optLong("cid");
        page = json.optInt("page");
        from = pickFrom(json);
        part = json.optString("part");
        link = json.optString("link");
        richVid = pickRichVid(json);
        vid = json.optString("vid");
        hasAlias = json.optBoolean("has_alias");
        weblink = json.optString("weblink");
        offsite = json.optString("offsite");
        tid = json.optInt("tid");
        width = json.optInt("width");
        height = json.optInt("height");
        rotate = json.optInt("rotate");

    }

    @Override
    public JSONObject toJson() throws JSONException {
        // JSONObject.put with a null value removes the key, so null string fields are left out of
        // the output and a later fromJson reads them back as empty strings.
        return new JSONObject().put("cid", cid)
                .put("page", page)
                .put("from", from)
                .put("part", part)
                .put("link", link)
                .put("rich_vid", richVid)
                .put("vid", vid)
                .put("has_alias", hasAlias)
                .put("weblink", weblink)
                .put("offsite", offsite)
                .put("tid", tid)
                .put("width", width)
                .put("height", height)
                .put("rotate", rotate);
    }


    /**
     * For example, {"type":"x"} with no "from" gives "x", while {"from":"y","type":"x"} gives "y".
     */
    private String pickFrom(JSONObject json) {
        // falls back to "type" when "from" is empty
        String from = json.optString("from");
        return TextUtils.isEmpty(from)
                ? json.optString("type")
                : from;
    }

    private String pickRichVid(JSONObject json) {
        // falls back to "raw_vid" when "rich_vid" is empty
        String richVid = json.optString("rich_vid");
        return TextUtils.isEmpty(richVid)
                ? json.optString("raw_vid")
                : richVid;
    }

    /**
     * Object.clone copies each field as it is, so the copy shares the same String instances. clone
     * above routes here, and super.clone does not call back into it, so the two do not recurse.
     */
    public Page copy() throws CloneNotSupportedException {

        return (Page) super.clone();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the wire format: the Parcel constructor reads cid, page and then the
     * strings in exactly this sequence, so adding or moving a field means changing both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.cid);
        dest.writeInt(this.page);
        dest.writeString(this.from);
        dest.writeString(this.part);
        dest.writeString(this.link);
        dest.writeString(this.richVid);
        dest.writeString(this.vid);
        // hasAlias travels as one byte, 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte(this.hasAlias ? (byte) 1 : (byte) 0);
        dest.writeString(this.weblink);
        dest.writeString(this.offsite);
        dest.writeInt(this.tid);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.rotate);
    }

    /**
     * Leaves every field at its default, for callers that fill it through fromJson.
     */
    public Page() {
    }

    protected Page(Parcel in) {
        this.cid = in.readLong();
        this.page = in.readInt();
        this.from = in.readString();
        this.part = in.readString();
        this.link = in.readString();
        this.richVid = in.readString();
        this.vid = in.readString();
        this.hasAlias = in.readByte() != 0;
        this.weblink = in.readString();
        this.offsite = in.readString();
        this.tid = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.rotate = in.readInt();
    }

    /**
     * Lets Android rebuild a Page from a Parcel through the protected constructor and allocate
     * typed arrays.
     */
    public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel source) {
            return new Page(source);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };
}
