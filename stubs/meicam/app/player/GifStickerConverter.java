package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the video engine's GIF converter, which turns a GIF into the engine's animated
 * sticker file (.caf). The engine is not here: this one decodes the GIF's first frame, scales it
 * to the output size and writes it to the output path as a still PNG, which the engine stand-in
 * shows as the sticker. It calls the listener at once (onFrame, then onFinished).
 */
public class GifStickerConverter {
    /** convert's result when the GIF can't be read or the output can't be written. */
    private static final int ERROR_CONVERT = 104;

    public interface ConvertListener {
        void onFrame(Bitmap bitmap);

        void onFinished(boolean success);
    }

    private final String inputPath;
    private final String outputPath;
    private final int width;
    private final int height;
    private ConvertListener listener;
    private Bitmap bitmap;

    /** The frame rate, time scale, format and loop arguments are the engine's and are not used here. */
    public GifStickerConverter(Context context, String inputPath, String outputPath, int width, int height,
                               int format, IntPair frameRate, IntPair timeScale, int loop) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.width = width;
        this.height = height;
    }

    public void setListener(ConvertListener listener) {
        this.listener = listener;
    }

    /** The first frame, once converted. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** @return 0, or ERROR_CONVERT */
    public int convert() {
        Bitmap frame = BitmapFactory.decodeFile(inputPath);
        boolean success = false;
        if (frame != null && width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(frame, width, height, true);
            try (FileOutputStream out = new FileOutputStream(outputPath)) {
                success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                success = false;
            }
        }
        if (listener != null) {
            if (bitmap != null) {
                listener.onFrame(bitmap);
            }
            listener.onFinished(success);
        }
        return success ? 0 : ERROR_CONVERT;
    }
}
