/*
 * Resolves a playable MediaResource from a "|"-separated id string by calling a remote API once
 * per quality in QUALITIES. Each successful JSON reply becomes a video entry, and each of its
 * segments gets a playable URL from a further XML request. resolveMediaResource picks the id
 * string with extractResolveUrl, checks its inputs and creates the reporter that resolveSegments
 * then uses for requests, replies and results. fillSegmentUrl parses the segment reply with
 * SohuXmlHandler, chooseResolvedIndex picks the entry to play, and toMediaResource turns the
 * assembled JSON into the result. resolveSegment repeats only the URL step for one segment.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bilibili.lib.media.MediaResources;
import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.exception.ResolveMediaSourceException;
import com.bilibili.lib.media.resolver.params.AccessToken;
import com.bilibili.lib.media.resolver.params.DeviceInfo2;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resolver.params.ResolveResourceExtra;
import com.bilibili.lib.media.resolver.params.SegmentInfo;
import com.bilibili.lib.media.resolver.resolve.IMediaResolver;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.Segment;

import java.io.StringReader;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class SohuMediaResolver implements IMediaResolver {

    static {
        // XMLReaderFactory.createXMLReader() with no argument reads this system property to choose
        // the SAX parser class, so it is set when the class loads, before parseSegmentUrl can run.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
    }

    /**
     * SparseArray keeps entries sorted by key, so valueAt(i) in resolveSegments visits them in key
     * order 2, 3, then 2237235.
     */
    private static final SparseArray<StreamQuality> QUALITIES;
    static {
        QUALITIES = new SparseArray<>();
        StreamQuality sd = new StreamQuality("sohu", "high", "高清", "", "", "", 1, 200);
        StreamQuality hd = new StreamQuality("sohu", "super", "超清", "", "", "", 2, 400);
        StreamQuality ud = new StreamQuality("sohu", "unknown", "超清", "", "", "", 3, -100000);
        QUALITIES.put(2, sd);
        QUALITIES.put(3, hd);
        QUALITIES.put(2237235, ud);
    }

    private ResolveReporter reporter;

    @Override
    public MediaResource resolveMediaResource(Context context, ResolveMediaResourceParams params, DeviceInfo2 deviceInfo, AccessToken token, ResolveResourceExtra extra) throws ResolveException {
        // An empty string comes back when extra is null or holds no usable id, and that fails the
        // check below with code -1.
        String url = extractResolveUrl(extra);
        if (params == null || TextUtils.isEmpty(url) || deviceInfo == null)
            throw new ResolveMediaSourceException("invalid resolve params", -1);
        reporter = new ResolveReporter(deviceInfo.b(), params.a(), params.b());
        reporter.start();
        reporter.end();
        // The result can be null, because toMediaResource returns null when the assembled JSON
        // cannot be read.
        return resolveSegments(context, params, deviceInfo, token, url);
    }

    @Override
    public Segment resolveSegment(Context context, SegmentInfo info, String from) {
        // A request is made only when the segment has no url yet, with metaUrl as its address. The
        // same Segment object is filled in place and returned.
        fillSegmentUrl(context, info.getSegment(), info.getSegment().metaUrl);
        return info.getSegment();
    }

    private MediaResource resolveSegments(Context context, ResolveMediaResourceParams params, DeviceInfo2 deviceInfo, AccessToken token, @NonNull String url) throws ResolveException {
        // For example, "123|7|ugc" gives vid "123", type "7" and from "ugc". split drops trailing
        // empty strings, so "123|7" leaves from null, which selects the non-ugc API below.
        String[] ids = url.split("\\|");
        String vid = getFirstField(ids);
        String type = getSecondField(ids);
        String from = getThirdField(ids);
        JSONArray videoList = new JSONArray();
        // Stays -1 unless an entry's type tag equals params.f(). Otherwise it holds the QUALITIES
        // index i of the last such entry.
        int resolvedIndex = -1;
        // Set by the first reply that reports success, even if nothing is parsed from it. The
        // checks after the loop use it to tell a failed connection from a reply that produced no
        // entries.
        boolean resolvedSuccess = false;
        // size() - 1 stops before the last entry, so with three keys only indices 0 and 1 are
        // requested and the entry under key 2237235 is never fetched here.
        for (int i = 0; i < QUALITIES.size() - 1; i++) {
            StreamQuality quality = QUALITIES.valueAt(i);
            // Only a quality whose qn is "super" sends "21"; every other quality sends "1".
            String qn = "super".equals(quality.qn) ? "21" : "1";
            String apiUrl;
            if ("ugc".equals(from)) {
                // The ugc API also takes vid; the other API is formatted from type and qn alone.
                apiUrl = context.getString(MediaResources.ResourceIds.sohu_api_url_2, type, qn, vid);
            } else {
                apiUrl = context.getString(MediaResources.ResourceIds.sohu_api_url_1, type, qn);
            }
            Request request = new Request.Builder(SohuApiResponse.class)
                .setUrl(apiUrl)
                .setUserAgent("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 2.0.50727; .NET CLR 3.0.04506.648; .NET CLR 3.5.21022; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)")
                .setQueryEncoder(new RequestInterceptor2()).build();
            reporter.reportUrl(request.getFullUrl());
            SohuApiResponse response = (SohuApiResponse) NetworkConnection.execute(request);
            // A null reply aborts the whole resolve with code -5 at once, discarding any entries
            // built in earlier passes.
            if (response == null) {
                throw new ResolveMediaSourceException("empty response", -5);
            }
            try {
                if (response.isSuccess()) {
                    resolvedSuccess = true;
                    reporter.reportResponse(response.getStatusCode(), response.getBody());
                    JSONObject json = new JSONObject(new String(response.getBody(), "UTF-8"));
                    JSONObject dataObj = json.optJSONObject("data");
                    if (dataObj != null) {
                        JSONArray ck = dataObj.optJSONArray("ck");
                        JSONArray su = dataObj.optJSONArray("su");
                        JSONArray bytes = dataObj.optJSONArray("clipsBytes");
                        JSONArray durations = dataObj.optJSONArray("clipsDuration");
                        // su and ck are read at the same index k, so an entry is built only when
                        // su is non-empty and ck has the same length. Otherwise the loop ends and
                        // no further quality is requested.
                        if (su != null && su.length() != 0 && ck != null && ck.length() == su.length()) {
                            JSONObject video = new JSONObject();
                            JSONArray segmentList = new JSONArray();
                            video.put("player_codec_config_list", response.buildPlayerConfigs(quality.qn, params));
                            video.put("type_tag", quality.getTypeTag(context, quality.qn));
                            video.put("description", quality.description);
                            video.put("from", params.a());
                            video.put("user_agent", "Bilibili Freedoooooom/MarkII");
                            video.put("parse_timestamp_milli", System.currentTimeMillis());
                            // 12 * 60 * 60 * 1000 = 43,200,000 ms, which is twelve hours after
                            // parse_timestamp_milli.
                            video.put("available_period_milli", 12 * 60 * 60 * 1000);
                            video.put("is_resolved", true);
                            video.put("order", quality.priority);
                            for (int k = 0; k < su.length(); k++) {
                                // Each segment's meta URL is formatted from the top-level "allot",
                                // su[k], the index k as text and ck[k].
                                String p2p = context.getString(MediaResources.ResourceIds.sohu_api_url_p2purl, json.optString("allot"), su.optString(k), k + "", ck.optString(k));
                                // A missing or too-short array gives 0, and a duration is
                                // multiplied by 1000, so 6 becomes 6000.
                                int duration = (durations != null && durations.length() > k) ? durations.optInt(k) * 1000 : 0;
                                int size = (bytes != null && bytes.length() > k) ? bytes.optInt(k) : 0;
                                JSONObject segment = new JSONObject();
                                segment.put("meta_url", p2p);
                                segment.put("bytes", size);
                                segment.put("duration", duration);
                                Segment seg = new Segment("");
                                // seg serves only as a holder so fillSegmentUrl can be reused.
                                // This issues one more request per segment, and a failed reply
                                // leaves seg.url as it was.
                                fillSegmentUrl(context, seg, p2p);
                                segment.put("url", seg.url);
                                segmentList.put(segment);
                            }
                            video.put("segment_list", segmentList);
                            videoList.put(video);
                            // A match here is later returned unchanged by chooseResolvedIndex, so
                            // every entry keeps is_resolved true.
                            if (quality.getTypeTag(context, quality.qn).equals(params.f())) {
                                resolvedIndex = i;
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    // The failing reply is reported only when no entry was built yet, and the loop
                    // then ends either way.
                    if (videoList.length() == 0) {
                        reporter.reportResponse(response.getStatusCode(), response.getBody());
                    }
                    break;
                }
            } catch (Exception e) {
                // Any exception while building this entry, such as a JSONException or an encoding
                // failure, is logged, and the loop goes on to the next quality instead of failing
                // the resolve.
                ErrorLogger2.report(e);
            }
        }
        if (!resolvedSuccess) {
            throw new ResolveMediaSourceException("resolve connect failed", -4);
        }
        if (videoList.length() == 0) {
            ResolveMediaSourceException e = new ResolveMediaSourceException("resolve parse failed", -4);
            reporter.reportError(e.getMessage());
            throw e;
        }
        try {
            JSONObject mediaInfo = new JSONObject();
            JSONObject vodIndex = new JSONObject();
            vodIndex.put("video_list", videoList);
            mediaInfo.put("vod_index", vodIndex);
            // params.e() steers the choice only when no entry matched params.f().
            mediaInfo.put("resolved_index", chooseResolvedIndex(videoList, params.e(), resolvedIndex));
            MediaResource resource = toMediaResource(mediaInfo);
            reporter.reportResult(resource);
            return resource;
        } catch (JSONException e) {
            reporter.reportError(e.getMessage());
            throw new ResolveMediaSourceException("resolve json failed", -4);
        }
    }

    private void fillSegmentUrl(Context context, Segment segment, String url) {
        if (TextUtils.isEmpty(segment.url) && !TextUtils.isEmpty(url)) {
            // Runs only when the segment has no url yet and there is an address to request, so an
            // already-filled segment costs no request.
            SohuApiResponse response = (SohuApiResponse) NetworkConnection.execute(
                new Request.Builder(SohuApiResponse.class)
                    .setUrl(url)
                    .setUserAgent("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 2.0.50727; .NET CLR 3.0.04506.648; .NET CLR 3.5.21022; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)")
                    .setQueryEncoder(new RequestInterceptor2()).build());
            // A missing reply or one without status 200 leaves segment.url untouched.
            if (response != null && response.isSuccess())
                segment.url = parseSegmentUrl(context, response, true);
        }
    }

    /**
     * First parses the body as is. On any exception it retries once with bare ampersands escaped,
     * e.g. "a&b&amp;c" becomes "a&amp;b&amp;c". A second failure or any missing field gives "".
     */
    private String parseSegmentUrl(Context context, SohuApiResponse response, boolean trySolveBadXml) {
        try {
            String respBody = new String(response.getBody(), "UTF-8");
            if (!trySolveBadXml) {
                respBody = respBody.replaceAll("&(?!amp;)", "&amp;");
            }
            XMLReader reader = XMLReaderFactory.createXMLReader();
            // A fresh handler on each attempt keeps partial fields from a failed first parse out
            // of the retry.
            SohuXmlHandler handler = new SohuXmlHandler();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(new StringReader(respBody)));
            // If any of the five fields is missing, the method falls through and returns "".
            if (handler.hasAllFields()) {
                return context.getString(MediaResources.ResourceIds.sohu_api_url_segment,
                    handler.ip, handler.hd, handler.path, handler.key, handler.idc);
            }
        } catch (Exception e) {
            ErrorLogger2.report(e);
            // The retry passes false, so it escapes the body and cannot recurse a second time.
            if (trySolveBadXml) {
                return parseSegmentUrl(context, response, false);
            }
        }
        return "";
    }

    private int chooseResolvedIndex(JSONArray videoList, int preferred, int validFound) {
        // A preference from 1 to 200 favours index 0. For example, 0 or 400 favours index 1 when
        // there are at least two entries.
        boolean preferFirst = preferred > 0 && preferred <= 200;
        int selected = validFound;
        if (selected == -1) {
            if (preferFirst || videoList.length() <= 1) {
                selected = 0;
            } else {
                selected = 1;
            }
            // Every entry except the selected one is marked unresolved, so exactly one keeps
            // is_resolved true.
            for (int i = 0; i < videoList.length(); i++) {
                if (i != selected) {
                    try {
                        videoList.optJSONObject(i).put("is_resolved", false);
                    } catch (JSONException e) {
                        ErrorLogger2.report(e);
                    }
                }
            }
        }
        return selected;
    }

    /**
     * These three helpers return null for a field the id string lacks.
     */
    private String getSecondField(String[] ids) {
        return ids.length >= 2 ? ids[1] : null;
    }

    private String getFirstField(String[] ids) {
        return ids.length >= 1 ? ids[0] : null;
    }

    private String getThirdField(String[] ids) {
        return ids.length >= 3 ? ids[2] : null;
    }

    private static class SohuXmlHandler extends DefaultHandler {

        /**
         * currentTag names which of the five fields is being read, and it is null between them.
         */
        private String idc, hd, key, path, ip, currentTag;

        private boolean hasAllFields() {
            return !(TextUtils.isEmpty(hd) || TextUtils.isEmpty(path)
                    || TextUtils.isEmpty(idc) || TextUtils.isEmpty(key) || TextUtils.isEmpty(ip));
        }

        @Override public void startElement(String uri, String localName, String qName,
                                           Attributes attributes) throws SAXException {
            // localName is used, with qName as the fallback when the parser supplies no local
            // name. Lowercasing and trimming make "IP" and "ip" match alike.
            String what = (localName.length() == 0) ? qName : localName;
            what = what.toLowerCase(Locale.getDefault()).trim();
            if ("idc".equals(what) || "hd".equals(what) || "key".equals(what) || "ip".equals(what) || "path".equals(what))
                currentTag = what;
        }

        @Override public void endElement(String uri, String localName, String qName)
                throws SAXException {
            String what = (localName.length() == 0) ? qName : localName;
            what = what.toLowerCase(Locale.getDefault()).trim();
            // Closing any of the five elements ends capture, so text between them is not appended
            // to a field.
            if ("idc".equals(what) || "hd".equals(what) || "key".equals(what) || "ip".equals(what) || "path".equals(what))
                currentTag = null;
        }

        @Override public void characters(char[] ch, int start, int length)
                throws SAXException {
            // SAX may deliver one element's text in several calls, so each field appends rather
            // than replaces. A tag repeated in the reply also has its values joined.
            if (!TextUtils.isEmpty(currentTag)) {
                String info = new String(ch, start, length);
                if ("idc".equals(currentTag)) {
                    idc = idc == null ? info : idc + info;
                } else if ("hd".equals(currentTag)) {
                    hd = hd == null ? info : hd + info;
                } else if ("key".equals(currentTag)) {
                    key = key == null ? info : key + info;
                } else if ("path".equals(currentTag)) {
                    path = path == null ? info : path + info;
                } else if ("ip".equals(currentTag)) {
                    ip = ip == null ? info : ip + info;
                }
            }
        }
    }

    /**
     * A JSONException is logged and turned into a null result rather than thrown.
     */
    @Nullable private MediaResource toMediaResource(JSONObject json) {
        MediaResource resource = null;
        try {
            resource = new MediaResource();
            resource.fromJson(json);
        } catch (JSONException e) {
            ErrorLogger2.report(e);
            resource = null;
        }
        return resource;
    }

    private String extractResolveUrl(ResolveResourceExtra extra) {
        String url = "";
        if (extra != null) {
            if (!TextUtils.isEmpty(extra.c()))
                url = extra.c();
            // d() overrides c() only when it splits into exactly two "|" fields. For example, c()
            // "1|2|ugc" with d() "3|4" gives "3|4".
            if (!TextUtils.isEmpty(extra.d()) && extra.d().split("\\|").length == 2)
                url = extra.d();
        }
        return url;
    }

    public static class SohuApiResponse extends PlayerConfigResolver {
        @Override public boolean isSuccess() {
            // Requires a status of exactly 200 on top of the parent's check, so other 2xx statuses
            // count as failures.
            return super.isSuccess() && statusCode == 200;
        }

        @Override
        public MediaResource resolve(Context context, ResolveMediaResourceParams params, int i, SparseArray<StreamQuality> sparseArray, int[] ints) throws ResolveException {
            return null;
        }
    }
}
