/*
 * Builds an ImageView that stands in for a view: it holds a bitmap drawn from the view and is laid
 * out at the view's mapped position, offset by scrollView's scroll. createViewSnapshot builds the
 * position matrix. drawViewToBitmap renders through that same matrix, and the result is then
 * measured and laid out directly at the mapped bounds. mergeAnimators combines two optional
 * animators into one.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

class ViewSnapshot {
  private static final boolean isKitKat = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
  private static final boolean isJellyBeanMr2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
  private static final boolean isPie = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);

  static View createViewSnapshot(ViewGroup parent, View view, View scrollView) {
    Matrix matrix = new Matrix();
    // Starts from the negative scroll offset; the two ViewAlphaUtils calls then apply the view's
    // and the parent's transforms.
    matrix.setTranslate(-scrollView.getScrollX(), -scrollView.getScrollY());
    ViewAlphaUtils.transformMatrixToGlobal(view, matrix);
    ViewAlphaUtils.transformMatrixToLocal(parent, matrix);

    RectF rect = new RectF(0, 0, view.getWidth(), view.getHeight());
    // Running the view's own 0..width by 0..height box through the matrix gives the snapshot's
    // bounds, which are rounded for layout.
    matrix.mapRect(rect);
    int left = Math.round(rect.left);
    int top = Math.round(rect.top);
    int right = Math.round(rect.right);
    int bottom = Math.round(rect.bottom);

    ImageView shot = new ImageView(view.getContext());
    shot.setScaleType(ImageView.ScaleType.CENTER_CROP);

    Bitmap bitmap = drawViewToBitmap(view, matrix, rect, parent);
    // A null bitmap leaves the ImageView empty, but it is still sized and placed.
    if (bitmap != null) {
      shot.setImageBitmap(bitmap);
    }

    int widthSpec = View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY);
    shot.measure(widthSpec, heightSpec);
    shot.layout(left, top, right, bottom);
    return shot;
  }

  private static Bitmap drawViewToBitmap(View view, Matrix matrix, RectF bounds, ViewGroup parent) {
    ViewGroup parentParent = null;
    int indexOfParent = 0;
    boolean parentNotInvisible;
    boolean parentIsNotInvisible;
    if (isKitKat) {
      // A detached view is moved into the parent's overlay for the draw and put back afterwards.
      // Below KitKat both flags are false, so the view is drawn where it is.
      parentNotInvisible = !view.isAttachedToWindow();
      parentIsNotInvisible = parent == null ? false : parent.isAttachedToWindow();
    } else {
      parentNotInvisible = false;
      parentIsNotInvisible = parentNotInvisible;
    }

    if (isJellyBeanMr2 && parentNotInvisible) {
      if (!parentIsNotInvisible) {
        // A detached view whose parent is detached or null produces no bitmap.
        return null;
      }
      parentParent = (ViewGroup) view.getParent();
      indexOfParent = parentParent.indexOfChild(view);
      parent.getOverlay().add(view);
    }
    // 避免图片过大
    final int pixel = 1024 * 1024;
    int w = Math.round(bounds.width());
    int h = Math.round(bounds.height());
    Bitmap bitmap = null;
    if (w > 0 && h > 0) {
      // When the area exceeds 1024x1024 pixels, both sides shrink by the pixel cap divided by the
      // area. For example, 2048x1024 gives a scale of 0.5 and a 1024x512 bitmap, while any smaller
      // area keeps a scale of 1.
      float scale = Math.min(1f, ((float) pixel) / (w * h));
      w = Math.round(w * scale);
      h = Math.round(h * scale);
      // Moving the bounds' corner to the origin before scaling makes the view's mapped box fill
      // the bitmap from 0,0.
      matrix.postTranslate(-bounds.left, -bounds.top);
      matrix.postScale(scale, scale);
      //选择绘制方法
      if (isPie) {
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(w, h);
        canvas.concat(matrix);
        view.draw(canvas);
        picture.endRecording();
        bitmap = Bitmap.createBitmap(picture);
      } else {
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.concat(matrix);
        view.draw(canvas);
      }
    }
    if (isJellyBeanMr2 && parentNotInvisible) {
      parent.getOverlay().remove(view);
      // Puts the view back at its old index, so the order of its siblings is unchanged.
      parentParent.addView(view, indexOfParent);
    }
    return bitmap;
  }

  static Animator mergeAnimators(Animator animator1, Animator animator2) {
    // Returns whichever animator is non-null, or an AnimatorSet that plays both together; two
    // nulls give null.
    if (animator1 == null) {
      return animator2;
    } else if (animator2 == null) {
      return animator1;
    } else {
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(animator1, animator2);
      return animatorSet;
    }
  }
}
