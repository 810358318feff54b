/*
 * Converts JSON read from an android JsonReader into org.json objects, string lists or string
 * maps. parseObject recurses into nested objects and hands arrays to parseList, so array elements
 * must be readable as strings. On success each method consumes one whole object or array and
 * leaves the reader just past it. A failed begin call is rethrown as MalformedJsonException, which
 * is an IOException.
 */
package app.player;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.MalformedJsonException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JsonUtils2 {
    public static JSONObject parseObject(JsonReader jsonReader) throws IOException, JSONException {
        JSONObject obj = new JSONObject();
        String errMessage = null;
        try {
            jsonReader.beginObject();
        } catch (IllegalStateException | IOException e) {
            throw new MalformedJsonException(e.getMessage());
        }

        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            // A repeated key keeps the first value and skips the later ones, but parsing carries
            // on and the error is thrown only after endObject. For {"a":1,"a":2} the whole object
            // is consumed and then "Duplicate field name." is thrown.
            if (obj.has(name)) {
                errMessage = "Duplicate field name.";
                jsonReader.skipValue();
            } else {
                JsonToken token = jsonReader.peek();
                if (token == JsonToken.BEGIN_ARRAY) {
                    obj.put(name, new JSONArray(parseList(jsonReader)));
                } else if (token == JsonToken.STRING) {
                    obj.put(name, jsonReader.nextString());
                } else if (token == JsonToken.BEGIN_OBJECT) {
                    // A nested object that throws has already consumed its own braces, so its
                    // message is recorded and the outer loop continues; a later error replaces an
                    // earlier message.
                    try {
                        obj.put(name, parseObject(jsonReader));
                    } catch (JSONException e) {
                        errMessage = e.getMessage();
                    }
                } else if (token == JsonToken.BOOLEAN) {
                    obj.put(name, jsonReader.nextBoolean());
                } else if (token == JsonToken.NULL) {
                    jsonReader.nextNull();
                    obj.put(name, JSONObject.NULL);
                } else {
                    obj.put(name, jsonReader.nextString());
                }
            }
        }

        jsonReader.endObject();
        if (errMessage != null) {
            throw new JSONException(errMessage);
        }
        return obj;
    }

    public static List<String> parseList(JsonReader jsonReader) throws IOException {
        List<String> list = new ArrayList<>();
        try {
            jsonReader.beginArray();
        } catch (IllegalStateException | IOException e) {
            throw new MalformedJsonException(e.getMessage());
        }

        while (jsonReader.hasNext()) {
            // Each element is read with nextString, so numbers are kept as their text.
            list.add(jsonReader.nextString());
        }

        jsonReader.endArray();
        return list;
    }

    public static Map<String, String> parseMap(JsonReader jsonReader) throws IOException {
        Map<String, String> map = new HashMap<>();
        try {
            jsonReader.beginObject();
        } catch (IllegalStateException | IOException e) {
            throw new MalformedJsonException(e.getMessage());
        }

        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            // Unlike parseObject, a repeated key fails at once and leaves the reader inside the
            // object.
            if (map.containsKey(name)) {
                throw new MalformedJsonException("Duplicate field name.");
            } else {
                JsonToken token = jsonReader.peek();
                if (token == JsonToken.STRING) {
                    map.put(name, jsonReader.nextString());
                } else if (token != JsonToken.NULL) {
                    throw new MalformedJsonException("Unsupported value type " + token.name());
                } else {
                    jsonReader.skipValue();
                }
            }
        }

        jsonReader.endObject();
        return map;
    }
}
