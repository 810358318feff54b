package app.player;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AnyRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.StyleableRes;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

//资源数组工具类 用于读取资源
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TypedArrayUtils {
    /**
     * 获取属性是否存在
     *
     * @param parser       资源解析器
     * @param attrName     属性名
     */
    public static boolean hasAttribute(@NonNull XmlPullParser parser, @NonNull String attrName) {
        // Only the android namespace is checked, so an attribute with the same name in another
        // namespace counts as absent.
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName) != null;
    }

    /**
     * 获取float属性是否存在，存在则读取
     * 不存在则读取默认值
     * @param a 类型数组
     * @param parser 解析器
     * @param attrName 属性名
     * @param index 此属性的索引，必须是数组的定义表中的索引
     * @param defaultValue 值不存在的默认值
     */
    public static float getFloatAttribute(@NonNull TypedArray a, @NonNull XmlPullParser parser, @NonNull String attrName, @StyleableRes int index, float defaultValue) {
        // Presence is taken from the XML parser, not the TypedArray. An attribute supplied only by
        // a style or theme still gives the default. The same applies to the readers below.
        return hasAttribute(parser, attrName) ? a.getFloat(index, defaultValue) : defaultValue;
    }
    /**
     * 获取bool属性是否存在，存在则读取
     * 不存在则读取默认值
     * @param a 类型数组
     * @param parser 解析器
     * @param attrName 属性名
     * @param index 此属性的索引，必须是数组的定义表中的索引
     * @param defaultValue 值不存在的默认值
     */
    public static boolean getBooleanAttribute(@NonNull TypedArray a, @NonNull XmlPullParser parser, @NonNull String attrName, @StyleableRes int index, boolean defaultValue) {
        return hasAttribute(parser, attrName) ? a.getBoolean(index, defaultValue) : defaultValue;
    }
    /**
     * 获取int属性是否存在，存在则读取
     * 不存在则读取默认值
     * @param a 类型数组
     * @param parser 解析器
     * @param attrName 属性名
     * @param index 此属性的索引，必须是数组的定义表中的索引
     * @param defaultValue 值不存在的默认值
     */
    public static int getIntAttribute(@NonNull TypedArray a, @NonNull XmlPullParser parser, @NonNull String attrName, @StyleableRes int index, int defaultValue) {
        return hasAttribute(parser, attrName) ? a.getInt(index, defaultValue) : defaultValue;
    }
    /**
     * 获取颜色属性是否存在，存在则读取
     * 不存在则读取默认值
     * @param a 类型数组
     * @param parser 解析器
     * @param attrName 属性名
     * @param index 此属性的索引，必须是数组的定义表中的索引
     * @param defaultValue 值不存在的默认值
     */
    @ColorInt
    public static int getColorAttribute(@NonNull TypedArray a, @NonNull XmlPullParser parser, @NonNull String attrName, @StyleableRes int index, @ColorInt int defaultValue) {
        return hasAttribute(parser, attrName) ? a.getColor(index, defaultValue) : defaultValue;
    }
    /**
     * 获取状态属性是否存在，存在则读取
     * 不存在则读取默认值
     * @param a 类型数组
     * @param parser 解析器
     * @param attrName 属性名
     * @param index 此属性的索引，必须是数组的定义表中的索引
     * @param defaultValue 值不存在的默认值
     */
    public static ComplexColor getColorStateListAttribute(@NonNull TypedArray a, @NonNull XmlPullParser parser, @Nullable Resources.Theme theme, @NonNull String attrName, @StyleableRes int index, @ColorInt int defaultValue) {
        if (hasAttribute(parser, attrName)) {
            TypedValue value = new TypedValue();
            a.getValue(index, value);
            // value types 28..31 are plain color ints
            if (value.type >= 28 && value.type <= 31) {
                return ComplexColor.fromColor(value.data);
            }
            // A missing resource id reads as 0. If loading fails or gives null, the default below
            // is used.
            ComplexColor csl = ComplexColor.fromResource(a.getResources(), a.getResourceId(index, 0), theme);
            if (csl != null) {
                return csl;
            }
        }
        // Reached when the attribute is absent or its resource could not be loaded.
        return ComplexColor.fromColor(defaultValue);
    }
    /**
     * 获取Id是否存在，存在则读取
     * 不存在则读取默认值
     * @param a 类型数组
     * @param parser 解析器
     * @param attrName 属性名
     * @param index 此属性的索引，必须是数组的定义表中的索引
     * @param defaultValue 值不存在的默认值
     */
    @AnyRes
    public static int getResourceIdAttribute(@NonNull TypedArray a, @NonNull XmlPullParser parser, @NonNull String attrName, @StyleableRes int index, @AnyRes int defaultValue) {
        return hasAttribute(parser, attrName) ? a.getResourceId(index, defaultValue) : defaultValue;
    }
    /**
     * 获取String属性是否存在，存在则读取
     * @param a 类型数组
     * @param parser 解析器
     * @param attrName 属性名
     * @param index 此属性的索引，必须是数组的定义表中的索引
     */
    @Nullable
    public static String getStringAttribute(@NonNull TypedArray a, @NonNull XmlPullParser parser, @NonNull String attrName, @StyleableRes int index) {
        // Returns null when absent, which is different from an empty string.
        return !hasAttribute(parser, attrName) ? null : a.getString(index);
    }

    @Nullable
    public static TypedValue peekValueAttribute(@NonNull TypedArray a, @NonNull XmlPullParser parser, @NonNull String attrName, int index) {
        // Returns null when absent; otherwise the raw value without conversion.
        return !hasAttribute(parser, attrName) ? null : a.peekValue(index);
    }
    /**
     * 获取属性，有主题时从主题获取样式属性，否则从资源获取
     * @param res Resource
     * @param theme 主题
     * @param set AttributeSet
     * @param attrs 要获取属性类型的数组
     * @return TypedArray
     */
    @NonNull
    public static TypedArray obtainAttributes(@NonNull Resources res, @Nullable Resources.Theme theme, @NonNull AttributeSet set, @NonNull int[] attrs) {
        // A theme lets theme attribute references resolve. Default style attribute and resource
        // are 0, so no default style applies.
        return theme == null ? res.obtainAttributes(set, attrs) : theme.obtainStyledAttributes(set, attrs, 0, 0);
    }
    /**
     * 获取属性，获取Boolean类型属性
     * @param a 类型数组
     * @param primaryResId 定义的属性索引
     * @param secondaryResId 如果没有定义的属性索引
     * @param defaultValue 默认值
     * @return 返回Boolean
     */
    public static boolean getBooleanOrDefault(@NonNull TypedArray a, @StyleableRes int primaryResId, @StyleableRes int secondaryResId, boolean defaultValue) {
        // The secondary index is always read first and becomes the default for the primary.
        // Example: primary unset and secondary true gives true.
        return a.getBoolean(primaryResId, a.getBoolean(secondaryResId, defaultValue));
    }
    /**
     * 获取属性，获取Drawable类型属性
     * @param a 类型数组
     * @param primaryResId 定义的属性索引
     * @param secondaryResId 如果没有定义的属性索引
     * @return 返回Drawable
     */
    @Nullable
    public static Drawable getDrawableOr(@NonNull TypedArray a, @StyleableRes int primaryResId, @StyleableRes int secondaryResId) {
        // Falls back to the secondary index only when the primary gives no drawable.
        Drawable d = a.getDrawable(primaryResId);
        return d == null ? a.getDrawable(secondaryResId) : d;
    }
    /**
     * 获取属性，获取int类型属性
     * @param a 类型数组
     * @param primaryResId 定义的属性索引
     * @param secondaryResId 如果没有定义的属性索引
     * @param defaultValue 默认值
     * @return 返回int
     */
    public static int getIntOr(@NonNull TypedArray a, @StyleableRes int primaryResId, @StyleableRes int secondaryResId, int defaultValue) {
        // Same order as getBooleanOrDefault: primary, then secondary, then defaultValue.
        return a.getInt(primaryResId, a.getInt(secondaryResId, defaultValue));
    }
    /**
     * 获取属性，获取Id类型属性
     * @param a 类型数组
     * @param primaryResId 定义的属性索引
     * @param secondaryResId 如果没有定义的属性索引
     * @param defaultValue 默认值
     * @return 返回Id
     */
    @AnyRes
    public static int getResourceIdOr(@NonNull TypedArray a, @StyleableRes int primaryResId, @StyleableRes int secondaryResId, @AnyRes int defaultValue) {
        // Primary id, then secondary id, then defaultValue.
        return a.getResourceId(primaryResId, a.getResourceId(secondaryResId, defaultValue));
    }
    /**
     * 获取属性，获取String类型属性
     * @param a 类型数组
     * @param primaryResId 定义的属性索引
     * @param secondaryResId 如果没有定义的属性索引
     * @return 返回String
     */
    @Nullable
    public static String getStringOr(@NonNull TypedArray a, @StyleableRes int primaryResId, @StyleableRes int secondaryResId) {
        // A null primary string falls back to the secondary string.
        String s = a.getString(primaryResId);
        return s == null ? a.getString(secondaryResId) : s;
    }
    /**
     * 获取属性，获取CharSequence类型属性
     * @param a 类型数组
     * @param primaryResId 定义的属性索引
     * @param secondaryResId 如果没有定义的属性索引
     * @return 返回CharSequence
     */
    @Nullable
    public static CharSequence getTextOr(@NonNull TypedArray a, @StyleableRes int primaryResId, @StyleableRes int secondaryResId) {
        CharSequence cs = a.getText(primaryResId);
        return cs == null ? a.getText(secondaryResId) : cs;
    }
    /**
     * 获取属性，获取对应类型属性
     * @param a 类型数组
     * @param primaryResId 定义的属性索引
     * @param secondaryResId 如果没有定义的属性索引
     */
    @Nullable
    public static CharSequence[] getTextArrayOr(@NonNull TypedArray a, @StyleableRes int primaryResId, @StyleableRes int secondaryResId) {
        CharSequence[] s = a.getTextArray(primaryResId);
        return s == null ? a.getTextArray(secondaryResId) : s;
    }

    /**
     * 读取资源，没有读取到，给定资源
     * @param context 对象
     * @param attr 主属性
     * @param fallbackAttr 备选属性
     * @return 存在显示主属性，否则显示备选属性
     */
    public static int resolveThemeAttribute(@NonNull Context context, int attr, int fallbackAttr) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, a theme attribute that holds a literal value such as a color
        // leaves resourceId at 0. An attribute missing from the theme does the same. Both return
        // fallbackAttr.
        context.getTheme().resolveAttribute(attr, value, true);
        if (value.resourceId != 0) {
            // Returns the attribute id itself, not the resolved resource.
            return attr;
        }
        return fallbackAttr;
    }
}
