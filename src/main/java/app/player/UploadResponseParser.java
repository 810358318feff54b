package app.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Xml;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the upload server's replies and the values the upload steps keep: file names in upload
 * addresses, the storage's XML replies, and a saved endpoint record ("urls,index,chunk_size",
 * where urls is itself a comma list).
 */
public class UploadResponseParser {

    /** "upos://bucket/n1234.mp4" gives "n1234": the last segment without its extension. */
    public static String extractResultFileName(String uri) {
        if (uri == null) return "";
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Each element's text by its name (an S3-style reply: Bucket, Key, UploadId...); null if it isn't XML. */
    public static ConcurrentHashMap<String, String> parseXmlToMap(String xml) {
        if (TextUtils.isEmpty(xml)) return null;
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getName();
                } else if (event == XmlPullParser.TEXT && name != null && !parser.isWhitespace()) {
                    map.put(name, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    name = null;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return map;
    }

    public static int parseIntOrDefault(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public static long parseLongOrDefault(String value, long fallback) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A JSON array of strings as a comma list. */
    public static String joinJsonArray(String jsonArray) {
        JSONArray array = JSON.parseArray(jsonArray);
        return array == null ? "" : TextUtils.join(",", array);
    }

    /** The record without its last two comma segments: the urls. */
    public static String dropLastTwoSegments(String record) {
        int last = record.lastIndexOf(',');
        int secondLast = last > 0 ? record.lastIndexOf(',', last - 1) : -1;
        return secondLast >= 0 ? record.substring(0, secondLast) : "";
    }

    /** The record's second-last comma segment as a number (the index); 0 if it isn't one. */
    public static int parseSecondLastInt(String record) {
        String[] parts = record.split(",");
        return parts.length >= 2 ? parseIntOrDefault(parts[parts.length - 2], 0) : 0;
    }

    /** The record's last comma segment as a number (the chunk size); 0 if it isn't one. */
    public static int parseLastInt(String record) {
        String[] parts = record.split(",");
        return parseIntOrDefault(parts[parts.length - 1], 0);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
