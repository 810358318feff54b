/*
 * Draws the image clipped to a circle, a rounded rectangle or an oval, with an optional border.
 * init reads the styled attributes (oval by default, corner radius 10 dp) and creates the paints.
 * onMeasure squares the view and sets the radius for circles, and onSizeChanged sets the
 * border-inset bounds for the other two shapes. onDraw rebuilds a center-cropping BitmapShader
 * from the drawable on every frame, fills the shape with it and strokes the border over it.
 * super.onDraw is never called, so the drawable appears only through the shader.
 */
package tv.danmaku.videoplayer.core.danmaku.biliad

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView

import app.player.ResourceIds11

class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0) : ImageView(
        context, attrs, defStyleAttr) {

  companion object {
    /**
     * Compared against the ad_type attribute read in init to pick the shape.
     */
    private const val TYPE_CIRCLE = 0
    private const val TYPE_ROUND_RECT = 1
    private const val TYPE_OVAL = 2
  }

  private var fillPaint: Paint? = null
  private var strokePaint: Paint? = null
  private var radius: Float = 0f
  private var shaderMatrix: Matrix? = null
  private var shader: BitmapShader? = null
  /**
   * size and radius are set only in onMeasure, and only for circles.
   */
  private var size: Int = 0
  /**
   * Set only in onSizeChanged, for round rects and ovals. Both of those draw paths dereference it,
   * so a draw before any size change would throw.
   */
  private var bounds: RectF? = null

  // 裁剪自定义路径
  private var clipPath: Path? = null
  private var type: Int = 0

  private var borderColor: Int = 0
  private var borderWidth: Float = 0f
  private var cornerRadius: Float = 0f
  /**
   * Per-corner radii; when all four are 0, updatePath uses cornerRadius for every corner instead.
   */
  private var leftTopCornerRadius: Float = 0f
  private var leftBottomCornerRadius: Float = 0f
  private var rightTopCornerRadius: Float = 0f
  private var rightBottomCornerRadius: Float = 0f

  init {
    val array = context.obtainStyledAttributes(attrs,
            ResourceIds11.Styleable.RoundImageView, defStyleAttr, 0)
    type = array.getInt(ResourceIds11.Styleable.RoundImageView_ad_type,
            TYPE_OVAL)
    borderColor = array.getColor(ResourceIds11.Styleable.RoundImageView_ad_border_color, 0)
    borderWidth = array.getDimension(ResourceIds11.Styleable.RoundImageView_ad_border_width, 0f)
    // Falls back to 10 dp, for example 30 px at density 3.
    cornerRadius = array.getDimension(ResourceIds11.Styleable.RoundImageView_ad_corner_radius,
            dpToPx(10).toFloat())
    leftTopCornerRadius = array.getDimension(
            ResourceIds11.Styleable.RoundImageView_ad_leftTop_corner_radius, 0f)
    leftBottomCornerRadius = array.getDimension(
            ResourceIds11.Styleable.RoundImageView_ad_leftBottom_corner_radius, 0f)
    rightTopCornerRadius = array.getDimension(
            ResourceIds11.Styleable.RoundImageView_ad_rightTop_corner_radius, 0f)
    rightBottomCornerRadius = array.getDimension(
            ResourceIds11.Styleable.RoundImageView_ad_rightBottom_corner_radius, 0f)
    array.recycle()
    initPaints()
  }

  private fun initPaints() {
    clipPath = Path()
    shaderMatrix = Matrix()
    fillPaint = Paint()
    fillPaint!!.isAntiAlias = true
    strokePaint = Paint()
    strokePaint!!.isAntiAlias = true
    strokePaint!!.style = Paint.Style.STROKE
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    if (type == TYPE_CIRCLE) {
      // Uses the spec sizes, not the measured ones: specs of 100 by 80 give size 80, and a 4 px
      // border then gives radius 38, so the stroke stays inside.
      size = Math.min(View.MeasureSpec.getSize(widthMeasureSpec),
              View.MeasureSpec.getSize(heightMeasureSpec))
      radius = (size / 2 - borderWidth / 2)
      setMeasuredDimension(size, size)
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    if (type == TYPE_ROUND_RECT || type == TYPE_OVAL)
      // Inset by half the border so the centered stroke stays inside the view: w 100, h 50 and
      // border 4 give (2, 2, 98, 48).
      bounds = RectF(borderWidth / 2, borderWidth / 2, w - borderWidth / 2,
              h - borderWidth / 2)
  }

  override fun onDraw(canvas: Canvas) {
    // With the default borderColor 0, the stroke is fully transparent.
    strokePaint!!.color = borderColor
    strokePaint!!.strokeWidth = borderWidth
    if (drawable != null) {
      updateShader()
      if (type == TYPE_ROUND_RECT) {
        updatePath()
        canvas.drawPath(clipPath!!, fillPaint!!)
        canvas.drawPath(clipPath!!, strokePaint!!)
      } else if (type == TYPE_CIRCLE) {
        // The center is radius plus half the border: 38 + 2 = 40 for size 80.
        canvas.drawCircle(radius + borderWidth / 2, radius + borderWidth / 2, radius, fillPaint!!)
        canvas.drawCircle(radius + borderWidth / 2, radius + borderWidth / 2, radius, strokePaint!!)
      } else {
        canvas.drawOval(bounds!!, fillPaint!!)
        canvas.drawOval(bounds!!, strokePaint!!)
      }
    }
  }

  // 更新Path，根据特定的数组生成圆角矩形路径
  private fun updatePath() {
    clipPath!!.reset()
    // Radii go in (x, y) pairs, clockwise from the top-left corner: top-left, top-right,
    // bottom-right, bottom-left.
    if (leftTopCornerRadius == 0f && leftBottomCornerRadius == 0f && rightTopCornerRadius == 0f && rightBottomCornerRadius == 0f) {
      clipPath!!.addRoundRect(bounds, floatArrayOf(cornerRadius, cornerRadius, cornerRadius,
              cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius),
              Path.Direction.CW)
    } else {
      clipPath!!.addRoundRect(bounds,
              floatArrayOf(leftTopCornerRadius, leftTopCornerRadius, rightTopCornerRadius,
                      rightTopCornerRadius, rightBottomCornerRadius, rightBottomCornerRadius,
                      leftBottomCornerRadius, leftBottomCornerRadius),
              Path.Direction.CW)
    }
  }

  private fun updateShader() {
    val drawable = drawable ?: return

    // Returning here leaves fillPaint's shader as it was.
    val bitmap = toBitmap(drawable) ?: return
    var scale = 1.0f
    shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    if (type == TYPE_CIRCLE) {
      val bSize = Math.min(bitmap.width, bitmap.height)
      // Scales the shorter side to size and centers the bitmap: a 200 by 100 bitmap at size 80
      // gives scale 0.8, dx 40 and dy 0.
      scale = size * 1.0f / bSize

      val dx = (scale * bitmap.width - size) / 2
      val dy = (scale * bitmap.height - size) / 2
      shaderMatrix!!.setTranslate(-dx, -dy)
    } else if (type == TYPE_ROUND_RECT || type == TYPE_OVAL) {
      if (bitmap.width != width || bitmap.height != height) {
        // Center-crop: the larger ratio covers both sides. A 200 by 200 bitmap in a 100 by 50 view
        // gives scale 0.5, dx 0 and dy 25.
        scale = Math.max(width * 1.0f / bitmap.width, height * 1.0f / bitmap.height)
        // 保持宽高缩放比例一致，按照居中显示Shader
        val dx = (bitmap.width * scale - width) / 2
        val dy = (bitmap.height * scale - height) / 2
        shaderMatrix!!.setTranslate(-dx, -dy)
      }
    }

    // preScale composes on the right, so points are scaled first and then translated.
    shaderMatrix!!.preScale(scale, scale)

    // 设置变换矩阵
    shader!!.setLocalMatrix(shaderMatrix)

    shader!!.setLocalMatrix(shaderMatrix)

    fillPaint!!.shader = shader
  }

  private fun toBitmap(drawable: Drawable): Bitmap? {
    val bitmap: Bitmap?

    if (drawable is BitmapDrawable) {
      // The drawable's own bitmap is used without copying; if it is null, updateShader skips the
      // shader.
      bitmap = drawable.bitmap
    } else {
      val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else this.width
      val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else this.height
      // Rendered at intrinsic size, or at the view size when the drawable has none.
      // Bitmap.createBitmap rejects a zero or negative width or height.
      if (width <= 0 || height <= 0) return null
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
      val canvas = Canvas(bitmap)
      drawable.setBounds(0, 0, width, height)
      drawable.draw(canvas)
    }

    return bitmap
  }

  private fun dpToPx(dp: Int): Int {
    // Truncates instead of rounding: 10 dp at density 2.75 gives 27, where the holder's dpToPx
    // gives 28.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
            resources.displayMetrics).toInt()
  }
}
