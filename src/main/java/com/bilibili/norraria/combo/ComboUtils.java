/*
 * Shared singleton helper for combo banners. It maps digits and crit symbols to image spans, picks
 * guard border drawables, shortens text by GBK byte length and supplies background bitmaps.
 * setComboResources and setGuardResources load resource descriptors. getComboBgBitmap and
 * getGuardBitmap then look up the descriptor and either reuse a cached decoded bitmap or decode
 * the image file the image loader already has on disk, falling back to bundled drawables when a
 * step yields nothing. A recycled cached bitmap is treated as missing and decoded again, and
 * clearCaches drops descriptors and decoded bitmaps together.
 */
package com.bilibili.norraria.combo;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import app.player.LogTagProvider;
import app.player.LongSparseArray2;
import app.player.ResourceIds5.DrawableIds;
import app.player.TextFormatter;

import com.bilibili.base.BiliContext;
import com.bilibili.norraria.live.beans.NorraRiaGiftConfigV4;
import com.bilibili.norraria.live.beans.NorraRiaGiftConfigV4.NorraRiaComboResource;
import com.bilibili.norraria.live.beans.NorraRiaGiftConfigV4.GuardResource;
import com.bilibili.lib.image.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;

import static app.player.LiveLogKtKt.logDebugOrInfo;
import static app.player.LiveLogKtKt.logError;

/**
 * combo辅助类
 */
public class ComboUtils implements LogTagProvider {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static ComboUtils instance = new ComboUtils();

    public static ComboUtils getInstance() {
        return instance;
    }

    /**
     * Bundled default backgrounds keyed by combo type 0 to 3.
     */
    private final LongSparseArray2<Bitmap> comboBitmapCache = new LongSparseArray2<>();
    /**
     * Server combo descriptors keyed by comboResourcesId; a custom background is only tried for
     * ids with an entry here.
     */
    private final LongSparseArray2<NorraRiaGiftConfigV4.NorraRiaComboResource> comboResourceCache = new LongSparseArray2<>();
    /**
     * Guard descriptors keyed by guard level.
     */
    private final LongSparseArray2<NorraRiaGiftConfigV4.GuardResource> guardResourceCache = new LongSparseArray2<>();
    /**
     * Decoded custom backgrounds from the short image URL, keyed by resource id;
     * studioComboBgCache holds the ones from the long URL, used for studio rooms.
     */
    private final LongSparseArray2<Bitmap> comboBgCache = new LongSparseArray2<>();
    private final LongSparseArray2<Bitmap> studioComboBgCache = new LongSparseArray2<>();
    /**
     * Decoded custom guard images keyed by level.
     */
    private final LongSparseArray2<Bitmap> guardBgCache = new LongSparseArray2<>();

    private ComboUtils() {
    }

    /**
     * Returns a baseline-aligned image span for a single digit from 0 to 9. Any other number, for
     * example 12, yields null, and so does a missing application context.
     */
    @Nullable
    static ImageSpan createNumberSpan(int number) {
        Application context = BiliContext.application();
        if (context == null) {
            return null;
        } else {
            int res = getCountIconRes(number);
            return res == 0 ? null : new ImageSpan(context, res, DynamicDrawableSpan.ALIGN_BASELINE);
        }
    }

    /**
     * Maps a digit to its drawable; 0 marks any value outside 0 to 9.
     */
    private static int getCountIconRes(int number) {
        int res;
        switch (number) {
            case 0:
                res = DrawableIds.ic_live_combo_count_0;
                break;
            case 1:
                res = DrawableIds.ic_live_combo_count_1;
                break;
            case 2:
                res = DrawableIds.ic_live_combo_count_2;
                break;
            case 3:
                res = DrawableIds.ic_live_combo_count_3;
                break;
            case 4:
                res = DrawableIds.ic_live_combo_count_4;
                break;
            case 5:
                res = DrawableIds.ic_live_combo_count_5;
                break;
            case 6:
                res = DrawableIds.ic_live_combo_count_6;
                break;
            case 7:
                res = DrawableIds.ic_live_combo_count_7;
                break;
            case 8:
                res = DrawableIds.ic_live_combo_count_8;
                break;
            case 9:
                res = DrawableIds.ic_live_combo_count_9;
                break;
            default:
                res = 0;
        }
        return res;
    }

