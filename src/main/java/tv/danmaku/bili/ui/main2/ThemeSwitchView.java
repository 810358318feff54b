/*
 * Shows a captured image scaled to the view's width, then wipes it away from right to left over
 * two seconds while a brush sprite zig-zags up and down along the wiping edge. setView stores the
 * image, resets state and builds a shader copy of it. startAnimation drives progress from 0 to 1
 * and redraws each frame. onDraw picks one of three states: static image, animated wipe, or blank
 * after the end. The measured height leaves room for the brush body below the image.
 */
package tv.danmaku.bili.ui.main2;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import tv.danmaku.bili.AppResources;

/**
 * 切换主题—毛笔绘制动画
 */
public class ThemeSwitchView extends View {
    /**
     * 毛笔整体（除去毛）
     */
    private Bitmap bodyBitmap;
    /**
     * 毛笔的毛
     */
    private Bitmap[] handBitmaps = new Bitmap[4];
    /**
     * 毛笔的毛宽的平均值
     */
    private float handWidth;
    /**
     * Shared by the static draw, the shader fill and the sprite draws; its shader is set only for
     * the wipe path and cleared right after.
     */
    private Paint paint;
    /**
     * Reused as the destination rect for the static draw so onDraw does not allocate.
     */
    private final Rect sourceRect = new Rect();
    private Bitmap sourceBitmap;
    private Shader waveShader;
    /**
     * Holds the image pre-scaled to width by (view height minus body height); a null here forces
     * createShader to rebuild it.
     */
    private Bitmap shaderBitmap;
    private ValueAnimator animator;
    private Path wavePath;
    /**
     * 动画进度
     */
    private float progress = 0;
    /**
     * 动画是否正在进行
     */
    private boolean animating;

    public ThemeSwitchView(Context context) {
        this(context, null);
    }

    public ThemeSwitchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeSwitchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(10);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        wavePath = new Path();

