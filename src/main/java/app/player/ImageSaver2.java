package app.player;

import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a page's image, a local file or base64 data (a data URL's too), into the "example" folder
 * of the shared Pictures directory, where the share menu's saver puts images. The answer has code
 * 0 and the saved path, 1 when nothing could be saved, 2 when storage was refused.
 */
public final class ImageSaver2 {
    private ImageSaver2() {
    }

    public static JSONObject saveImage(@Nullable String filePath, @Nullable String base64Data, boolean forbid) {
        JSONObject result = new JSONObject();
        if (forbid) {
            result.put("code", 2);
            return result;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "example");
        String extension = TextUtils.isEmpty(filePath) || filePath.lastIndexOf('.') <= filePath.lastIndexOf(File.separatorChar) ? "png" : filePath.substring(filePath.lastIndexOf('.') + 1);
        File target = new File(dir, System.currentTimeMillis() + "." + extension);
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Can not create " + dir);
            }
            try (OutputStream out = new FileOutputStream(target)) {
                if (!TextUtils.isEmpty(filePath)) {
                    try (InputStream in = new FileInputStream(filePath)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                } else if (!TextUtils.isEmpty(base64Data)) {
                    out.write(Base64.decode(base64Data.substring(base64Data.indexOf(',') + 1), Base64.DEFAULT));
                } else {
                    throw new IOException("No image given");
                }
            }
            result.put("code", 0);
            result.put("path", target.getPath());
        } catch (IOException | IllegalArgumentException e) {
            target.delete();
            ErrorReporter2.report(e);
            result.put("code", 1);
        }
        return result;
    }
}
