/*
 * Settings document exchanged with the cloud and the local store. Checksum, timestamp and data map
 * to JSON names, while mLocalTimestamp is kept out of JSON and serialization and is used only
 * locally.
 */
package tv.danmaku.biliplayer.features.options.cloud;

import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class KVOData {

    @JSONField(name = "check_sum")
    public long mCheckSum;

    @JSONField(name = "timestamp")
    public long mTimestamp;

    @JSONField(name = "data")
    public JSONObject mData;

    @JSONField(deserialize = false, serialize = false)
    public long mLocalTimestamp;

    public KVOData() {
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
