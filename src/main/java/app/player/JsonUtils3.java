/*
 * Thin fastjson helpers that parse a string into a generic value, a given Type or a bean class,
 * and turn a JSONObject into a bean. Each parse builds a DefaultJSONParser, parses, runs
 * handleResovleTask on the result and then closes the parser, in that order. Bean parsing has a
 * strict mode that registers the class on a private ParserConfig instead of the global one.
 */
package app.player;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.bilibili.commons.StringUtils;

import java.lang.reflect.Type;

public class JsonUtils3 {
    /**
     * Used only in strict mode; because the field is static, classes registered on it stay
     * registered across calls.
     */
    private static final ParserConfig config = new ParserConfig();

    public static <T> T toJavaBean(JSONObject jsonObject, Class<T> clazz) {
        return TypeUtils.castToJavaBean(jsonObject, clazz);
    }

    /**
     * Parses the given string as JSON with the default parser features.
     */
    public static Object parse(String str) {
        return parseWithFeatures(str, JSON.DEFAULT_PARSER_FEATURE);
    }

    /**
     * Parses the given string as JSON with the given parser features; returns null for null input.
     */
    public static Object parseWithFeatures(String input, int features) {
        Object value;

        if (input == null) {
            value = null;
        } else {
            final DefaultJSONParser parser = new DefaultJSONParser(input, ParserConfig.getGlobalInstance(), features);
            value = parser.parse();
            // Settles the resolve tasks the parser queued while parsing, so it has to come after
            // parse and before close.
            parser.handleResovleTask(value);
            parser.close();
        }

        return value;
    }

    /**
     * No null or empty check precedes parsing here, unlike parseWithFeatures and
     * parseBeanWithFeatures.
     */
    public static <T> T parseType(String input, Type type) {
        final DefaultJSONParser parser = new DefaultJSONParser(input, ParserConfig.global);
        Object object = parser.parseObject(type);
        parser.handleResovleTask(object);
        parser.close();
        // The cast is unchecked; a wrong T fails only where the caller uses the result.
        return (T) object;
    }

    public static <T> T parseBean(String input, Class<T> clazz) {
        return parseBeanWithFeatures(input, clazz, false);
    }

    public static <T> T parseBeanWithFeatures(String input, Class<T> clazz, boolean strictMode) {
        Object value;

        // Input that StringUtils.isEmpty accepts yields null without building a parser.
        if (StringUtils.isEmpty(input)) {
            value = null;
        } else {
            if (strictMode) {
                // Registration comes before the parser is built, so the strict config already
                // knows clazz when parsing starts.
                config.registerIfNotExists(clazz, 13, true, false, true, true);
            }
            final DefaultJSONParser parser = new DefaultJSONParser(input, strictMode ? config : ParserConfig.global);
            value = parser.parseObject(clazz);
            parser.handleResovleTask(value);
            parser.close();
        }

        return (T) value;
    }
}
