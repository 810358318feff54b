package app.player;

/**
 * A positioned (type 7) danmaku: where it moves from and to, when, its alpha fade and its path.
 */
public class SpecialDanmakuItem extends DanmakuItem {

    public float beginX;
    public float beginY;
    public float endX;
    public float endY;
    public long translationDuration;
    public long translationStartDelay;
    public int beginAlpha;
    public int endAlpha;
    public long alphaDuration;
    public float[][] linePath;
    public boolean easeOut;

    public SpecialDanmakuItem() {
        super(7);
    }
}
