/*
 * Turns JSON text, or already parsed JSON values, into a target type through an ordered list of
 * converters.
 */
package app.player;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bilibili.api.base.util.TypeUtils;

public final class JsonParser {
	static List<Encoder> converters = new ArrayList<Encoder>();
	
	static {
		converters.add(new PassThroughConverter());
		converters.add(new EnumSerializer());
		converters.add(new DateConverter());
		converters.add(new BooleanConverter());
		converters.add(new JsonSetAdapter());
		converters.add(new CollectionTypeAdapter());
		converters.add(new ArrayTypeAdapter());
		converters.add(new MapConverter());
	}
	
	/**
	 * Converters are tried in registration order. The first one that supports the target's raw
	 * type and returns non-null wins, and null comes back if none does.
	 */
	public static final <T> T convert(Object input, Type targetType) {
		for (Encoder c : converters)
		{
			
			if (!c.supports(TypeUtils.getRawType(targetType))) {
				continue;
			}
			@SuppressWarnings("unchecked")
			T t = (T)c.convert(input, targetType);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
	
	public static final Object parseJson(final String json, final Type type) {
		// Null or empty text gives null. The trimmed text is passed on as a JSONArray when wrapped
		// in square brackets, as a JSONObject when wrapped in braces, and as the string otherwise.
		// For example, " [1,2] " becomes a JSONArray, while "[1,2" stays a string. Malformed JSON
		// surfaces as IllegalArgumentException.
		Object value = null;
		if (json == null || json.length() == 0) {
			return value;
		}
		
		final String source = json.trim();
		try {
			if (source.startsWith("[") && source.endsWith("]")) {
				value = convert(new JSONArray(source), type);
			} else if (source.startsWith("{") && source.endsWith("}")) {
				value = convert(new JSONObject(source), type);
			} else {
				value = convert(source, type);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return value;
	}
}