    /**
     * Crit symbols ('x', the digits, '%' and '+') become spans whose drawable is enlarged 1.5
     * times and shifted down by 1 px; for example, a 20x30 icon gets the bounds (0, 1, 30, 45). An
     * unknown key yields null.
     */
    @Nullable
    static ImageSpan createCritSpan(String key) {
        Application context = BiliContext.application();
        if (context == null) {
            return null;
        } else {
            int res = getCritIconRes(key);
            Drawable drawable = res == 0 ? null : ContextCompat.getDrawable(context, res);
            if (drawable != null) {
                drawable.setBounds(0, 1, (int) (drawable.getIntrinsicWidth() * 1.5f), (int) (drawable.getIntrinsicHeight() * 1.5f));
                return new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
            } else {
                return null;
            }
        }
    }

    /**
     * Returns 0 for an unknown key after logging it, and createCritSpan turns that 0 into a null
     * span.
     */
    private static int getCritIconRes(String key) {
        int res = 0;
        switch (key) {
            case "x":
                res = DrawableIds.live_crit;
                break;
            case "0":
                res = DrawableIds.live_crit_count_0;
                break;
            case "1":
                res = DrawableIds.live_crit_count_1;
                break;
            case "2":
                res = DrawableIds.live_crit_count_2;
                break;
            case "3":
                res = DrawableIds.live_crit_count_3;
                break;
            case "4":
                res = DrawableIds.live_crit_count_4;
                break;
            case "5":
                res = DrawableIds.live_crit_count_5;
                break;
            case "6":
                res = DrawableIds.live_crit_count_6;
                break;
            case "7":
                res = DrawableIds.live_crit_count_7;
                break;
            case "8":
                res = DrawableIds.live_crit_count_8;
                break;
            case "9":
                res = DrawableIds.live_crit_count_9;
                break;
            case "%":
                res = DrawableIds.live_crit_percent;
                break;
            case "+":
                res = DrawableIds.live_crit_plus;
                break;
            default:
                BLog.i("key is: " + key);
        }
        return res;
    }

    /**
     * Guard levels 1 to 3 map to border drawables; any other level returns -1.
     */
    @DrawableRes
    public static int getGuardBorderRes(int guardLevel) {
        int guards;
        switch (guardLevel) {
            case 1:
                guards = DrawableIds.ic_live_guard_governor_border_v2;
                break;
            case 2:
                guards = DrawableIds.ic_live_guard_commander_border_v2;
                break;
            case 3:
                guards = DrawableIds.ic_live_guard_captain_border_v2;
                break;
            default:
                guards = -1;
                break;
        }
        return guards;
    }

    /**
     * Decodes a bundled background as ARGB_8888. frameId 0 to 3 selects purple, blue, gold or red,
     * and any other value falls back to purple.
     */
    private Bitmap decodeComboBg(int frameId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        int id;
        switch (frameId) {
            case 0:
                id = DrawableIds.bili_live_bg_combo_purple;
                break;
            case 1:
                id = DrawableIds.bili_live_bg_combo_blue;
                break;
            case 2:
                id = DrawableIds.bili_live_bg_combo_gold;
                break;
            case 3:
                id = DrawableIds.bili_live_bg_combo_red;
                break;
            default:
                id = DrawableIds.bili_live_bg_combo_purple;
        }
        return BitmapFactory.decodeResource(BiliContext.application().getResources(), id, options);
    }

