/*
 * Turns bracketed names such as [name] in text into image spans and holds the shared state those
 * spans rely on. A single instance built from the application context keeps a placeholder square,
 * a default size and a main-thread Handler. formatEmojiSpans scans the text, resolves each
 * bracketed name through a supplied EmojiDetail list or the emote store, and builds a sized WebP
 * URL. It then either sets a span that starts with the placeholder or decodes a file that is
 * already cached. The class is also a Drawable.Callback: two maps link drawables to the views that
 * show them and drive invalidation, animation scheduling and cleanup per view or per context.
 */
package app.player;

import com.facebook.imagepipeline.image.CloseableImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.app.comm.emoticon.model.Emote;
import com.bilibili.app.comm.emoticon.model.Emoticon;
import com.bilibili.app.comm.emoticon.model.EmoticonPackage;
import com.bilibili.bplus.emoji.EmojiDetail;
import com.bilibili.bplus.emoji.EmojiItem;
import com.bilibili.lib.image.ImageLoader;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.animated.base.AnimatedImageResult;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EmoticonSpanHelper implements Drawable.Callback {

    /**
     * Emoji item that can hand out its first frame as a drawable sized for a target view; owner
     * supplies the helper's context for loading.
     */
    protected class AnimatedEmojiItem extends EmojiItem {

        EmoticonSpanHelper owner;

        public Drawable loadSizedFirstFrame(View v) {

            Drawable drawable;
            // A non-empty firstFrame string is loaded through getFirstFrameDrawable; otherwise the
            // resource id firstFrameId is used.
            if (!TextUtils.isEmpty(firstFrame)) {
                drawable = getFirstFrameDrawable(owner.context);
            } else {
                drawable = v.getResources().getDrawable(firstFrameId);
            }

            if (drawable != null) {
                // mutate gives this drawable its own state, so changes made to it do not spread to
                // other users of the same resource.
                drawable = drawable.mutate();
                int w = 0, h = 0;
                if (v instanceof TextView) {
                    // The side is 1.3 times the text size, so 40 px text gives 52; a view that is
                    // not a TextView leaves the bounds at 0 by 0.
                    h = w = (int) (((TextView) v).getTextSize() * 1.3f);
                }
                drawable.setBounds(0, 0, w, h);
            }
            return drawable;

        }

    }

    /**
     * Process-wide singleton, created lazily by getInstance.
     */
    private static EmoticonSpanHelper instance;

    private Context context;
    private Drawable placeholder;

    /**
     * These two maps mirror each other: when a drawable lists a view, that view should list the
     * drawable. unbindView and clearForContext update both sides together.
     */
    private Map<Drawable, Set<View>> drawableViews = new HashMap<>();
    private Map<View, Set<Drawable>> viewDrawables = new HashMap<>();
    private Handler handler;
    /**
     * Fallback emoticon side in pixels, 20.5 dp converted once in the constructor.
     */
    private int defaultSize;

    private EmoticonSpanHelper(Context context) {
        this.context = context;
        // At density 3.0, 20.5 dp gives 61.5 + 0.5 = 62 px.
        this.defaultSize = dpToPx(context, 20.5f);
        this.placeholder = createPlaceholder(context, defaultSize);
        // Bound to the main looper so that runnables given to scheduleDrawable run on the UI
        // thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static EmoticonSpanHelper getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the long-lived instance does not hold on to
            // whichever component called first; later calls ignore their context argument.
            instance = new EmoticonSpanHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Deprecated
    public CharSequence formatEmojiText(CharSequence c, View targetView) {
        return c;
    }

    private String mapEmoticonName(String name) {
        // Returns the mapped name when the manager's mapping has this name as a key, otherwise the
        // name unchanged; null or empty names skip the lookup.
        if (!TextUtils.isEmpty(name)) {
            Map<String, String> emoticonMapping = EmoticonManager.getInstance().getMapping();
            if (emoticonMapping.containsKey(name)) {
                return emoticonMapping.get(name);
            }
        }

        return name;
    }

    @Deprecated
    public CharSequence formatEmoticons(int type, View targetView, CharSequence text) {
        return formatEmoticonText(type, targetView, text, true);
    }

    /**
     * Compares name exactly with each detail's emojiName, so callers pass the name with its
     * brackets, as formatEmojiSpans does; the first match wins. The emote store under the
     * "dynamic" key is asked only when nothing matched and useSourceEmojiOnly is set. That path
     * returns a new detail with name and URL but no meta, or null when the emote is missing or
     * hasNoAccess() is true.
     */
    public EmojiDetail findEmojiDetail(CharSequence name, List<EmojiDetail> emojiDetails, boolean useSourceEmojiOnly) {
        if (!TextUtils.isEmpty(name) && emojiDetails != null) {
            for (EmojiDetail emjoiDetail : emojiDetails) {
                if (name.equals(emjoiDetail.emojiName)) {
                    return emjoiDetail;
                }
            }
        }

        if (useSourceEmojiOnly) {
            Emote emote = EmoticonManager2.Companion.getInstance(context).getEmote(name.toString(), "dynamic");
            if (emote != null && !emote.hasNoAccess()) {
                EmojiDetail detail = new EmojiDetail();
                detail.emojiName = emote.name;
                detail.url = emote.url;
                return detail;
            }
        }

        return null;
    }

    public CharSequence formatEmojiTextWithList(View view, CharSequence text, List<EmojiDetail> metaList) {
        return formatEmojiSpans(view, text, true, metaList, false);
    }

    /**
     * Returns text itself when it is null or empty; otherwise it returns a builder with the same
     * characters plus spans. Each '[' is paired with the next ']' after it, so "[a[b]" yields the
     * name "[a[b]", and an unmatched '[' ends the scan with the spans set so far. useSpan picks
     * between two kinds of span: one sized to the view that starts with the placeholder, or one
     * built only when the image loader already has the file cached.
     */
    public CharSequence formatEmojiSpans(View view, CharSequence text, boolean useSpan, List<EmojiDetail> emojiDetails, boolean useSourceEmojiOnly) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(text)) {
            builder.append(text);
            String dataString = text.toString();
            int enderIndex = 0;
            int size = getEmoticonSize(view);
            int lindex;
            while ((lindex = dataString.indexOf('[', enderIndex)) >= 0) {
                // Moving the search start on by one means the loop always makes progress even when
                // no span is set; a span that is set moves the start past the closing bracket
                // instead.
                enderIndex++;
                int rindex = dataString.indexOf(']', lindex);
                if (rindex >= 0) {
                    // The name keeps both of its brackets.
                    CharSequence name = dataString.subSequence(lindex, rindex + 1);
                    EmojiDetail emojiDetail = findEmojiDetail(name, emojiDetails, useSourceEmojiOnly);
                    EmoticonImageSpan drawableSpan = null;
                    if (null != emojiDetail) {
                        // A missing meta counts as size 0, which getEmojiUrl turns into the 30 dp
                        // variant; only size 2 asks for 50 dp.
                        String url = getEmojiUrl(context, emojiDetail.meta == null ? 0 : emojiDetail.meta.size, emojiDetail.url);
                        if (useSpan) {
                            // The span size follows the view's text size, and the key stored in
                            // the span is the bracketed name.
                            drawableSpan = createEmojiSpan(size, name.toString(), url);
                            if (drawableSpan != null) {
                                if (rindex + 1 <= builder.length()) {
                                    builder.setSpan(drawableSpan, lindex, rindex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    enderIndex = rindex + 1;
                                    continue;
                                }
                            }
                        } else {
                            // Without a cached file nothing is set, and the bracketed text stays
                            // as plain characters.
                            File cached = ImageLoader.getInstance().getCachedFile(url);
                            if (cached != null && cached.exists()) {
                                Drawable drawable = decodeFileDrawable(context, cached);
                                if (drawable != null) {
                                    enderIndex = rindex + 1;
                                    // Spans built from cached files use defaultSize rather than
                                    // the view's text size, and the decoded drawable replaces the
                                    // placeholder at once.
                                    drawableSpan = createEmojiSpan(defaultSize, name.toString(), url);
                                    drawableSpan.setDrawable(drawable);
                                }
                            }
                        }
                    }
                    // The span path has already set its span and continued, so this block serves
                    // the cached-file path.
                    if (drawableSpan != null) {
                        if (rindex + 1 <= builder.length()) {
                            builder.setSpan(drawableSpan, lindex, rindex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                } else {
                    break;
                }
            }
            return builder;
        } else {
            return text;
        }
    }

    /**
     * Older parser. Names are looked up first as emoji items, using the text between the brackets,
     * and then as emoticons, using the bracketed text passed through mapEmoticonName. Unlike
     * formatEmojiSpans, it returns an empty builder for empty text and returns at the first
     * unmatched '['.
     */
    @Deprecated
    public CharSequence formatEmoticonText(int type, View targetView, CharSequence text, boolean useEmoticonSpan) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(text)) {
            builder.append(text);
            String dataString = text.toString();
            int enderIndex = 0;
            int lindex;
            while ((lindex = dataString.indexOf('[', enderIndex)) >= 0) {
                enderIndex++;
                int rindex = dataString.indexOf(']', lindex);
                if (rindex >= 0) {
                    CharSequence name = text.subSequence(lindex + 1, rindex);
                    AnimatedEmojiItem emojiItem = findEmojiItem(type, name);
                    if (emojiItem != null) {
                        enderIndex = rindex + 1;
                        Drawable drawable = emojiItem.loadSizedFirstFrame(targetView);
                        WeakDrawableSpan emojiSpan = new WeakDrawableSpan(drawable, ImageSpan.ALIGN_BASELINE);
                        builder.setSpan(emojiSpan, lindex, rindex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        continue;
                    } else {
                        Emoticon emoticon = findEmoticon(mapEmoticonName(text.subSequence(lindex, rindex + 1).toString()));
                        EmoticonImageSpan drawableSpan = null;
                        if (emoticon != null) {
                            // EditText targets, and callers passing useEmoticonSpan false, skip
                            // the plain placeholder span; a span is then set only when the image
                            // pipeline already has a decoded image or the file is cached.
                            if (useEmoticonSpan && !(targetView instanceof EditText)) {
                                enderIndex = rindex + 1;
                                drawableSpan = createEmoticonSpan(targetView, emoticon);
                            } else if (loadDrawable(getEmoticonUrl(context, emoticon), getEmoticonSize(targetView)) == null) {
                                File cached = ImageLoader.getInstance().getCachedFile(getEmoticonUrl(context, emoticon));
                                if (cached != null && cached.exists()) {
                                    Drawable drawable = decodeFileDrawable(context, cached);
                                    if (drawable != null) {
                                        enderIndex = rindex + 1;
                                        drawableSpan = createEmoticonSpan(targetView, emoticon);
                                        drawableSpan.setDrawable(drawable);
                                    }
                                }
                            } else {
                                enderIndex = rindex + 1;
                                drawableSpan = createEmoticonSpan(targetView, emoticon);
                                drawableSpan.attach(targetView);
                            }
                        }

                        if (drawableSpan != null) {
                            if (rindex + 1 <= builder.length()) {
                                builder.setSpan(drawableSpan, lindex, rindex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                } else {
                    return builder;
                }
            }
        }
        return builder;
    }

    /**
     * The span is sized from the view, has no key, and points at the emoticon's sized WebP URL.
     */
    private EmoticonImageSpan createEmoticonSpan(View view, Emoticon emoticon) {
        EmoticonImageSpan drawableSpan;
        drawableSpan = new EmoticonImageSpan(getEmoticonUrl(context, emoticon), placeholder);
        int size = getEmoticonSize(view);
        drawableSpan.setSize(size, size);
        return drawableSpan;
    }

    private EmoticonImageSpan createEmojiSpan(int size, String name, String url) {
        EmoticonImageSpan drawableSpan;
        drawableSpan = new EmoticonImageSpan(name, url, placeholder);
        drawableSpan.setSize(size, size);
        return drawableSpan;
    }

    /**
     * Example: 42 px text gives (int) 54.6 = 54; any view that is not a TextView gets defaultSize.
     */
    private int getEmoticonSize(View view) {
        int size;
        if (view instanceof TextView) {
            size = (int) (((TextView) view).getTextSize() * 1.3f);
        } else {
            size = defaultSize;
        }
        return size;
    }

    /**
     * Uses only emotes from the store, and only when their file is already cached; all other names
     * stay as plain text.
     */
    public CharSequence replaceEmojiInPlace(View targetView, CharSequence text) {
        return formatEmojiSpans(targetView, text, false, null, true);
    }

    /**
     * Looks names up in metaList first and then in the store; again only cached files produce
     * spans.
     */
    public CharSequence replaceEmojiWithDetails(View view, CharSequence text, List<EmojiDetail> metaList) {
        return formatEmojiSpans(view, text, false, metaList, true);

    }

    /**
     * Keeps only emotes that are accessible and whose packageId, compared as a string, matches a
     * cached "dynamic" package. A null map gives null, and no cached packages give an empty list.
     * The output order follows the map's key order.
     */
    public List<EmojiDetail> toEmojiDetails(Map<String, Emote> emotesMap) {
        List<EmojiDetail> emojiDetailList = null;
        if (emotesMap != null) {
            emojiDetailList = new ArrayList<>();
            List<EmoticonPackage> packages = EmoticonManager2.Companion.getInstance(context).getCachedPackages("dynamic");
            List<String> validPackageIds = new ArrayList<>();
            if (packages != null) {
                for (EmoticonPackage emoticonPackage : packages) {
                    validPackageIds.add(emoticonPackage.id);
                }
            }
            Set<String> keySet = emotesMap.keySet();
            for (String aKeySet : keySet) {
                Emote item = emotesMap.get(aKeySet);
                if (validPackageIds.contains(String.valueOf(item.packageId))) {
                    if (!item.hasNoAccess()) {
                        EmojiDetail emojiDetail = new EmojiDetail();
                        emojiDetail.emojiName = item.name;
                        emojiDetail.url = item.url;
                        emojiDetail.meta = item.meta;
                        emojiDetailList.add(emojiDetail);
                    }
                }
            }
        }
        return emojiDetailList;
    }

    private static Drawable createPlaceholder(Context context, int size) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setSize(size, size);
        // A solid square in the emoji background colour; every new span starts with it as its
        // drawable.
        drawable.setColor(ContextCompat.getColor(context, R.color.bplus_emoji_bg));
        return drawable;
    }

    public CharSequence toDisplayText(String name) {
        AnimatedEmojiItem item = findEmojiItem(1, name);
        // Wraps the name in brackets, using the item's own name when findEmojiItem returns one.
        return item == null ? "[" + name + "]" : "[" + item.name + "]";
    }

    /**
     * getResult is read straight after fetchDecodedImage without waiting, so a drawable comes back
     * only when the decoded image is already available, for example from the memory cache.
     * Whatever is returned gets bounds of size by size.
     */
    private Drawable loadDrawable(final String url, final int size) {
        DataSource dataSource = ImageRequestBuilder2.getImagePipeline().fetchDecodedImage(
                ImageRequest.fromUri(url),
                null);
        CloseableReference<CloseableImage> ref = (CloseableReference) dataSource.getResult();

        Drawable drawable = null;
        try {
            if (ref != null) {
                drawable = decodeImageRef(ref);
                if (drawable != null) {
                    drawable.setBounds(0, 0, size, size);
                }
            }
        } finally {
            CloseableReference.closeSafely(ref);
            // An unfinished fetch runs on, so the image reaches the cache for a later call.
            if (dataSource.isFinished()) {
                dataSource.close();
            }
        }

        return drawable;
    }

    /**
     * A static image becomes a BitmapDrawable, wrapped in an OrientedDrawable when its rotation
     * angle is neither 0 nor -1. An animated image uses the preview frame when that index is 0 or
     * more, and the preview bitmap otherwise. Any other image class, or an animated image with no
     * usable bitmap, ends at the exception.
     */
    private Drawable decodeImageRef(CloseableReference<CloseableImage> ref) {
        Drawable drawable;
        final CloseableImage image = ref.get();
        if (image instanceof CloseableStaticBitmap) {
            CloseableStaticBitmap staticImage = (CloseableStaticBitmap) image;
            drawable = toBitmapDrawable(((CloseableStaticBitmap) image).getUnderlyingBitmap());

            if (staticImage.getRotationAngle() != 0 && staticImage.getRotationAngle() != -1) {
                drawable = new com.facebook.drawee.drawable.OrientedDrawable(drawable, staticImage.getRotationAngle());
            }
            return drawable;
        } else if (image instanceof CloseableAnimatedImage) {
            AnimatedImageResult animatedImage = ((CloseableAnimatedImage) image).getImageResult();

            CloseableReference<Bitmap> bitmapRef = null;
            int frame = animatedImage.getFrameForPreview();
            if (frame >= 0) {
                bitmapRef = animatedImage.getDecodedFrame(frame);
            } else {
                bitmapRef = animatedImage.getPreviewBitmap();
            }

            try {
                if (bitmapRef != null && bitmapRef.get() != null) {
                    drawable = toBitmapDrawable(bitmapRef.get());
                    return drawable;
                }
            } finally {
                // The frame reference is closed both when a drawable is returned and when the code
                // falls through to the exception.
                CloseableReference.closeSafely(bitmapRef);
            }
        }
        throw new UnsupportedOperationException("Unrecognized image class: " + image);
    }

    /**
     * On API 21 and above the drawable takes on the context theme when it can apply one; a null
     * context gives a drawable with no resources.
     */
    protected BitmapDrawable toBitmapDrawable(Bitmap bitmap) {
        BitmapDrawable bitmapDrawable;
        if (context != null) {
            bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (bitmapDrawable.canApplyTheme()) {
                    bitmapDrawable.applyTheme(context.getTheme());
                }
            }
        } else {
            bitmapDrawable = new BitmapDrawable(null, bitmap);
        }
        return bitmapDrawable;
    }

    /**
     * Linear scan of the emoticon list stored under the yellow-key string resource; names must
     * match exactly after mapEmoticonName.
     */
    private Emoticon findEmoticon(CharSequence name) {
        List<Emoticon> emoticons = EmoticonManager.getInstance().getEmoticons(context.getString(R.string.emoji_yellow_key));
        if (emoticons != null) {
            for (Emoticon emoticon : emoticons) {
                if (emoticon.name.equals(name.toString())) {
                    return emoticon;
                }
            }
        }
        return null;
    }

    private AnimatedEmojiItem findEmojiItem(int type, CharSequence name) {
        return null;
    }

    /**
     * Removes the view from each drawable's view set and drops the view's own entry. Drawables
     * left with no views stay in drawableViews until clearForContext or their next
     * invalidateDrawable removes them.
     */
    public void unbindView(View view) {
        Set<Drawable> drawables = viewDrawables.get(view);
        if (drawables != null) {
            for (Drawable d : drawables) {
                drawableViews.get(d).remove(view);
            }
            viewDrawables.remove(view);
        }
    }

    public void clearForContext(Context context) {
        // Views are collected first and unbound afterwards, because unbindView removes keys from
        // viewDrawables, which would throw a ConcurrentModificationException during iteration of
        // its key set.
        Set<View> unbindViews = new HashSet<>();
        for (View v : viewDrawables.keySet()) {
            // Contexts are compared by identity, so only views created from that exact context are
            // dropped.
            if (v.getContext() == context) {
                unbindViews.add(v);
            }
        }
        for (View v : unbindViews) {
            unbindView(v);
        }

        // Next, every drawable with no views left, including ones emptied earlier, is stopped if
        // it animates and then removed; again the drawables are collected first so the map is not
        // changed while it is iterated.
        Set<Drawable> removedDrawable = new HashSet<>();
        for (Map.Entry<Drawable, Set<View>> entry : drawableViews.entrySet()) {
            if (entry.getValue().size() == 0) {
                removedDrawable.add(entry.getKey());
            }
        }

        for (Drawable d : removedDrawable) {
            if (d instanceof AnimationDrawable) {
                ((AnimationDrawable) d).stop();
            }
            drawableViews.remove(d);
        }
    }


    /**
     * Redraws every view that shows the drawable. A drawable whose view set is empty is stopped
     * and dropped instead, which ends its animation at its next redraw request. Drawables not in
     * the map are ignored.
     */
    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        Set<View> views = drawableViews.get(who);
        if (views != null) {
            if (views.size() == 0) {
                if (who instanceof AnimationDrawable) {
                    ((AnimationDrawable) who).stop();
                }
                drawableViews.remove(who);
            } else {
                for (View v : views) {
                    v.invalidate();
                }
            }
        }
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        // when is an uptimeMillis time, so it is turned into a delay: now + 100 posts with 100 ms,
        // and a time already past gives a negative delay, which Handler treats as zero.
        handler.postDelayed(what, when - SystemClock.uptimeMillis());
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        // Removal goes by the runnable only; who is not checked.
        handler.removeCallbacks(what);
    }

    private static int dpToPx(Context context, float dimen) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 20.5 dp at density 1.5 gives
        // 30.75 + 0.5, which truncates to 31.
        return (int) (context.getResources().getDisplayMetrics().density * dimen + 0.5f);
    }

    public static String getEmoticonUrl(Context context, Emoticon emoticon) {
        String url;
        if (context == null || emoticon == null) {
            url = "";
        } else {
            int width;
            int height;
            // Size "s" asks for 30 dp and anything else for 50 dp, so at density 3.0 that is a 90
            // or 150 px square requested in a WebP URL. A null context or emoticon gives an empty
            // string.
            if ("s".equals(emoticon.getSize())) {
                width = 30;
                height = 30;
            } else {
                width = 50;
                height = 50;
            }

            width = dpToPx(context, width);
            height = dpToPx(context, height);
            url = ImageUrlProcessor.getInstance().buildUrl(UrlBuilder.UrlParams.createWebp(emoticon.url, width, height, true));
        }
        return url;
    }

    public static String getEmojiUrl(Context context, int size, String url) {
        String processedUrl = "";
        if (context != null && url != null) {
            // Only size 2 selects 50 dp; every other value gets 30 dp. A null context or url
            // returns an empty string.
            int normalSize = (2 == size)? 50:30;
            normalSize = dpToPx(context, normalSize);
            processedUrl = ImageUrlProcessor.getInstance().buildUrl(
                    UrlBuilder.UrlParams.createWebp(url, normalSize, normalSize, true));
        }

        return processedUrl;
    }

    public static Drawable decodeFileDrawable(Context context, File file) {
        Drawable drawable = null;
        if (file.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The file is treated as made for 480 dpi and scaled to the screen density, so a
                // 150 px image decodes to 75 px on a 240 dpi screen. The constant is only defined
                // from API 16, so older platforms use the number.
                opts.inDensity = DisplayMetrics.DENSITY_XXHIGH;
            } else {
                opts.inDensity = 480;
            }
            opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            if (bitmap != null) {
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        // Returns null when the file is missing or cannot be decoded.
        return drawable;
    }

    /**
     * ImageSpan that reads its drawable through a weak cache and centres it on the text line the
     * same way EmoticonImageSpan does. Neither its size nor its draw override uses the alignment
     * passed to the constructor.
     */
    static class WeakDrawableSpan extends ImageSpan {

        private WeakReference<Drawable> cachedDrawable;

        public WeakDrawableSpan(Drawable d, int verticalAlignment) {
            super(d, verticalAlignment);
        }

        private Drawable getCachedDrawable() {

            WeakReference<Drawable> wr = cachedDrawable;
            Drawable d = null;

            if (wr != null)
                d = wr.get();

            // When the weak reference was never set or has been cleared, getDrawable is asked
            // again and the result cached anew.
            if (d == null) {
                d = getDrawable();
                cachedDrawable = new WeakReference<>(d);
            }

            return d;
        }

        @Override
        public int getSize(Paint paint, CharSequence text,
                           int start, int end,
                           Paint.FontMetricsInt fm) {
            Drawable d = getCachedDrawable();
            Rect rect = null;
            if (d != null) {
                rect = d.getBounds();
            }

            if (fm != null && rect != null) {
                Paint.FontMetricsInt pfm = paint.getFontMetricsInt();

                int realHeight = pfm.descent - pfm.ascent;
                int imageHeight = rect.bottom - rect.top;

                // center the image on the text line
                int centerY = pfm.ascent + realHeight / 2;
                fm.ascent = centerY - imageHeight / 2;
                fm.top = fm.ascent;
                fm.bottom = centerY + imageHeight / 2;
                fm.descent = fm.bottom;
            }

            return rect == null ? 0 : (rect.right + 4);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text,
                         int start, int end,
                         float x,
                         int top, int y, int bottom, Paint paint) {
            Drawable d = getCachedDrawable();

            if (d != null) {
                canvas.save();
                Paint.FontMetricsInt pfm = paint.getFontMetricsInt();

                int realHeight = pfm.descent - pfm.ascent;
                int imageHeight = d.getBounds().bottom - d.getBounds().top;
                int centerY = pfm.descent + y - realHeight / 2;

                int transY = centerY - imageHeight / 2 - 1;
                canvas.translate(x, transY);
                d.draw(canvas);
                canvas.restore();
            }
        }
    }

}
