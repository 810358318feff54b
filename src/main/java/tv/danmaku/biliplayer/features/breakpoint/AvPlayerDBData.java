/*
 * Holds one ordinary video's playback-history record and converts it between fields, two JSON
 * strings and an Android Parcel. Aid, cid, video type, page, page name and page count travel in
 * the main JSON from toJson and fromJson, while title and cover travel separately in the extra
 * JSON from toExtraJson and fromExtraJson, so restoring a full record needs both from-calls. The
 * Parcel path carries all eight fields in one fixed order shared by the Parcel constructor and
 * writeToParcel.
 */
package tv.danmaku.biliplayer.features.breakpoint;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.playerdb.basic.IPlayerDBData;

public class AvPlayerDBData implements IPlayerDBData{
    public long aid;
    public long cid;
    public int videoType;
    public String title;
    public String cover;
    public int page;
    public String pageName;
    public int pageCount;

    public AvPlayerDBData(){

    }

    @Override
    public void fromJson(String jsonStr) throws JSONException {
        // Fields are filled in place; getLong and getInteger return boxed values, so a missing
        // aid, cid, vtp or pg key throws on unboxing, unlike pageCount, which getIntValue reads as
        // 0 when absent.
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        aid = jsonObject.getLong(QUERY_JSON_FIELD_AID);
        cid = jsonObject.getLong(QUERY_JSON_FIELD_CID);
        videoType = jsonObject.getInteger(QUERY_JSON_FIELD_VIDEO_TYPE);
        page = jsonObject.getInteger(QUERY_JSON_FIELD_VIDEO_PAGE);
        pageName = jsonObject.getString(QUERY_JSON_FIELD_VIDEO_PAGE_NAME);
        pageCount = jsonObject.getIntValue(QUERY_JSON_FIELD_PAGE_COUNT);
        // a missing or zero page count is treated as unbounded
        if(pageCount == 0) {
            pageCount = Integer.MAX_VALUE;
        }
    }

    @Override
    public String toJson() throws JSONException {
        // pageCount is written as stored, so a record read back with no count is saved again as
        // Integer.MAX_VALUE, not 0.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(QUERY_JSON_FIELD_AID, aid);
        jsonObject.put(QUERY_JSON_FIELD_CID, cid);
        jsonObject.put(QUERY_JSON_FIELD_VIDEO_TYPE, videoType);
        jsonObject.put(QUERY_JSON_FIELD_VIDEO_PAGE, page);
        jsonObject.put(QUERY_JSON_FIELD_VIDEO_PAGE_NAME, pageName);
        jsonObject.put(QUERY_JSON_FIELD_PAGE_COUNT, pageCount);
        return jsonObject.toJSONString();
    }

    @Override
    public String toExtraJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(QUERY_JSON_FIELD_TITLE, title);
        jsonObject.put(QUERY_JSON_FIELD_COVER, cover);
        return jsonObject.toJSONString();
    }

    @Override
    public void fromExtraJson(@Nullable String jsonStr) throws JSONException {
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        // When parsing yields no object the method returns early, leaving title and cover
        // unchanged.
        if (jsonObject == null) {
            return;
        }
        title = jsonObject.getString(QUERY_JSON_FIELD_TITLE);
        cover = jsonObject.getString(QUERY_JSON_FIELD_COVER);
    }

    /**
     * Short key names of the main JSON; renaming one stops records already saved under the old
     * name from being read back.
     */
    protected static final String QUERY_JSON_FIELD_AID = "aid";
    protected static final String QUERY_JSON_FIELD_CID = "cid";
    protected static final String QUERY_JSON_FIELD_VIDEO_TYPE = "vtp";
    protected static final String QUERY_JSON_FIELD_VIDEO_PAGE = "pg";
    protected static final String QUERY_JSON_FIELD_VIDEO_PAGE_NAME = "pgn";
    protected static final String QUERY_JSON_FIELD_PAGE_COUNT = "pgcnt";

    /**
     * Keys of the extra JSON, kept apart from the main-JSON keys above.
     */
    protected static final String QUERY_JSON_FIELD_TITLE = "tt";
    protected static final String QUERY_JSON_FIELD_COVER = "cv";

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor below.
     */
    public static final Parcelable.Creator<AvPlayerDBData> CREATOR = new Parcelable.Creator<AvPlayerDBData>() {
        @Override
        public AvPlayerDBData createFromParcel(Parcel in) {
            return new AvPlayerDBData(in);
        }

        @Override
        public AvPlayerDBData[] newArray(int size) {
            return new AvPlayerDBData[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: aid, cid, type, title, cover, page, page
     * name, count; a Parcel has no field names, so changing one side alone misaligns every later
     * field.
     */
    protected AvPlayerDBData(Parcel in) {
        aid = in.readLong();
        cid = in.readLong();
        videoType = in.readInt();
        title = in.readString();
        cover = in.readString();
        page = in.readInt();
        pageName = in.readString();
        pageCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(aid);
        dest.writeLong(cid);
        dest.writeInt(videoType);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeInt(page);
        dest.writeString(pageName);
        dest.writeInt(pageCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sets all eight fields without normalizing them, so a pageCount of 0 passed here stays 0
     * until a fromJson call turns it into Integer.MAX_VALUE.
     */
    public static AvPlayerDBData create(long aid, long cid, int videoType, String title,
                               String cover, int page, String pageName, int pageCount) {
        AvPlayerDBData videoData = new AvPlayerDBData();
        videoData.aid = aid;
        videoData.cid = cid;
        videoData.videoType = videoType;
        videoData.title = title;
        videoData.cover = cover;
        videoData.page = page;
        videoData.pageName = pageName;
        videoData.pageCount = pageCount;
        return videoData;
    }
}
