/*
 * Image span for one emoticon whose picture comes from a URL through the FrescoImageSpan base,
 * with an optional lookup key kept beside the URL. It sizes and draws its drawable centred on the
 * text line rather than sitting on the baseline, and it asks the image pipeline for the small
 * cache.
 */
package app.player;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.ui.FrescoImageSpan;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class EmoticonImageSpan extends FrescoImageSpan {

    private String url;
    /**
     * Stays null when the two-argument constructor is used.
     */
    private String key;

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public EmoticonImageSpan(String url, Drawable initialDrawable) {
        super(url, initialDrawable);
        this.url = url;
    }

    public EmoticonImageSpan(String key, String url, Drawable initialDrawable) {
        super(url, initialDrawable);
        this.key = key;
        this.url = url;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = null;
        if (d != null) {
            rect = d.getBounds();
        }

        if (fm != null && rect != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();

            int realHeight = pfm.descent - pfm.ascent;
            int imageHeight = rect.bottom - rect.top;

            // center the image on the text line
            int centerY = pfm.ascent + realHeight / 2;
            // Example: ascent -30 and descent 8 give realHeight 38 and centerY -11; a 40 px image
            // then sets ascent and top to -31 and bottom and descent to 9, so the line grows to
            // fit the image.
            fm.ascent = centerY - imageHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + imageHeight / 2;
            fm.descent = fm.bottom;
        }

        // The width is the right edge of the bounds plus 4 px of spacing; with no drawable the
        // span takes no width and fm is left as it was.
        return rect == null ? 0 : (rect.right + 4);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end,
                     float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();

        if (d != null) {
            // Save and restore keep the translate below from shifting the text drawn after this
            // span.
            canvas.save();
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();

            int realHeight = pfm.descent - pfm.ascent;
            int imageHeight = d.getBounds().bottom - d.getBounds().top;
            // y is the baseline, so this is the same centre as in getSize moved into canvas
            // coordinates: baseline 100 with the metrics above gives 89, and a 40 px image is
            // translated to 89 - 20 - 1 = 68.
            int centerY = pfm.descent + y - realHeight / 2;

            int transY = centerY - imageHeight / 2 - 1;
            canvas.translate(x, transY);
            d.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected ImageRequest buildImageRequest() {
        return ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(getImageUrl()))
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .build();
    }
}
