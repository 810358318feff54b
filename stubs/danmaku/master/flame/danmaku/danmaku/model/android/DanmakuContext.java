package master.flame.danmaku.danmaku.model.android;

import android.graphics.Typeface;

import app.DanmakuOptions;
import app.player.DanmakuDuration;
import app.player.DanmakuItem;
import app.player.SpecialDanmakuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the danmaku engine's context (master.flame.danmaku): the display mode, the display
 * settings that the app gives (kept, as nothing draws them here), the flags that its danmaku share
 * ({@code flags}) and the factory ({@code factory}) that makes a danmaku of each type with its
 * display time and fills a positioned danmaku's motion and fade. It draws nothing.
 */
public class DanmakuContext {

    public int mode;

    public final Factory factory = new Factory();

    /** The flag values that every danmaku of this context shares. */
    public final Object flags = new Object();

    public int style;
    public float[] styleValues;
    public float scrollSpeedFactor = 1f;
    public boolean duplicateMerging;
    public float transparency = 1f;
    public int maxOnScreen;
    public Map<Integer, Boolean> overlapping;
    public Map<Integer, Integer> maxLines;
    /** The text size scale. */
    public float textScale = 1f;
    public Typeface typeface;
    public String[] blockedWords;
    public Integer[] maskIds;
    /** The other display switches and options, kept under their setter's name. */
    public final Map<String, Object> switches = new HashMap<>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /** The text style (2: stroke) and its values. */
    public DanmakuContext setStyle(int style, float... values) {
        this.style = style;
        this.styleValues = values;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float scrollSpeedFactor) {
        this.scrollSpeedFactor = scrollSpeedFactor;
        return this;
    }

    public DanmakuContext i(boolean duplicateMerging) {
        this.duplicateMerging = duplicateMerging;
        return this;
    }

    public DanmakuContext setTransparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public DanmakuContext a(int maxOnScreen) {
        this.maxOnScreen = maxOnScreen;
        return this;
    }

    public DanmakuContext setTextScale(float textScale) {
        this.textScale = textScale;
        return this;
    }

    public DanmakuContext setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public DanmakuContext setBlockedWords(String[] blockedWords) {
        this.blockedWords = blockedWords;
        return this;
    }

    public DanmakuContext a(Integer[] maskIds) {
        this.maskIds = maskIds;
        return this;
    }

    public DanmakuContext a(boolean value) {
        switches.put("a(boolean)", value);
        return this;
    }

    public DanmakuContext b(boolean value) {
        switches.put("b(boolean)", value);
        return this;
    }

    public DanmakuContext c(boolean value) {
        switches.put("c(boolean)", value);
        return this;
    }

    public DanmakuContext d(boolean value) {
        switches.put("d(boolean)", value);
        return this;
    }

    public DanmakuContext g(boolean value) {
        switches.put("g(boolean)", value);
        return this;
    }

    public DanmakuContext h(boolean value) {
        switches.put("h(boolean)", value);
        return this;
    }

    public DanmakuContext j(boolean value) {
        switches.put("j(boolean)", value);
        return this;
    }

    /** The cache stuffer that draws the danmakus' text, and its proxy. */
    public DanmakuContext setCacheStuffer(CacheStuffer stuffer, CacheStuffer.Proxy proxy) {
        switches.put("setCacheStuffer", stuffer);
        return this;
    }

    public DanmakuContext b(int value) {
        switches.put("b(int)", value);
        return this;
    }

    public DanmakuContext a(DanmakuOptions.Option<Integer> option) {
        switches.put("a(option)", option);
        return this;
    }

    public DanmakuContext b(DanmakuOptions.Option<Integer> option) {
        switches.put("b(option)", option);
        return this;
    }

    /** Per danmaku type: its overlapping switch. */
    public DanmakuContext setOverlapping(Map<Integer, Boolean> overlapping) {
        this.overlapping = overlapping;
        return this;
    }

    /** Per danmaku type: how many lines it may take. */
    public DanmakuContext setMaxLines(Map<Integer, Integer> maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    public static final class Factory {

        /** How long a scrolling or fixed danmaku shows. */
        public final DanmakuDuration duration = new DanmakuDuration(3800L);

        /**
         * A danmaku of the type (1 scroll, 4 bottom, 5 top, 6 reverse, 7 positioned), or null for
         * a type the engine does not show. A positioned one gets its duration from its own data.
         */
        public DanmakuItem createDanmaku(int type, DanmakuContext context) {
            switch (type) {
                case 1:
                case 4:
                case 5:
                case 6:
                    DanmakuItem item = new DanmakuItem(type);
                    item.duration = duration;
                    return item;
                case 7:
                    return new SpecialDanmakuItem();
                default:
                    return null;
            }
        }

        /** A positioned danmaku's motion, in the 682x438 reference scaled to the screen. */
        public void setMotion(DanmakuItem item, float beginX, float beginY, float endX, float endY,
                      long translationDuration, long translationStartDelay, float scaleX, float scaleY) {
            if (item instanceof SpecialDanmakuItem) {
                SpecialDanmakuItem special = (SpecialDanmakuItem) item;
                special.beginX = beginX * scaleX;
                special.beginY = beginY * scaleY;
                special.endX = endX * scaleX;
                special.endY = endY * scaleY;
                special.translationDuration = translationDuration;
                special.translationStartDelay = translationStartDelay;
            }
        }

        /** A positioned danmaku's fade from one alpha to another over the duration. */
        public void setFade(DanmakuItem item, int beginAlpha, int endAlpha, long duration) {
            if (item instanceof SpecialDanmakuItem) {
                SpecialDanmakuItem special = (SpecialDanmakuItem) item;
                special.beginAlpha = beginAlpha;
                special.endAlpha = endAlpha;
                special.alphaDuration = duration;
            }
        }
    }
}
