/*
 * Stand-in for the payment SDK's JSON object (org.json.alipay.b_2), which no registry serves.
 * It hands the work on to the framework's org.json.JSONObject; arrays and objects parsed from
 * text, nested ones included, come back as a_2 and b_2.
 */
package org.json.alipay;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class b_2 extends JSONObject {

    public b_2(Map<?, ?> values) {
        super(values);
    }

    public b_2(String json) {
        this((JSONObject) parse(json));
    }

    b_2(JSONObject values) {
        try {
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(key, values.opt(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The string as a quoted JSON string. */
    public static String c(String value) {
        return quote(value);
    }

    /** Parses JSON text; each array becomes an a_2 and each object a b_2, nested ones included. */
    static Object parse(String json) {
        try {
            return new JSONTokener(json) {
                @Override
                public Object nextValue() throws JSONException {
                    Object value = super.nextValue();
                    if (value instanceof JSONObject && !(value instanceof b_2)) {
                        return new b_2((JSONObject) value);
                    }
                    if (value instanceof JSONArray && !(value instanceof a_2)) {
                        return new a_2((JSONArray) value);
                    }
                    return value;
                }
            }.nextValue();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
