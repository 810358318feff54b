/*
 * Static helpers for the image editor in three areas: reading translation and scale out of an
 * android Matrix; producing and transforming bitmaps (view snapshot, crop to an OverlayView
 * rectangle, scale, JPEG save, cache-file URI); and sizing a TextEditorView to its text.
 * fitTextViewSize and getTextBoundsPoints measure the same way. Width is the widest line plus the
 * horizontal font padding, and height is the line height times countLines plus the vertical
 * padding. getTextBoundsPoints then passes the old-to-new size ratios to rotateAndScalePoints,
 * which moves the view's four corners to match the new size under the view's current rotation. No
 * method keeps state.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.imageeditor.view.OverlayView;
import com.bilibili.bplus.imageeditor.view.widget.TextEditorView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageUtils {

    /**
     * Log tag for cropBitmap's warnings.
     */
    private static final String TAG = ImageUtils.class.getSimpleName();

    public static float getTranslateX(@NonNull Matrix matrix) {
        return getMatrixValue(matrix, Matrix.MTRANS_X);
    }

    public static float getTranslateY(@NonNull Matrix matrix) {
        return getMatrixValue(matrix, Matrix.MTRANS_Y);
    }

    /**
     * Fits matrices built from rotation and uniform scale, where MSCALE_X is s·cos and MSKEW_Y is
     * s·sin, so the root of their squares is s. For a 90° turn at scale 2 those entries are 0 and
     * 2, which gives 2. Under non-uniform scale or skew the result is only the length of the first
     * column.
     */
    public static float getScale(@NonNull Matrix matrix) {
        //sqrt(a*a + b*b)
        float x = getMatrixValue(matrix, Matrix.MSCALE_X);
        float y = getMatrixValue(matrix, Matrix.MSKEW_Y);
        return (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    /**
     * Copies all nine entries on each call and returns the one at valueIndex, with the Matrix.M*
     * constants as indices.
     */
    public static float getMatrixValue(@NonNull Matrix matrix,
                                       @IntRange(from = 0, to = 9) int valueIndex) {
        float[] matrixVales = new float[9];
        matrix.getValues(matrixVales);
        return matrixVales[valueIndex];
    }

    /**
     * 用matrix对四个顶点做矩阵变换
     *
     * @param points 四个顶点
     * @param matrix 变换矩阵
     */
    public static void mapPointsByMatrix(List<PointF> points, Matrix matrix) {
        // Needs at least four points and reads only the first four. The list is then cleared and
        // refilled with exactly four new PointF objects, so any extra points are dropped and the
        // caller's old instances are no longer in it.
        float[] src = new float[8];
        float[] dst = new float[8];
        for (int i = 0; i < 4; i++) {
            src[i * 2] = points.get(i).x;
            src[i * 2 + 1] = points.get(i).y;
        }
        // mapPoints reads src as x,y pairs, so corner i sits at indices 2i and 2i+1 in both
        // arrays.
        matrix.mapPoints(dst, src);
        points.clear();
        for (int i = 0; i < 4; i++) {
            PointF pointF = new PointF();
            pointF.x = dst[i * 2];
            pointF.y = dst[i * 2 + 1];
            points.add(pointF);
        }
    }

    /**
     * 获取视图bitmap
     *
     * @param view view
     * @return null or Bitmap
     */
    public static Bitmap getViewBitmap(View view) {
        if (view == null) return null;
        // The view's drawing cache stays enabled after its cached bitmap is returned.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Crops src to the overlay's crop rectangle, whose values are taken as pixel coordinates of
     * src and truncated to ints. An axis that would run past the bitmap's edge falls back to the
     * whole span of that axis from 0. For example, width 1000 with left 100 and right 1200 gives x
     * 100 and width 1100, which becomes x 0 and width 1000, while the other axis keeps its own
     * values.
     */
    public static Bitmap cropBitmap(Bitmap src, OverlayView overlayView) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();

        RectF rect = overlayView.getCropViewRect();

        int cropw = (int) (rect.right - rect.left);
        int croph = (int) (rect.bottom - rect.top);
        int x = (int) rect.left;
        int y = (int) rect.top;

        if (x + cropw > srcWidth) {
            Log.e(TAG, "x + cropw > width");
            cropw = srcWidth;
            x = 0;
        }
        if (y + croph > srcHeight) {
            Log.e(TAG, "y + croph > height");
            croph = srcHeight;
            y = 0;
        }
        return Bitmap.createBitmap(src, x, y, cropw, croph);
    }

    /**
     * 按比例缩放图片
     *
     * @param bm    原图
     * @param scale 缩放比例
     * @return 新的bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bm, float scale) {
        // Null input returns null without any scaling.
        if (bm == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Scales both axes by the same factor: at 0.5 an 800×600 bitmap becomes 400×300. The
        // filter argument is false, so pixels are sampled without smoothing.
        matrix.postScale(scale, scale);
        Bitmap resizeBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix,
                false);
        // The source bitmap is recycled here unless it was returned itself, so callers should use
        // only the returned bitmap after this call.
        if (!bm.isRecycled() && resizeBitmap != bm) {
            bm.recycle();
        }
        return resizeBitmap;
    }

    public static void saveBitmap(Bitmap bitmap, Uri uri) {
        // Treats the URI's path as a local file path, which matches the file: URIs built by
        // createFilterImageUri.
        File imageFile = new File(uri.getPath());
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imageFile);
            // JPEG at quality 90. Opening the stream without append replaces any file already at
            // that path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    public static Uri createFilterImageUri(Context context, String fileName) throws IOException {
        Uri uri = null;
        if (!TextUtils.isEmpty(fileName) && context != null) {
            File imageDir = new File(context.getExternalCacheDir(), "image_edit/filter");
            if (!imageDir.exists()) {
                boolean result = imageDir.mkdirs();
                if (!result) {
                    throw new IOException("can not create image_edit fold");
                }
            }
            uri = Uri.parse("file://" + imageDir.getPath() + "/" + fileName + ".jpg");
        }
        return uri;
    }

    public static boolean isGif(String path) {
        // Lower-cases the path first, so .GIF and .Gif also match. Only the ending is checked, not
        // the file contents.
        path = path.toLowerCase();
        return path.endsWith(".gif");
    }

    /**
     * 获取文字的行数
     */
    public static int countLines(String s){
        // Counts newline characters plus one. An empty string has one line, and "a\nb\n" has
        // three, the trailing empty line included.
        int lineNum = 1 ;
        int position = 0 ;
        while(true) {
            position = s.indexOf('\n',position);
            if(position == -1) {
                break;
            }
            // Steps past the newline just found so the next search does not find it again.
            position++;
            lineNum++;
        }
        return lineNum ;
    }

    /**
     * 根据文字内容调整editTextView实际大小
     */
    public static void fitTextViewSize(TextEditorView editText, String textContent, String defaultValue) {
        // split drops trailing empty strings while countLines keeps them, so a trailing newline
        // adds height but nothing to the width.
        String[] texts = textContent.split("\n");
        int lineNum = countLines(textContent);

        float lineMaxWidth = 0;
        for (int i = 0; i < texts.length; i++) {
            float textWidth = editText.getPaint().measureText(texts[i]);
            if (textWidth > lineMaxWidth) {
                lineMaxWidth = textWidth;
            }
        }
        // The defaultValue width is used only when the content is empty, so an empty editor is
        // still wide enough for defaultValue.
        float textWidth = editText.getPaint().measureText(defaultValue);
        if (textContent.length() == 0 && lineMaxWidth < textWidth) {
            lineMaxWidth = textWidth;
        }

        // Line height is the font's bottom minus top metric, and total height is that times the
        // line count plus top and bottom font padding. For example, 40 px lines, 3 lines and 4 px
        // padding on each side give 128 px.
        float textHeight = editText.getPaint().getFontMetrics().bottom - editText.getPaint().getFontMetrics().top;
        lineMaxWidth = lineMaxWidth + editText.getFontPaddingLeft() + editText.getFontPaddingRight();
        textHeight = textHeight * lineNum + editText.getFontPaddingTop() + editText.getFontPaddingBottom();


        ViewGroup.LayoutParams textParams = editText.getLayoutParams();
        // Truncates toward zero, whereas getTextBoundsPoints rounds.
        textParams.width = (int) lineMaxWidth;
        textParams.height = (int) textHeight;
        editText.setLayoutParams(textParams);
    }

    public static List<PointF> getTextBoundsPoints(TextEditorView editText, String textContent, String defaultValue) {
        // Read before the layout params change, so the ratios below compare the new size against
        // the current one.
        int oldWidth = editText.getWidth();
        int oldHeight = editText.getHeight();

        String[] texts = textContent.split("\n");
        int lineNum = countLines(textContent);

        float lineMaxWidth = 0;
        for (int i = 0; i < texts.length; i++) {
            float textWidth = editText.getPaint().measureText(texts[i]);
            if (textWidth > lineMaxWidth) {
                lineMaxWidth = textWidth;
            }
        }
        float textWidth = editText.getPaint().measureText(defaultValue);
        if (textContent.length() == 0 && lineMaxWidth < textWidth) {
            lineMaxWidth = textWidth;
        }

        float textHeight = editText.getPaint().getFontMetrics().bottom - editText.getPaint().getFontMetrics().top;
        lineMaxWidth = lineMaxWidth + editText.getFontPaddingLeft() + editText.getFontPaddingRight();
        textHeight = textHeight * lineNum + editText.getFontPaddingTop() + editText.getFontPaddingBottom();

        //加0.5 转int时四舍五入
        int newWidth = (int) (lineMaxWidth + 0.5f);
        int newHeight = (int) (textHeight + 0.5f);

        ViewGroup.LayoutParams textParams = editText.getLayoutParams();
        textParams.width = newWidth;
        textParams.height = newHeight;
        editText.setLayoutParams(textParams);

        // Ratios are new size over old size, so growing from 200 to 300 wide gives 1.5. The
        // corners are scaled around the view's center in its own rotated frame, so they follow the
        // new layout size.
        return rotateAndScalePoints(editText.getViewPointList(),
                editText.getCenterPoint().x, editText.getCenterPoint().y,
                editText.getRotation(),
                1.0f * newWidth / oldWidth, 1.0f * newHeight / oldHeight);
    }

    /**
     * 将以左上角点为(0,0)点的坐标系：
     * 1.按轴心点反向旋转 2.按轴心点缩放，3.再按轴心点执行旋转 得到新的四个顶点
     *
     * @param array      原顶点
     * @param px         轴心点x
     * @param py         轴心点y
     * @param angle      旋转角度
     * @param rateWidth  宽度缩放比例
     * @param rateHeight 高度缩放比例
     */
    private static List<PointF> rotateAndScalePoints(List<PointF> array, float px, float py, float angle, float rateWidth, float rateHeight) {
        // Works on a copy and returns a new list; the input list and its points are only read.
        List<PointF> rawPointList = new ArrayList<>(array);
        List<PointF> processPointList = new ArrayList<>();
        float x1;
        float y1;
        float x2;
        float y2;
        // The negative angle undoes the view's rotation before scaling, and the positive angle
        // then puts it back, so scaling runs along the view's own axes. At angle 0 this is plain
        // scaling about the pivot: (10, 0) around (0, 0) with rateWidth 2 becomes (20, 0).
        float radianLeft = (float) Math.toRadians(-angle);
        float radianRight = (float) Math.toRadians(angle);

        for (int i = 0; i < rawPointList.size(); i++) {
            //1.按px,py 逆时针旋转
            PointF point1 = new PointF();
            x1 = (float) ((rawPointList.get(i).x - px) * Math.cos(radianLeft) - (rawPointList.get(i).y - py) * Math.sin(radianLeft) + px);
            //2.矩阵缩放变换
            x1 = (x1 - px) * rateWidth + px;
            // y1 is computed from the raw point, not from the already scaled x1, so doing x first
            // does not change the result.
            y1 = (float) ((rawPointList.get(i).x - px) * Math.sin(radianLeft) + (rawPointList.get(i).y - py) * Math.cos(radianLeft) + py);
            y1 = (y1 - py) * rateHeight + py;

            //按px,py 顺时针旋转
            x2 = (float) ((x1 - px) * Math.cos(radianRight) - (y1 - py) * Math.sin(radianRight) + px);
            y2 = (float) ((x1 - px) * Math.sin(radianRight) + (y1 - py) * Math.cos(radianRight) + py);
            point1.x = x2;
            point1.y = y2;
            processPointList.add(point1);
        }
        return processPointList;
    }

}
