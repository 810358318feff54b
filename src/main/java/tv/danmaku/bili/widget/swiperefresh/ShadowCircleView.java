/*
 * Circular colored background view with a shadow, used by the swipe-refresh code. From Lollipop
 * on, the shadow comes from view elevation on a plain oval. On older releases ShadowOvalShape
 * paints a radial-gradient ring behind the fill, the view pads its content by shadowRadius, and
 * onMeasure grows each side so the ring has room. It also reports its own animation start and end
 * to an optional listener.
 */
package tv.danmaku.bili.widget.swiperefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.animation.Animation;

@Deprecated
class ShadowCircleView extends AppCompatImageView {

    /**
     * Shadow size in pixels, 3.5dp: at density 2 it is 7.
     */
    int shadowRadius;
    @Nullable
    private Animation.AnimationListener animationListener;

    ShadowCircleView(Context context, int color) {
        super(context);
        final float density = getContext().getResources().getDisplayMetrics().density;
        // Offsets are in pixels: at density 2 the shadow drops 3 pixels and is not shifted
        // sideways.
        final int shadowXOffset = (int) (0F * density);
        final int shadowYOffset = (int) (1.75F * density);
        shadowRadius = (int) (3.5F * density);
        float elevation = 4F;

        final ShapeDrawable circle;
        if (isElevationSupported()) {
            circle = new ShapeDrawable(new OvalShape());
            // Elevation of 4dp, scaled by density like the other sizes.
            ViewCompat.setElevation(this, elevation * density);
        } else {
            final OvalShape oval = new ShadowOvalShape(shadowRadius);
            circle = new ShapeDrawable(oval);
            ViewCompat.setLayerType(this, 1, circle.getPaint());
            // The shadow layer is drawn beneath the oval using the pre-Lollipop offsets and
            // radius.
            circle.getPaint().setShadowLayer(shadowRadius, shadowXOffset, shadowYOffset,
                    0x1e000000);
            final int padding = shadowRadius;
            // set padding so the inner image sits correctly within the shadow.
            setPadding(padding, padding, padding, padding);
        }
        circle.getPaint().setColor(color);
        setBackgroundDrawable(circle);
    }

    private boolean isElevationSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isElevationSupported()) {
            // Adds the ring on both sides: at density 2 a measured 40x40 becomes 54x54.
            setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2, getMeasuredHeight()
                    + shadowRadius * 2);
        }
    }

    public void setAnimationListener(@Nullable Animation.AnimationListener listener) {
        animationListener = listener;
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            // Passes the view's current animation so the listener can tell which one started.
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recolors the circle fill instead of replacing the background; without a ShapeDrawable
        // background the call changes nothing.
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable) getBackground()).getPaint().setColor(color);
        }
    }

    private class ShadowOvalShape extends OvalShape {
        private Paint shadowPaint = new Paint();
        private RadialGradient shadowGradient;

        ShadowOvalShape(int shadowRadius) {
            ShadowCircleView.this.shadowRadius = shadowRadius;
            // The gradient is rebuilt in onResize once the shape is given its real size.
            updateGradient((int) rect().width());
        }

        @Override
        protected void onResize(float width, float height) {
            super.onResize(width, height);
            updateGradient((int) width);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            // Draws from the view's size, not the shape bounds: the shadow circle fills the view
            // and the fill is inset by shadowRadius, leaving a ring that wide.
            final int viewWidth = ShadowCircleView.this.getWidth();
            final int viewHeight = ShadowCircleView.this.getHeight();
            canvas.drawCircle(viewWidth / 2, viewHeight / 2,
                    (viewWidth / 2), shadowPaint);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2,
                    (viewWidth / 2) - ShadowCircleView.this.shadowRadius, paint);
        }

        private void updateGradient(int diameter) {
            final int radius = diameter / 2;
            // Centered at half the diameter with a radius of shadowRadius, fading from its first
            // color to transparent and clamped beyond.
            shadowGradient = new RadialGradient(radius, radius, ShadowCircleView.this.shadowRadius,
                    new int[]{0x3D000000, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
            shadowPaint.setShader(shadowGradient);
        }
    }
}