    /**
     * Clamps an out-of-range type to 0, so 7 or -1 both use type 0. It then returns the cached
     * bitmap, or decodes and stores a new one when the cached one is missing or recycled.
     */
    @NonNull
    public Bitmap getDefaultComboBg(int type) {
        if (type > 3 || type < 0) {
            type = 0;
        }
        Bitmap bitmap = comboBitmapCache.get(type);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = decodeComboBg(type);
            comboBitmapCache.remove(type);
            comboBitmapCache.put(type, bitmap);
        }
        return bitmap;
    }

    /**
     * 将结尾不满一个中文的数据去掉
     */
    public static String ellipsize(String input, int maxBytes) {
        // Length is measured in GBK bytes. Empty input gives empty text, and input that fits
        // within maxBytes is returned unchanged.
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        try {
            int countChineseNum = 0;
            byte[] b = input.getBytes("GBK");
            if (b.length <= maxBytes) {
                return input;
            }
            // Counts the negative bytes among the first maxBytes, which in GBK belong to multibyte
            // characters, and the count's parity picks the cut. With five Chinese characters (10
            // bytes) and maxBytes 7, the count is 7, which is odd, so 6 bytes, three characters,
            // are kept plus an ellipsis. With 8 ASCII letters and maxBytes 6, the count is 0,
            // which is even, so 4 bytes, four letters, are kept plus an ellipsis.
            for (int i = 0; i < maxBytes; i++) {
                if (b[i] < 0) {
                    countChineseNum++;
                }
            }
            if (countChineseNum % 2 == 0) {
                return new String(b, 0, maxBytes - 2, "GBK") + "...";
            } else {
                return new String(b, 0, maxBytes - 1, "GBK") + "...";
            }
        } catch (UnsupportedEncodingException e) {
            BLog.e(e.getMessage());
            return "";
        }
    }

    /**
     * Replaces all combo descriptors; a null or empty list leaves the cache empty, so every later
     * lookup uses the defaults.
     */
    public void setComboResources(@Nullable List<NorraRiaComboResource> comboResources) {
        comboResourceCache.clear();
        if (comboResources != null && !comboResources.isEmpty()) {
            for (NorraRiaComboResource comboResource : comboResources) {
                comboResourceCache.put(comboResource.comboResourcesId, comboResource);
            }
        }
    }

    /**
     * Replaces all guard descriptors in the same way, keyed by level.
     */
    public void setGuardResources(@Nullable List<GuardResource> guardResources) {
        guardResourceCache.clear();
        if (guardResources != null && !guardResources.isEmpty()) {
            for (GuardResource guardResource : guardResources) {
                guardResourceCache.put(guardResource.level, guardResource);
            }
        }
    }

    /**
     * Returns the default for comboType unless a descriptor exists for resourceId and its image
     * loads; a failed or recycled load also falls back to the default.
     */
    @NonNull
    public Bitmap getComboBgBitmap(long resourceId, int comboType, boolean isStudioRoom) {
        logDebugOrInfo(this, null, () -> "getComboBg resourceId = " + resourceId + ", type = " + comboType + ",isStudioRoom = " + isStudioRoom);
        Bitmap bitmap;
        if (comboResourceCache.size() == 0 || comboResourceCache.get(resourceId) == null) {
            bitmap = getDefaultComboBg(comboType);
        } else {
            bitmap = loadComboBitmap(resourceId, isStudioRoom);
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = getDefaultComboBg(comboType);
            }
        }
        return bitmap;
    }

    /**
     * With no descriptor for the level, the bundled border is decoded on each call without
     * caching. With a descriptor, the cached decoded image is reused; otherwise the descriptor's
     * img is decoded from disk and cached, and the bundled border is used when that decode fails.
     */
    @NonNull
    public Bitmap getGuardBitmap(int level) {
        Bitmap bitmap;
        if (guardResourceCache.size() == 0 || guardResourceCache.get(level) == null) {
            bitmap = BitmapFactory.decodeResource(BiliContext.application().getResources(), getGuardBorderRes(level));
        } else {
            bitmap = guardBgCache.get(level);
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = decodeBitmapFromDisk(guardResourceCache.get(level).img);

                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapFactory.decodeResource(BiliContext.application().getResources(), getGuardBorderRes(level));
                } else {
                    guardBgCache.put(level, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Checks the cache first, then the disk. A usable result is stored in the cache that matches
     * the room kind, and a null is returned as it is.
     */
    @Nullable
    private Bitmap loadComboBitmap(long id, boolean isStudioRoom) {
        LongSparseArray2<Bitmap> cacheArray = isStudioRoom ? studioComboBgCache : comboBgCache;
        Bitmap bitmap = getCachedComboBitmap(id, isStudioRoom);
        if (bitmap == null) {
            bitmap = loadComboBitmapFromUrl(id, isStudioRoom);
        }
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        } else {
            cacheArray.put(id, bitmap);
            return bitmap;
        }
    }

    @Nullable
    private Bitmap loadComboBitmapFromUrl(long id, boolean isStudioRoom) {
        // Studio rooms use imgLongUrl and other rooms imgShortUrl; a missing descriptor or an
        // empty URL gives null.
        String url = getComboImageUrl(id, isStudioRoom);
        return !TextUtils.isEmpty(url) ? decodeBitmapFromDisk(url) : null;
    }

    @Nullable
    private Bitmap getCachedComboBitmap(long id, boolean isStudioRoom) {
        // Evicts a recycled entry, so it is never returned and gets decoded again.
        LongSparseArray2<Bitmap> cacheArray = isStudioRoom ? studioComboBgCache : comboBgCache;
        Bitmap bitmap = cacheArray.get(id);
        if (bitmap == null || bitmap.isRecycled()) {
            cacheArray.remove(id);
            return null;
        } else {
            return bitmap;
        }
    }

    @Nullable
    private String getComboImageUrl(long id, boolean isStudioRoom) {
        NorraRiaComboResource comboResource = comboResourceCache.get(id);
        if (comboResource == null) {
            return null;
        } else {
            return isStudioRoom ? comboResource.imgLongUrl : comboResource.imgShortUrl;
        }
    }

    @Nullable
    private Bitmap decodeBitmapFromDisk(final String url) {
        // Reads only a file the image loader already holds for the formatted URL. Nothing is
        // fetched here, so a missing file yields null and the callers fall back to bundled images.
        File imageFile = ImageLoader.getInstance().getFileForUrl(TextFormatter.format(url));
        if (imageFile != null && imageFile.exists()) {
            Bitmap bitmap;
            // A RuntimeException or OutOfMemoryError during decoding is logged and turned into
            // null instead of propagating.
            try {
                bitmap = BitmapFactory.decodeFile(imageFile.getPath());
            } catch (RuntimeException e) {
                logError(this, e, () -> "getBitmapFromDisk error url = " + url);
                return null;
            } catch (OutOfMemoryError e) {
                logError(this, e, () -> "getBitmapFromDisk error url = " + url);
                return null;
            }
            // A bitmap with zero width or height is rejected like a failed decode.
            if (bitmap == null || bitmap.getHeight() == 0 || bitmap.getWidth() == 0) {
                logError(this, null, () -> "getBitmapFromDisk bitmap is null url = " + url);
                return null;
            } else {
                logDebugOrInfo(this, null, () -> "getBitmapFromDisk bitmap url = " + url);
                return bitmap;
            }
        } else {
            logError(this, null, () -> "getBitmapFromDisk disk no exists url = " + url);
            return null;
        }
    }

    /**
     * Drops all six caches, descriptors included, so custom backgrounds stay unavailable until the
     * setters are called again.
     */
    public void clearCaches() {
        comboBitmapCache.clear();
        comboResourceCache.clear();
        comboBgCache.clear();
        studioComboBgCache.clear();
        guardResourceCache.clear();
        guardBgCache.clear();
    }

    @NotNull
    @Override
    public String getLogTag() {
        // Tag that the log helpers in this class receive through this provider.
        return "LiveComboUtils";
    }
}
