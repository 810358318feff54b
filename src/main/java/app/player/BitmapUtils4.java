/*
 * Decodes bitmaps from files and from downloaded streams at reduced size, and builds scaled or
 * single-colour bitmaps. Each decode takes two passes: a bounds-only decode reads the image size,
 * a sample size is derived from it and the requested size, and a second decode produces the
 * pixels. downloadBitmap runs both passes over one buffered network stream by marking it first and
 * resetting between passes.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.android.log.BLog;

public class BitmapUtils4 {

    public static Bitmap decodeSampledFile(String filePath, float reqW, float reqH) {
        int inSampleSize = calcSampleSize(filePath, reqW, reqH);

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // RGB_565 keeps no alpha and uses two bytes per pixel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeFile(filePath, options);

        return bitmap;
    }

    // 计算缩放比例
    private static int calcSampleSize(String filePath, float reqW, float reqH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int w = options.outWidth;
        int h = options.outHeight;

        // A fractional scale is truncated by the cast, so 3.33 becomes a sample size of 3.
        return (int) calcScale(reqW, reqH, w, h);
    }

    // 获取缩放比
    public static double calcScale(float reqW, float reqH, float w, float h) {
        // Landscape results are rounded, portrait results are not. Example: w=600, h=1000,
        // reqW=200, reqH=300 takes the portrait branch: scaleW=3.0, scaleH=3.33, so the result is
        // 3.33. A result of zero or less becomes 1.
        double scale = 1.0;

        if (w >= h) {// 横向图片
            float scaleW = w / reqH;//按照图片的最长边计算出的缩放比例
            float scaleH = h / reqW;
            if (scaleW >= scaleH) {//按照图片的最长边计算出的压缩比比较大，使用这个，将图片弄的更小
                scale = Math.rint(scaleW);//四舍五入取整，缩放为原来的1/scaleW
            } else {
                scale = Math.rint(scaleH);
            }
        } else {// 纵向图片
            float scaleW = w / reqW;
            float scaleH = h / reqH;
            if (scaleW >= scaleH) {
                scale = scaleW;
            } else {
                scale = scaleH;
            }
        }

        // 不大于0时按1处理
        return scale <= 0 ? 1 : scale;
    }

    /**
     * 缩放bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int reqW, int reqH) {
        if (bitmap == null) return null;

        // The smaller ratio keeps the aspect ratio and fits both bounds; e.g. 400x200 into 100x100
        // gives min(0.25, 0.5)=0.25, so 100x50. Sizes are truncated.
        double scale = Math.min((double) reqW / bitmap.getWidth(), (double) reqH / bitmap.getHeight());
        //按照低的一边缩放，所以两边都包的住，即等比例缩放

        return Bitmap.createScaledBitmap(bitmap,
                (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale), false);
    }

    // 解析出对应的位图
    public static Bitmap decodeStream(int sampleSize, InputStream is) {
        Bitmap bitmap = null;

        // A null stream returns null without decoding.
        if (is != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;

            bitmap = BitmapFactory.decodeStream(is, null, options);
        }

        return bitmap;
    }

    /**
     * 读求出位图的压缩比例
     *
     * @param reqW 请求的目标宽度
     * @param reqH 请求的目标高度
     * @param is   输入的字节流
     * @return 计算出的缩放比例
     */
    public static int readSampleSize(int reqW, int reqH, InputStream is) {
        // Uses integer division, e.g. a 1000x800 image for 300x300 gives min(3, 2)=2, and a
        // request larger than the image gives 0.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(is, null, options);//不创建位图，仅仅读取位图的属性
        int w = options.outWidth;// 宽
        int h = options.outHeight;// 高

        // 计算缩放比例
        int scale = Math.min(w / reqW, h / reqH);

        return scale;
    }

    /**
     * Runs the request synchronously on the calling thread. Returns null for unsuccessful
     * responses or missing bodies. Runtime failures are logged and rethrown as IOException, and
     * the stream is closed in finally.
     */
    public static Bitmap downloadBitmap(String url, int reqW, int reqH) throws IOException {
        Bitmap bitmap = null;
        BufferedInputStream in = null;

        try {
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(url)
                    .get()
                    .build();

            final okhttp3.Response response = HttpClientHolder.getInstance().getClient()
                    .newBuilder()
                    .build()
                    .newCall(request)
                    .execute();

            if (response != null) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {// 获取输入流
                        in = new BufferedInputStream(response.body().byteStream());
                        // The bounds pass must read no more than this 1 MiB limit, or the reset
                        // below throws IOException.
                        in.mark(1024 * 1024);

                        // 计算采样率并读取位图
                        int sampleSize = BitmapUtils4.readSampleSize(reqW, reqH, in);

                        // Rewinds to the mark so the second pass decodes from the first byte.
                        in.reset();
                        bitmap = BitmapUtils4.decodeStream(sampleSize, in);
                    }
                }
                // The response is closed only when it has a body.
                if (response.body() != null) {
                    response.close();
                }
            }

        } catch (RuntimeException e) {
            BLog.e("BitmapUtil", "Exception happened:" + e);

            throw new IOException(e);
        } finally {
            if (in != null) {
                in.close();
            }
        }

        return bitmap;
    }

    /**
     * Fills a w-by-h RGB_565 bitmap with one colour; the colour's alpha is not stored.
     */
    public static Bitmap createColorBitmap(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);

        return bitmap;
    }


}
