package app.player;

import android.content.Context;
import android.util.SparseArray;

import com.bilibili.lib.media.MediaResources;
import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.exception.ResolveMediaSourceException;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resource.MediaResource;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The playurl API's answer as a media resource: one play index per quality the server accepts,
 * the one it answered with resolved into its segments, and the DASH streams when it sent them.
 */
public class JsonResolver extends PlayerConfigResolver {

    protected JSONObject parseResponse(byte[] response) throws Exception {
        return new JSONObject(new String(response, "UTF-8"));
    }

    @Override
    public MediaResource resolve(Context context, ResolveMediaResourceParams params, int requestQuality,
                                 SparseArray<StreamQuality> qualityArray, int[] userVisibleQualityArray) throws ResolveException {
        if (!isSuccess()) {
            return null;
        }
        try {
            JSONObject data = parseResponse(body);
            int quality = data.optInt("quality", requestQuality);
            JSONArray durl = data.optJSONArray("durl");
            JSONObject dash = data.optJSONObject("dash");
            if ((durl == null || durl.length() == 0) && dash == null) {
                throw new ResolveMediaSourceException("empty durl", ResolveMediaSourceException.MR_RESOLVE_ERROR_RESOLVE_DURLS);
            }
            JSONArray accepted = data.optJSONArray("accept_quality");
            if (accepted == null || accepted.length() == 0) {
                accepted = new JSONArray().put(quality);
            }
            JSONArray descriptions = data.optJSONArray("accept_description");
            String[] formats = data.optString("accept_format").split(",");
            String format = data.optString("format");

            JSONArray videoList = new JSONArray();
            int resolvedIndex = 0;
            for (int i = 0; i < accepted.length(); i++) {
                int qn = accepted.optInt(i);
                String itemFormat = qn == quality || i >= formats.length ? format : formats[i];
                JSONObject item = new JSONObject();
                item.put("from", params.getFrom());
                item.put("quality", qn);
                item.put("type_tag", context.getString(MediaResources.ResourceIds.type_tag_value, itemFormat, "bili2api", String.valueOf(qn)));
                item.put("description", descriptions == null ? "" : descriptions.optString(i));
                item.put("player_codec_config_list", buildPlayerConfigs(itemFormat, params));
                item.put("user_agent", "Bilibili Freedoooooom/MarkII");
                item.put("time_length", data.optLong("timelength"));
                if (qn == quality) {
                    resolvedIndex = videoList.length();
                    item.put("parse_timestamp_milli", System.currentTimeMillis());
                    item.put("available_period_milli", 3600000L);
                    item.put("is_resolved", true);
                    JSONArray segments = new JSONArray();
                    for (int s = 0; durl != null && s < durl.length(); s++) {
                        JSONObject seg = durl.getJSONObject(s);
                        segments.put(new JSONObject()
                                .put("url", seg.optString("url"))
                                .put("bytes", seg.optLong("size"))
                                .put("duration", seg.optLong("length"))
                                .put("backup_urls", seg.optJSONArray("backup_url")));
                    }
                    item.put("segment_list", segments);
                } else {
                    item.put("is_resolved", false);
                }
                videoList.put(item);
            }
            JSONObject result = new JSONObject();
            result.put("vod_index", new JSONObject().put("video_list", videoList));
            result.put("resolved_index", resolvedIndex);
            if (dash != null) {
                result.put("dash", dash);
            }
            MediaResource resource = new MediaResource();
            resource.fromJson(result);
            return resource;
        } catch (ResolveException e) {
            throw e;
        } catch (Exception e) {
            throw new ResolveMediaSourceException(e);
        }
    }
}
