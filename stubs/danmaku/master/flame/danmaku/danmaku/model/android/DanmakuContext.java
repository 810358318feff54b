package master.flame.danmaku.danmaku.model.android;

import app.player.DanmakuDuration;
import app.player.DanmakuItem;
import app.player.SpecialDanmakuItem;

/**
 * Stand-in for the danmaku engine's context (master.flame.danmaku): the display mode and the
 * factory ({@code displayer}) that makes a danmaku of each type with its display time and fills a
 * positioned danmaku's motion and fade. It draws nothing.
 */
public class DanmakuContext {

    public int mode;

    public final Factory displayer = new Factory();

    public static final class Factory {

        /** How long a scrolling or fixed danmaku shows. */
        public final DanmakuDuration e = new DanmakuDuration(3800L);

        /**
         * A danmaku of the type (1 scroll, 4 bottom, 5 top, 6 reverse, 7 positioned), or null for
         * a type the engine does not show. A positioned one gets its duration from its own data.
         */
        public DanmakuItem a(int type, DanmakuContext context) {
            switch (type) {
                case 1:
                case 4:
                case 5:
                case 6:
                    DanmakuItem item = new DanmakuItem(type);
                    item.duration = e;
                    return item;
                case 7:
                    return new SpecialDanmakuItem();
                default:
                    return null;
            }
        }

        /** A positioned danmaku's motion, in the 682x438 reference scaled to the screen. */
        public void a(DanmakuItem item, float beginX, float beginY, float endX, float endY,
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
        public void a(DanmakuItem item, int beginAlpha, int endAlpha, long duration) {
            if (item instanceof SpecialDanmakuItem) {
                SpecialDanmakuItem special = (SpecialDanmakuItem) item;
                special.beginAlpha = beginAlpha;
                special.endAlpha = endAlpha;
                special.alphaDuration = duration;
            }
        }
    }
}
