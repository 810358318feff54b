/*
 * Draws a wrapped drawable as a badge in the bottom-right corner of this drawable's bounds,
 * resizing the badge on every draw. By default the badge is 30% of the bounds and sits flush with
 * the corner. With alignOuter it is smaller and pushed further in, leaving a gap to the edges. For
 * bounds 0,0,100,100 the default gives a 30x30 badge translated to (70,70). alignOuter gives width
 * (int)20.69=20 and offset (int)35.29=35, so the badge spans 65..85 with 15 pixels free.
 */
package app.player;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class CornerBadgeDrawable extends Drawable {

    private float cornerScale = 0.3f;
    private float innerScale = 0.20689656f;
    private float outerScale = 0.3529412f;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean alignOuter;
    private Drawable badge;
    /**
     * The badge may be null, in which case draw paints nothing.
     */
    public CornerBadgeDrawable(Drawable drawable, boolean alignOuter){
        badge=drawable;
        this.alignOuter=alignOuter;
    }
    @Override
    public void draw(Canvas canvas) {
        if(badge!=null){
            // Saving here and restoring at the end keeps the translation below from shifting
            // anything drawn after this drawable on the same canvas.
            canvas.save();
            if(!alignOuter){
                int width= (int) (getBounds().width()*cornerScale);
                int height= (int) (getBounds().height()*cornerScale);
                // The badge is always placed at the origin and moved by translating the canvas,
                // and any bounds a caller set on it are overwritten each frame.
                badge.setBounds(0,0,width,height);
                canvas.translate(getBounds().right-width,getBounds().bottom-height);
            }else{
                int width= (int) (getBounds().width()*innerScale);
                int height= (int) (getBounds().height()*innerScale);
                int owidth= (int) (getBounds().width()*outerScale);
                int oheight= (int) (getBounds().height()*outerScale);
                badge.setBounds(0,0,width,height);
                // Offsetting by the outer size while sizing by the inner size is what leaves the
                // gap between the badge and the corner.
                canvas.translate(getBounds().right-owidth,getBounds().bottom-oheight);
            }
            badge.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        if(badge!=null){
            // Alpha is forwarded so fading this drawable also fades the badge.
            badge.setAlpha(alpha);
        }
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        if(badge!=null){
            badge.setColorFilter(colorFilter);
        }
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the badge is, since most of the bounds outside the
        // corner are left unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
