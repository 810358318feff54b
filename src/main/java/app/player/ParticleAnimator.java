/*
 * Runs a half-second burst effect for a widget. The bitmap is cut into a grid of coloured circles.
 * On every frame the widget is invalidated, and drawParticles paints onto the canvas it is given,
 * jittering each circle and shrinking it as the animated value goes from 0 to 1. The widget is
 * held weakly. If it is gone or not shown, the animation cancels, and when it ends the widget is
 * notified.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.Random;

public class ParticleAnimator extends ValueAnimator {
    private WeakReference<BaseWidget> viewRef;
    private Particle[][] particles;

    public ParticleAnimator(Bitmap bitmap, PointF position, BaseWidget view) {
        this.viewRef = new WeakReference(view);
        this.setFloatValues(new float[]{0.0F, 1.0F});
        this.setDuration(500L);
        this.particles = this.createParticles(bitmap, position);
        this.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                BaseWidget view = (BaseWidget) ParticleAnimator.this.viewRef.get();
                if (view != null && view.isShown()) {
                    view.invalidate();
                } else {
                    // ValueAnimator runs end listeners after a cancel, so onParticleAnimationEnd
                    // still fires if the widget is still referenced.
                    ParticleAnimator.this.cancel();
                }

            }
        });
        this.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                BaseWidget view = (BaseWidget) ParticleAnimator.this.viewRef.get();
                if (view != null) {
                    view.onParticleAnimationEnd();
                }

            }
        });
    }

    public void drawParticles(Canvas canvas) {
        for(int i = 0; i < this.particles.length; ++i) {
            for(int j = 0; j < this.particles[i].length; ++j) {
                // The animated value is a Float between 0 and 1 from setFloatValues. Each call
                // moves every particle, so positions drift with the number of draws, not with
                // elapsed time.
                this.particles[i][j].draw(Float.parseFloat(this.getAnimatedValue().toString()), canvas);
            }
        }

    }

    // Splits the bitmap into a grid of particles centred on the given position; the bitmap is recycled.
    private Particle[][] createParticles(Bitmap bitmap, PointF position) {
        int[] size = new int[2];
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // density is the cell size. For a 120x60 bitmap it is 10, which gives a grid of 6 rows and
        // 12 columns.
        float density = (float) Math.min(width, height) / 6.0F;
        // These offsets centre the bitmap on position, so particles land in the same coordinate
        // space as position.
        float offsetX = position.x - bitmap.getWidth() / 2.0F;
        float offsetY = position.y - bitmap.getHeight() / 2.0F;
        size[0] = (int) ((float) height / density);
        size[1] = (int) ((float) width / density);
        Particle[][] particles = (Particle[][]) Array.newInstance(Particle.class, size);

        for(int i = 0; i < particles.length; ++i) {
            for(int j = 0; j < particles[i].length; ++j) {
                Particle particle = new Particle();
                // Takes each cell's colour from the pixel at its top-left corner.
                particle.color = bitmap.getPixel((int) ((float) j * density), (int) ((float) i * density));
                particle.x = offsetX + (float) j * density;
                particle.y = offsetY + (float) i * density;
                particle.radius = density;
                // range limits the jitter. With 120 as the range, each axis moves by less than 119
                // * 0.1 * 0.5, about 6 pixels per draw.
                particle.range = Math.max(width, height);
                particles[i][j] = particle;
            }
        }

        // Only the sampled colours are kept, so callers must not use the bitmap after constructing
        // the animator.
        bitmap.recycle();
        return particles;
    }

    private class Particle {
        float x;
        float y;
        float radius;
        int color;
        int range;
        Paint paint = new Paint();
        Random random;

        public Particle() {
            this.paint.setAntiAlias(true);
            this.paint.setStyle(Paint.Style.FILL);
            this.random = new Random();
        }

        public void draw(float alpha, Canvas canvas) {
            this.paint.setColor(this.color);
            this.x += (float) this.random.nextInt(this.range) * 0.1F * (this.random.nextFloat() - 0.5F);
            this.y += (float) this.random.nextInt(this.range) * 0.1F * (this.random.nextFloat() - 0.5F);
            // The alpha argument is the animation fraction. The radius shrinks linearly with it:
            // at 0.5 a radius of 10 draws as 5, and at 1 it reaches 0.
            canvas.drawCircle(this.x, this.y, this.radius - this.radius * alpha, this.paint);
        }
    }
}
