/*
 * Adapts a URL and an object map into a RequestInfo of type 2, with no host and the URL as the
 * path.
 */
package app.player;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MapRequestInfo implements RequestInfo {

    private String url;
    private Map<String, Object> params;

    public MapRequestInfo(String url, Map<String, Object> params) {
        this.url = url;
        this.params = params;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Nullable
    @Override
    public String getHost() {
        return null;
    }

    @Override
    public String getPath() {
        return url;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> keyValues = new HashMap<>();
        if (params != null) {
            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                // String.valueOf turns each value into text, so a null value becomes the text
                // null. A null map gives an empty result, and each call builds a new map.
                keyValues.put(key, String.valueOf(params.get(key)));
            }
        }
        return keyValues;
    }
}
