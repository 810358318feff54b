package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.exception.ResolveMediaSourceException;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resource.MediaResource;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器响应体
 */
public class PlayUrlResponse extends PlayerConfigResolver {

    @Override
    public boolean isSuccess() {
        // Both the parent check and HTTP 200 are required.
        return super.isSuccess() && statusCode == 200;
    }

    @Override
    public MediaResource resolve(Context context, ResolveMediaResourceParams params, int qualityId, SparseArray<StreamQuality> qualities, int[] accept) throws ResolveException {
        JSONObject result = new JSONObject();
        if (isSuccess()) {
            try {
                //解析服务器响应的json
                JSONObject data = new JSONObject(new String(this.body));
                JSONArray acceptQuality = data.optJSONArray("accept_quality"); //支持的分辨率
                JSONArray durl = data.optJSONArray("durl"); //视频链接数组

                //没有片段信息 抛出异常
                if (durl == null || durl.length() == 0) {
                    throw new ResolveMediaSourceException("empty durl", -7);
                }

                //获取支持的分辨率
                if (acceptQuality != null && acceptQuality.length() != 0) {
                    // The server list replaces the caller's defaults. optInt turns non-numeric
                    // entries into 0, which matches no key.
                    accept = new int[acceptQuality.length()];
                    for (int i = 0; i < acceptQuality.length(); i++) {
                        accept[i] = acceptQuality.optInt(i);
                    }
                }

                int index = -1;
                //从支持的分辨率中移除客户端已选择的分辨率
                for (int i = 0; i < accept.length; i++) {
                    if (accept[i] == qualityId) {
                        index = i;
                        break;
                    }
                }
                // Removes only the first match. For example, accept {1,2,3} with qualityId 2 gives
                // index 1 and temp {1,3}.
                if (index != -1) {
                    int[] temp = new int[accept.length - 1];
                    for (int i = 0; i < accept.length; i++) {
                        if (index == i) {
                            continue;
                        }
                        temp[index > i ? i : (i - 1)] = accept[i];
                    }
                    accept = temp;
                }

                //选择指定的分辨率
                StreamQuality streamQuality = qualities.get(qualityId);
                if (streamQuality == null) {
                    streamQuality = qualities.get(qualityId);
                }

                JSONObject html5Item = new JSONObject(); //分辨率信息对象
                JSONArray html5SegmentList = new JSONArray(); //视频片段数组

                // The resolved entry is always tagged "flv". The other entries use their own
                // container.
                html5Item.put("player_codec_config_list", buildPlayerConfigs("flv", params)); //播放器配置
                html5Item.put("type_tag", streamQuality.getTypeTag(context, "flv")); //分辨率tag标志
                html5Item.put("description", streamQuality.description); //分辨率描述
                html5Item.put("from", params.getFrom()); //源
                html5Item.put("user_agent", "Bilibili Freedoooooom/MarkII");
                html5Item.put("parse_timestamp_milli", System.currentTimeMillis()); //请求时间
                // The address counts as valid for one hour from the parse timestamp (3600000 ms).
                html5Item.put("available_period_milli", 3600000L); //可用时长
                html5Item.put("is_resolved", true);
                html5Item.put("order", streamQuality.priority); //优先级

                //服务器响应视频片段
                for (int i = 0; i < durl.length(); i++) {
                    JSONObject segment = new JSONObject(); //片段信息
                    // A non-object element gives null here. The resulting NullPointerException is
                    // wrapped by the catch below.
                    JSONObject seg = durl.optJSONObject(i);
                    segment.put("url", seg.optString("url")); //视频地址
                    segment.put("bytes", seg.optInt("size")); //大小
                    segment.put("duration", seg.optInt("length")); //时长
                    segment.put("backup_urls", seg.optJSONArray("backup_url")); //备用链接

                    html5SegmentList.put(segment);
                }
                html5Item.put("segment_list", html5SegmentList); //添加到分辨率信息对象中

                // This is the position in allItems, not a qn id. For example, accept {1,3} with
                // qualityId 2 gives [1, 2, 3] and index 1.
                int resolvedIndex = 0; //已解析的分辨率信息在数组中的索引

                JSONArray allItems = new JSONArray(); //分辨率信息数组

                for (int i = 0; i < qualities.size(); i++) {

                    JSONObject item = null;
                    int id = qualities.keyAt(i);
                    //查询匹配的分辨率信息 添加到数组中
                    if (id != qualityId) {
                        for (int accep : accept) {
                            if (id == accep) {
                                StreamQuality temp = qualities.get(id);
                                item = new JSONObject();
                                item.put("type_tag", temp.getTypeTag(context, temp.container));
                                item.put("description", temp.description);
                                item.put("from", params.getFrom());
                                item.put("order", temp.priority);
                                item.put("is_resolved", false);
                                break;
                            }
                        }
                    } else {
                        resolvedIndex = allItems.length();
                        item = html5Item;
                    }

                    if (item != null) {
                        allItems.put(item);
                    }
                }
                //将匹配的分辨率信息添加到result中
                JSONObject vodIndex = new JSONObject();
                vodIndex.put("video_list", allItems);
                result.put("vod_index", vodIndex);
                result.put("resolved_index", resolvedIndex);
            } catch (ResolveMediaSourceException e) {
                // Keeps its own codes, such as -7. JSON errors are wrapped instead.
                throw e;
            } catch (Exception e) {
                throw new ResolveMediaSourceException(e);
            }
            //返回MediaResource
            return toMediaResource(result);
        }
        // The caller turns this null into "resolve fake" (-3).
        return null;
    }

    @Nullable
    private MediaResource toMediaResource(JSONObject result) {
        try {
            MediaResource mediaResource = new MediaResource();
            mediaResource.fromJson(result);
            return mediaResource;
        } catch (Exception e) {
            // A parse failure is logged and reported as null rather than thrown.
            ErrorLogger2.log(e);
            return null;
        }
    }
}