        bodyBitmap = BitmapFactory.decodeResource(getResources(), AppResources.Drawable.switch_theme_anim_body);
        handBitmaps[0] = BitmapFactory.decodeResource(getResources(), AppResources.Drawable.switch_theme_anim_hand1);
        handBitmaps[1] = BitmapFactory.decodeResource(getResources(), AppResources.Drawable.switch_theme_anim_hand2);
        handBitmaps[2] = BitmapFactory.decodeResource(getResources(), AppResources.Drawable.switch_theme_anim_hand3);
        handBitmaps[3] = BitmapFactory.decodeResource(getResources(), AppResources.Drawable.switch_theme_anim_hand4);
        float totalWidth = 0;
        for (Bitmap bitmap : handBitmaps) {
            totalWidth += bitmap.getWidth();
        }
        // The averaged width is a fixed horizontal offset, so the sprite does not jump when the
        // hand frame changes.
        handWidth = totalWidth / handBitmaps.length;
    }

    public void setView(Bitmap bitmap) {
        sourceBitmap = bitmap;
        animating = false;
        progress = 0;
        // Clearing the old copy makes createShader rebuild even when the view size has not
        // changed.
        shaderBitmap = null;
        // Returns early if the view has no size yet; onSizeChanged then builds the shader after
        // layout.
        createShader(getWidth(), getHeight());
        // The measured height depends on the image's aspect ratio, so a new image needs a fresh
        // layout pass.
        requestLayout();
        invalidate();
    }

    public void startAnimation(final AnimationEndListener listener) {
        // With no image the call returns silently and the listener is never called.
        if (sourceBitmap == null) {
            return;
        }
        animating = true;
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(2_000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            Object value = animation.getAnimatedValue();
            if (value != null) {
                progress = (float) value;
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also calls onAnimationEnd after a cancel, so the listener fires in
                // that case too.
                if (listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (sourceBitmap != null) {
            // Height is the image scaled to the measured width plus the brush body. For example, a
            // 1080x1920 image at width 540 gives 960 plus the body height, using integer division.
            setMeasuredDimension(getMeasuredWidth(), sourceBitmap.getHeight() * getMeasuredWidth() / sourceBitmap.getWidth()
                    + bodyBitmap.getHeight());
        } else {
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        createShader(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Once a run ends, progress stays at 1 and the view draws nothing, so the source image
        // stays wiped out until a new image is set.
        if (progress == 1) {
            canvas.drawColor(Color.TRANSPARENT);
        } else if (!animating) {
            sourceRect.set(0, 0, getWidth(), getMainBackgroundHeight());
            canvas.drawBitmap(sourceBitmap, null, sourceRect, paint);
        } else {
            paint.setShader(waveShader);
            // The wipe edge moves from the right edge at progress 0 to the left edge at progress
            // 1.
            float x = (1 - progress) * getWidth();
            float height = getMainBackgroundHeight();
            // The run is split into six equal segments; the brush crosses the image height once
            // per segment.
            int cycle = (int) (progress * 6);
            //奇偶动画反置
            boolean isOdd = cycle % 2 == 0;
            // Worked example: progress 0.1 gives cycle 0 and local 0.6, flipped to 0.4. Progress
            // 0.25 gives cycle 1 and local 0.5, unflipped. So the brush rises in even segments,
            // falls in odd ones, and meets itself at each boundary.
            float localProgress = (progress - cycle * (1f / 6)) / (1f / 6);
            if (isOdd) {
                localProgress = 1 - localProgress;
            }
            float y = height * localProgress;
            float y3 = height / 3;
            float y2 = height / 2;
            // The control points sit between h/3 and h/2 left of the edge, trading places as
            // localProgress goes from 0 to 1.
            float x1 = x - ((y2 - y3) * localProgress + y3);
            float x2 = x - (y2 - (y2 - y3) * localProgress);
            float y1 = y - height / 8;
            float y2c = height / 8 + y;
            wavePath.reset();
            // This first subpath is only a line; the filled shape is the closed outline that
            // starts with the next moveTo.
            wavePath.moveTo(0,0);
            wavePath.lineTo(x, 0);
            wavePath.moveTo(0,0);
            wavePath.lineTo(0, height);
            wavePath.lineTo(x, height);
            // The curve's control heights sit h/8 above and below the brush, so the edge bends
            // around the brush position.
            wavePath.cubicTo(x1, y2c, x2, y1, x, 0);
            wavePath.close();
            canvas.drawPath(wavePath , paint);
            paint.setShader(null);

            // Each quarter of localProgress selects the next hand frame. Local 0.6 gives index 2;
            // local 1 would give 4 and is clamped to 3.
            Bitmap bitmap = handBitmaps[Math.min((int) (localProgress / 0.25f), handBitmaps.length - 1)];
            if (bitmap != null && animating) {
                canvas.drawBitmap(bitmap, x - handWidth, y - bitmap.getHeight() / 2, paint);
                canvas.drawBitmap(bodyBitmap, x - handWidth - bodyBitmap.getWidth(), y - bodyBitmap.getHeight() / 2, paint);
            }
        }
    }

    /**
     * 创建BitmapShader
     *
     * @param width      控件的宽
     * @param viewHeight 控件的高
     */
    private void createShader(int width, int viewHeight) {
        if (sourceBitmap == null || width <= 0 || viewHeight <= 0) {
            return;
        }
        //除去毛笔后的高度
        int height = viewHeight - bodyBitmap.getHeight();
        // The shader is rebuilt only when the size changes or a new image is set.
        if (shaderBitmap == null || shaderBitmap.getWidth() != width || shaderBitmap.getHeight() != height) {
            shaderBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shaderBitmap);
            canvas.drawBitmap(sourceBitmap, null, new Rect(0, 0, width, height), paint);
            waveShader = new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }


    private int getMainBackgroundHeight() {
        // Uses the same scaling as onMeasure but leaves out the brush body.
        return sourceBitmap == null ? 0 : sourceBitmap.getHeight() * getMeasuredWidth() / sourceBitmap.getWidth();
    }

    public interface AnimationEndListener {
        void onFinish();
    }
}
