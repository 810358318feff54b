/*
 * Builds a ColorStateList from a resource id. A plain color resource becomes a single-color list,
 * while an XML resource is parsed as a selector whose item children each contribute one color and
 * one state set. createFromResId opens the parser and advances to the root tag, createFromXml
 * checks that the root is a selector, and parseItems collects a color and a state set per item,
 * using extractStateSet to turn each item's remaining attributes into signed state ids. Parse and
 * I/O failures are reported and yield null rather than propagating.
 */
package app.player;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.support.annotation.RestrictTo;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class ColorStateListInflater {

    /**
     * Returns null for a non-positive id, for a value that is neither a color nor a path ending in
     * "xml", and when parsing fails.
     */
    static ColorStateList createFromResId(Context context, int resId) {
        ColorStateList colorStateList = null;
        if (resId > 0) {
            final TypedValue value = new TypedValue();
            // Passing true resolves references, so value describes the final target: either a
            // color int or a file path held in value.string.
            context.getResources().getValue(resId, value, true);
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                colorStateList = ColorStateList.valueOf(ThemeUtils.getColor(context, value.resourceId));
            } else {
                String file = value.string.toString();
                if (file.endsWith("xml")) {
                    try {
                        // The asset cookie ties the path to the package whose resources produced
                        // it.
                        XmlResourceParser xmlParser = context.getResources().getAssets().openXmlResourceParser(value.assetCookie, file);
                        AttributeSet attrs = Xml.asAttributeSet(xmlParser);
                        int type;
                        // Skips everything before the root element; the empty loop body is
                        // intentional.
                        while ((type = xmlParser.next()) != XmlPullParser.START_TAG
                                && type != XmlPullParser.END_DOCUMENT) {
                        }
                        if (type != XmlPullParser.START_TAG) {
                            throw new XmlPullParserException("No start tag found");
                        }
                        colorStateList = createFromXml(context, xmlParser, attrs);
                        xmlParser.close();
                    } catch (IOException e) {
                        // A reported error leaves colorStateList null, which is what the caller
                        // receives.
                        ErrorReporter2.report(e);
                    } catch (XmlPullParserException e) {
                        ErrorReporter2.report(e);
                    }
                }
            }
        }

        return colorStateList;
    }

    /**
     * Expects the parser to sit on the root start tag; any root name other than selector raises an
     * exception carrying the parser position.
     */
    static ColorStateList createFromXml(Context context, XmlPullParser xml, AttributeSet attrs) throws IOException, XmlPullParserException {
        final String name = xml.getName();
        if (name.equals("selector")) {
            return parseItems(context, xml, attrs);
        } else {
            throw new XmlPullParserException(xml.getPositionDescription() +
                    ": invalid color state list tag " + name);
        }
    }

    static ColorStateList parseItems(Context context, XmlPullParser xmlParser, AttributeSet attrs)
            throws XmlPullParserException, IOException {
        // The selector's children sit one level deeper than the selector itself; tags nested
        // deeper are walked past but ignored.
        final int innerDepth = xmlParser.getDepth() + 1;
        final List<int[]> stateSetList = new LinkedList<>();
        final List<Integer> colorList = new LinkedList<>();
        int depth;
        int type;
        int color;
        // Reading stops at the end of the document or at an end tag shallower than the children,
        // which is the selector's own closing tag.
        while ((type = xmlParser.next()) != XmlPullParser.END_DOCUMENT
                && ((depth = xmlParser.getDepth()) >= innerDepth
                || type != XmlPullParser.END_TAG)) {
            if (type == XmlPullParser.START_TAG && depth <= innerDepth
                    && xmlParser.getName().equals("item")) {
                // attrs reflects the tag the parser currently sits on, so it must be read before
                // the next call to next().
                TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.color});
                // The same constant serves as both the "no resource" default and the fallback
                // color, so an item whose color attribute is absent or not a resource reference
                // gets that constant as its color.
                final int baseColor = a.getResourceId(0, 0XFFFF00FF);
                if (baseColor == 0XFFFF00FF) {
                    color = 0XFFFF00FF;
                } else {
                    color = ThemeUtils.getColor(context, baseColor);
                }
                a.recycle();

                a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.alpha});
                final float alpha = a.getFloat(0, 1.0f);
                a.recycle();
                // Alpha scales the existing alpha channel: a color with alpha 255 and alpha="0.5"
                // gives round(127.5) = 128. An alpha of exactly 1.0 leaves the color untouched.
                color = (alpha == 1.0f) ? color
                        : ColorUtils2.withAlpha(color, Math.round(Color.alpha(color) * alpha));
                colorList.add(color);
                // Colors and state sets are added in pairs, so index i of both lists describes the
                // same item.
                stateSetList.add(extractStateSet(attrs));
            }
        }

        ColorStateList inflatedList = null;

        final int listSize = stateSetList.size();
        // With no item children the result is null instead of an empty list.
        if (listSize > 0 && listSize == colorList.size()) {
            final int[] colors = new int[colorList.size()];
            for (int i = 0; i < colorList.size(); i++) {
                colors[i] = colorList.get(i).intValue();
            }
            int[][] stateSets = new int[stateSetList.size()][];
            stateSetList.toArray(stateSets);
            inflatedList = new ColorStateList(stateSets, colors);
        }

        return inflatedList;
    }

    /**
     * Each attribute other than color and alpha becomes a state id, positive when its boolean
     * value is true and negative otherwise. For example, state_pressed="true"
     * state_enabled="false" gives [pressed, -enabled]. An item with no such attributes yields an
     * empty set, which matches any state.
     */
    protected static int[] extractStateSet(AttributeSet set) {
        int i;
        int j;
        int numAttrs = set.getAttributeCount();
        int[] states = new int[numAttrs];
        for (i = 0, j = 0; i < numAttrs; i++) {
            final int stateResId = set.getAttributeNameResource(i);
            switch (stateResId) {
                // Attributes whose name has no resource id are skipped.
                case 0:
                    break;
                case android.R.attr.color:
                case android.R.attr.alpha:
                    // Recognized attribute, ignore.
                    break;
                default:
                    states[j++] = set.getAttributeBooleanValue(i, false) ? stateResId : -stateResId;
            }
        }

        // The array was sized for every attribute; trimming keeps only the first j entries that
        // were actually filled.
        return StateSet.trimStateSet(states, j);
    }


}
