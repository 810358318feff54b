package tv.danmaku.biliplayer.features.toast2;

/**
 * 可缩放的吐司控件。
 * 可以设置缩放倍数
 */
public abstract class ScalableToastView {
    /**
     * The default equals the vertical thumb scale until applyScale sets another value.
     */
    protected float scale = 0.8f;

    /**
     * 刷新控件属性
     */
    public abstract void refresh();

    /**
     * 设置缩放倍数
     * @param scale >0的缩放倍数
     */
    public final void setScale(float scale) {
        // Zero or negative values are ignored and the previous scale stays.
        if (scale > 0) {
            this.scale = scale;
        }

    }

    /**
     * 设置缩放倍数，并且强制应用。
     * @param scale >0的缩放倍数
     */
    public final void applyScale(float scale) {
        setScale(scale);
        // refresh runs even when setScale rejected the value, so the old scale is applied again.
        refresh();
    }
}
