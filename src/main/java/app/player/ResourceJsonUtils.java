/*
 * Converts between org.json objects and JsonConvertible instances, both for single objects and for
 * lists. A null input gives a null result at every entry point. fromJsonArray builds each element
 * through fromJson, so every element must be a JSON object and clazz needs a no-argument
 * constructor.
 */
package app.player;

import java.util.ArrayList;
import java.util.List;

import com.bilibili.lib.media.resource.JsonConvertible;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceJsonUtils {

    public static <T extends JsonConvertible> T fromJson(JSONObject json, Class<?> clazz) throws JSONException {
        T object = null;
        if (json != null) {
            try {
                // Any failure in creating the instance, in the cast or inside object.fromJson,
                // including its own JSONException, is rethrown as one generic JSONException that
                // drops the original cause.
                object = (T) clazz.newInstance();
                object.fromJson(json);
            } catch (Exception e) {
                throw new JSONException("instance object error");
            }
        }
        return object;
    }

    public static JSONObject toJson(JsonConvertible object) throws JSONException {
        if (object != null) {
            return object.toJson();
        }
        return null;
    }

    public static JSONArray toJsonArray(List<? extends JsonConvertible> list) throws JSONException {
        JSONArray array = null;
        if (list != null) {
            array = new JSONArray();
            for (JsonConvertible obj : list) {
                array.put(toJson(obj));
            }
        }
        return array;
    }


    public static <T extends JsonConvertible> ArrayList<T> fromJsonArray(JSONArray array, Class<?> clazz) throws JSONException {
        ArrayList<T> arrayList = null;
        if (array != null) {
            arrayList = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws JSONException for an element that is not an object, which
                // ends the whole conversion.
                arrayList.add(ResourceJsonUtils.<T>fromJson(array.getJSONObject(i), clazz));
            }
        }
        return arrayList;
    }

}
