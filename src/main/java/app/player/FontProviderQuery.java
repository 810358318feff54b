/*
 * Parses a font-family XML resource into one of two descriptions: a provider request (authority,
 * package, query, decoded certificate lists, fetch strategy and timeout) or an array of font
 * entries bundled in the resource. parseFontFamily advances to the first start tag, readFontFamily
 * checks it is font-family, and readProviderFamily picks the provider form only when all three
 * provider attributes are set; otherwise it reads each child font element through readFont.
 * skipElement consumes unwanted elements, and loadCertificates turns an array resource into lists
 * of Base64-decoded bytes. Each TypedArray obtained here is recycled once its values have been
 * read.
 */
package app.player;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.provider.FontRequest;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static parsing methods plus the nested result types they return.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FontProviderQuery {

    /**
     * Values read from one font element; there are no setters, so each entry keeps the values it
     * was built with.
     */
    public static final class FontEntry {
        @NonNull
        private final String fileName;
        private int weight;
        private boolean italic;
        private String variationSettings;
        private int ttcIndex;
        private int resourceId;

        public FontEntry(@NonNull String fileName,int weight,boolean italic,@Nullable String variationSettings,int ttcIndex,int resourceId){
            this.fileName = fileName;
            this.weight = weight;
            this.italic = italic;
            this.variationSettings = variationSettings;
            this.ttcIndex = ttcIndex;
            this.resourceId  = resourceId;
        }
        @NonNull
        public String getFileName(){
            return fileName;
        }

        public int getWeight(){
            return weight;
        }

        public boolean isItalic(){
            return italic;
        }

        @Nullable
        public String getVariationSettings(){
            return variationSettings;
        }

        public int getTtcIndex(){
            return ttcIndex;
        }

        public int getResourceId(){
            return resourceId;
        }
    }
    /**
     * Family made of fonts listed directly in the XML; getFonts hands back the stored array
     * itself, so changes made through it are seen by every holder of this object.
     */
    public static final class FontFamilyRequest implements FontFamily{
        @NonNull
        private final FontEntry[] fonts;
        public FontFamilyRequest(@NonNull FontEntry[] fonts){
            this.fonts = fonts;
        }

        @NonNull
        public FontEntry[] getFonts(){
            return fonts;
        }
    }

    /**
     * Family described by a provider request; from parsing, strategy defaults to 1 and timeout to
     * 500 when the attributes are absent.
     */
    public static final class ProviderFontFamily implements FontFamily{
        @NonNull
        private final FontRequest provider;

        private final int fetchStrategy;

        private final int fetchTimeout;

        public ProviderFontFamily(@NonNull FontRequest provider,int fetchStrategy,int fetchTimeout){
            this.provider = provider;
            this.fetchStrategy = fetchStrategy;
            this.fetchTimeout = fetchTimeout;
        }

        @NonNull
        public FontRequest getProvider(){
            return  provider;
        }

        public int getFetchStrategy(){
            return fetchStrategy;
        }

        public int getFetchTimeout(){
            return fetchTimeout;
        }

    }

    /**
     * Marker with no methods; callers tell the two families apart with instanceof checks.
     */
    public interface FontFamily{

    }

    /**
     * Entry point; the parser may start anywhere before the root. It throws if the document ends
     * before any start tag, and it returns null when a non-provider family has no font children.
     */
    @Nullable
    public static FontFamily parseFontFamily(XmlPullParser parser,Resources resources) throws XmlPullParserException, IOException {
        int type;
        // next() returns the new event type, so the loop stops on the first start tag or at the
        // end of the document.
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            // Skip ahead to the first start tag
        }

        if(type != XmlPullParser.START_TAG){
            throw new XmlPullParserException("No start tag found");
        }

        return readFontFamily(parser,resources);
    }


    @Nullable
    private static FontFamily readFontFamily(XmlPullParser parser,Resources resources)throws XmlPullParserException,IOException{
        // require throws XmlPullParserException unless the current event is a start tag named
        // font-family.
        parser.require(XmlPullParser.START_TAG,null,"font-family");
        if(parser.getName().equals("font-family")){
            return readProviderFamily(parser,resources);
        }else{
            skipElement(parser);
            return null;
        }
    }

    @Nullable
    private static FontFamily readProviderFamily(XmlPullParser parser ,Resources resources) throws XmlPullParserException,IOException{
        // Attributes of the current start tag are resolved against the FontFamily styleable, so
        // resource references and themes apply.
        final TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser), Resources2.Styleable.FontFamily);
        String authority = array.getString(Resources2.Styleable.FontFamily_fontProviderAuthority);
        String providerPackage = array.getString(Resources2.Styleable.FontFamily_fontProviderPackage);
        String query = array.getString(Resources2.Styleable.FontFamily_fontProviderQuery);
        // A missing certificates attribute yields 0, which loadCertificates treats as having no
        // certificates.
        int certsId = array.getResourceId(Resources2.Styleable.FontFamily_fontProviderCerts,0);
        int strategy = array.getInteger(Resources2.Styleable.FontFamily_fontProviderFetchStrategy, 1);
        int timeoutMs = array.getInteger(Resources2.Styleable.FontFamily_fontProviderFetchTimeout, 500);
        array.recycle();

        // Provider mode needs authority, package and query together; if any one is missing, the
        // children are read as font elements instead.
        if(authority != null && providerPackage!=null && query != null){
            // Any children of a provider family are ignored; the loop ends at the font-family end
            // tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                skipElement(parser);
            }

            List<List<byte[]>> certs = loadCertificates(resources,certsId);
            return new ProviderFontFamily(new FontRequest(authority,providerPackage,query,certs),strategy,timeoutMs);
        }else{
            final List<FontEntry> fonts = new ArrayList<>();
            // Non-start events such as whitespace text are passed over; only font children are
            // parsed and any other element is skipped whole.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("font")) {
                    fonts.add(readFont(parser,resources));
                } else {
                    skipElement(parser);
                }
            }
            // An empty family gives null rather than an empty request.
            if (fonts.isEmpty()) {
                return null;
            }
            return new FontFamilyRequest(fonts.toArray(new FontEntry[fonts.size()]));

        }
    }



    /**
     * getType exists only from API 21; older releases fill a TypedValue and read its type field,
     * which gives the same type code.
     */
    private static int getValueType(final TypedArray typedArray, final int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return typedArray.getType(index);
        }
        final TypedValue value = new TypedValue();
        typedArray.getValue(index, value);
        return value.type;
    }


    /**
     * An id of 0 or an empty array gives an empty list. The type of the first entry decides the
     * layout: if it is a reference, every entry is taken as a string-array resource and becomes
     * one inner list, and zero references are skipped; otherwise the whole array is read as one
     * string array. For example, an array holding two references to string arrays gives two inner
     * lists.
     */
    public static List<List<byte[]>> loadCertificates(Resources resources, @ArrayRes int certificatesId) {
        if (certificatesId == 0) {
            return Collections.emptyList();
        } else {
            final TypedArray typedArray = resources.obtainTypedArray(certificatesId);
            try {
                if (typedArray.length() == 0) {
                    return Collections.emptyList();
                }
                final List<List<byte[]>> result = new ArrayList<>();
                if (getValueType(typedArray, 0) == TypedValue.TYPE_REFERENCE) {
                    for (int i = 0; i < typedArray.length(); i++) {
                        final int certificateId = typedArray.getResourceId(i, 0);
                        if (certificateId == 0) {
                            continue;
                        }
                        result.add(decodeCertificates(resources.getStringArray(certificateId)));
                    }
                } else {
                    // A single array of certificate strings
                    result.add(decodeCertificates(resources.getStringArray(certificatesId)));
                }
                return result;
            } finally {
                // Runs on every path, including the early empty return and any exception from the
                // decoding.
                typedArray.recycle();
            }
        }
    }

    /**
     * Decodes each string with default Base64 flags, in order; an empty array gives an empty list,
     * and a malformed string makes Base64.decode throw IllegalArgumentException.
     */
    private static List<byte[]> decodeCertificates(final String[] certificateArray) {
        final List<byte[]> certificates = new ArrayList<>();
        for (int i = 0; i < certificateArray.length; i++) {
            final byte[] signature = Base64.decode(certificateArray[i], Base64.DEFAULT);
            certificates.add(signature);
        }
        return certificates;
    }



    /**
     * For each attribute, the app-namespace value is used when present and the android-namespace
     * value otherwise. Defaults are weight 400, style 0, ttcIndex 0 and resource id 0.
     */
    private static FontEntry readFont(XmlPullParser parser,Resources resources)
        throws XmlPullParserException, IOException{
        final TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser), Resources2.Styleable.FontFamilyFont);
        int weightAttr = array.hasValue(Resources2.Styleable.FontFamilyFont_fontWeight)
                ? Resources2.Styleable.FontFamilyFont_fontWeight : Resources2.Styleable.FontFamilyFont_android_fontWeight;

        int weight = array.getInt(weightAttr, 400);
        int styleAttr = array.hasValue(Resources2.Styleable.FontFamilyFont_fontStyle)
                ? Resources2.Styleable.FontFamilyFont_fontStyle : Resources2.Styleable.FontFamilyFont_android_fontStyle;

        // Only a style value of exactly 1 counts as italic; any other value, including the default
        // 0, means upright.
        boolean italic = 1 == array.getInt(styleAttr, 0);
        int ttcIndexAttr = array.hasValue(Resources2.Styleable.FontFamilyFont_ttcIndex)
                ? Resources2.Styleable.FontFamilyFont_ttcIndex
                : Resources2.Styleable.FontFamilyFont_android_ttcIndex;
        String variationSettings = array.getString(array.hasValue(Resources2.Styleable.FontFamilyFont_fontVariationSettings)
                ? Resources2.Styleable.FontFamilyFont_fontVariationSettings
                : Resources2.Styleable.FontFamilyFont_android_fontVariationSettings);
        final int ttcIndex = array.getInt(ttcIndexAttr, 0);
        int resourceAttr = array.hasValue(Resources2.Styleable.FontFamilyFont_font)
                ? Resources2.Styleable.FontFamilyFont_font : Resources2.Styleable.FontFamilyFont_android_font;
        // The same resolved attribute supplies both the resource id and its string form, which is
        // kept as the file name.
        int resourceId = array.getResourceId(resourceAttr, 0);
        String filename = array.getString(resourceAttr);
        array.recycle();
        // The font element's own children are consumed, leaving the parser on its end tag so the
        // caller's loop goes on with the next sibling.
        while (parser.next() != XmlPullParser.END_TAG) {
            skipElement(parser);
        }
        return new FontEntry(filename, weight, italic, variationSettings, ttcIndex, resourceId);

    }

    /**
     * Precondition: the parser is on the start tag of the element to skip. Depth counts open tags,
     * so for <a><b/></a> the depth goes 2 at b's start, 1 at b's end and 0 at a's end, where the
     * method returns.
     */
    private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }


}
