/*
 * Parses an XML selector resource into a ColorStateList. createFromXml skips to the first start
 * tag, createFromXmlInner requires that tag to be "selector", and parseSelector walks its direct
 * "item" children. For each item it reads the color and an optional alpha through a TypedArray,
 * and turns every other attribute into a positive or negative state id. Items keep document order,
 * and ColorStateList matches state sets in that order, so an earlier item wins over a later one.
 */
package app.player;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ColorStateListParser {
    @NonNull
    public static ColorStateList createFromXml(@NonNull Resources r, @NonNull XmlPullParser parser, @Nullable Resources.Theme theme) throws XmlPullParserException, IOException {
        AttributeSet attrs = Xml.asAttributeSet(parser);

        int type;
        // Skips text, comments and other events until the root element starts; hitting
        // END_DOCUMENT first means the document has no element, which is rejected below.
        while ((type = parser.next()) != XmlPullParser.START_TAG &&
                type != XmlPullParser.END_DOCUMENT) {
        }

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        return createFromXmlInner(r, parser, attrs, theme);
    }

    @NonNull
    public static ColorStateList createFromXmlInner(@NonNull Resources r, @NonNull XmlPullParser parser, @NonNull AttributeSet attrs, @Nullable Resources.Theme theme) throws XmlPullParserException, IOException {
        final String name = parser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription() +
                    ": invalid color state list tag " + name);
        }

        return parseSelector(r, parser, attrs, theme);
    }

    private static ColorStateList parseSelector(@NonNull Resources r, @NonNull XmlPullParser parser,
                                                @NonNull AttributeSet attrs, @Nullable Resources.Theme theme) throws XmlPullParserException, IOException {
        // Items must sit exactly one level below the selector. Deeper start tags are skipped, and
        // the first END_TAG above this depth is the selector's own closing tag, which ends the
        // loop.
        final int innerDepth = parser.getDepth() + 1;

        // Starting capacity is 20 entries; the append helpers receive listSize as the current
        // count, and only the first listSize slots are copied out at the end.
        int[][] stateSpecList = new int[20][];
        int[] colorList = new int[stateSpecList.length];
        int listSize = 0;

        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            final int depth = parser.getDepth();
            if (depth < innerDepth && type == XmlPullParser.END_TAG) {
                break;
            }
            if (type != XmlPullParser.START_TAG || depth > innerDepth
                    || !parser.getName().equals("item")) {
                continue;
            }

            // With a theme, theme attribute references in the item can resolve; without one, the
            // lookup goes through plain Resources.
            final TypedArray a = obtainAttributes(r, theme, attrs, CompatResources.Styleable.ColorStateListItem);

            // An item without a color attribute gets this fallback value instead of failing.
            final int baseColor = a.getColor(CompatResources.Styleable.ColorStateListItem_android_color, 0xffff00ff);
            float alphaMod = 1.0f;
            // android:alpha wins over the app-namespace alpha; with neither, alphaMod stays 1.0
            // and the color passes through unchanged.
            if (a.hasValue(CompatResources.Styleable.ColorStateListItem_android_alpha)) {
                alphaMod = a.getFloat(CompatResources.Styleable.ColorStateListItem_android_alpha, 1.0f);
            } else if (a.hasValue(CompatResources.Styleable.ColorStateListItem_alpha)) {
                alphaMod = a.getFloat(CompatResources.Styleable.ColorStateListItem_alpha, 1.0f);
            }

            // The TypedArray goes back to its pool here, so it must not be read after this line;
            // the loop below reads raw attributes only.
            a.recycle();

            // Parse all unrecognized attributes as state specifiers.
            int j = 0;
            final int numAttrs = attrs.getAttributeCount();
            int[] stateSpec = new int[numAttrs];
            for (int i = 0; i < numAttrs; i++) {
                // Color and both alpha attributes are excluded; every other attribute becomes a
                // state, e.g. state_pressed="true" adds +id and state_pressed="false" adds -id,
                // meaning "must not be pressed".
                final int stateResId = attrs.getAttributeNameResource(i);
                if (stateResId != android.R.attr.color &&
                        stateResId != android.R.attr.alpha &&
                        stateResId != CompatResources.Attr.alpha) {
                    final boolean stateRes = attrs.getAttributeBooleanValue(i, false);
                    stateSpec[j++] = stateRes ? stateResId : -stateResId;
                }
            }
            // Cuts the array to the j states actually written; an item with only color and alpha
            // gets an empty spec, which matches any state.
            stateSpec = StateSet.trimStateSet(stateSpec, j);

            // Apply alpha modulation.
            final int color = modulateColorAlpha(baseColor, alphaMod);
            if (listSize != 0 && stateSpec.length == 0) {
            }
            colorList = ArrayUtils.appendInt(colorList, listSize, color);
            stateSpecList = ArrayUtils.appendElement(stateSpecList, listSize, stateSpec);
            listSize++;
        }

        // Copies only the filled prefix, so a selector with no items yields empty arrays.
        int[] colors = new int[listSize];
        int[][] stateSpecs = new int[listSize][];
        System.arraycopy(colorList, 0, colors, 0, listSize);
        System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);

        return new ColorStateList(stateSpecs, colors);
    }

    /**
     * Themed lookup when a theme is given, otherwise plain resource lookup.
     */
    private static TypedArray obtainAttributes(Resources res, Resources.Theme theme, AttributeSet set, int[] attrs) {
        if (theme == null) {
            return res.obtainAttributes(set, attrs);
        }
        return theme.obtainStyledAttributes(set, attrs, 0, 0);
    }

    /**
     * Scales only the alpha channel and keeps RGB. Example: 0x80112233 has alpha 128; with
     * alphaMod 0.5, round(64) = 64, giving 0x40112233.
     */
    @ColorInt
    private static int modulateColorAlpha(@ColorInt int baseColor, @FloatRange(from = 0, to = 1) float alphaMod) {
        final int baseAlpha = Color.alpha(baseColor);
        final int alpha = Math.round(baseAlpha * alphaMod);
        final int rgb = baseColor & 0xffffff;
        return rgb | (alpha << 24);
    }
}
