/*
 * Builds an ImageItem2 for one file path by sniffing the image type from its first bytes, reading
 * its pixel size, and swapping width and height when the EXIF orientation marks a quarter turn.
 * readInfo drives the flow and calls the static helpers. getImageType falls back to the file name
 * when the header gives no match.
 */
package com.bilibili.bplus.baseplus.image;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import app.player.ErrorReporter2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageItemBuilder {

    String filePath;

    public ImageItemBuilder(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns null when the file does not exist or when any step throws; in the latter case the
     * exception is passed to ErrorReporter2.
     */
    public ImageItem2 readInfo() {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                String imageType = ImageItemBuilder.getImageType(file);
                ImageItem2 item = new ImageItem2();
                item.mimeType = imageType;
                item.filePath = file.getAbsolutePath();
                item.fileName = file.getName();
                item.fileSize = file.length();

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Decodes only the header, filling outWidth, outHeight and outMimeType without
                // allocating pixels.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, opts);
                if (opts.outHeight > 0 && opts.outWidth > 0) {
                    item.height = opts.outHeight;
                    item.width = opts.outWidth;
                } else {
                    // When the decoder cannot read the bounds, the EXIF width and length tags are
                    // used instead; a missing or non-numeric tag makes both dimensions -1.
                    ExifInterface exif = new ExifInterface(file.getPath());
                    try {
                        item.width = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
                        item.height = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
                    } catch (Exception e) {
                        item.width = item.height = -1;
                    }
                }

                // The decoder's MIME type, when present, replaces the header-sniffed tag, so
                // mimeType may end up in either form.
                item.mimeType = opts.outMimeType == null ? item.mimeType : opts.outMimeType;
                applyExifRotation(file, item);

                return item;
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return null;
    }

    public static String getImageType(File file) {
        String tagType = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            // Reads the first 10 bytes; a shorter file skips header matching and goes straight to
            // the name-based fallback.
            byte[] bytes = new byte[10];
            int read;
            try {
                read = fis.read(bytes);
            } finally {
                fis.close();
            }
            if (read == 10) {
                byte b0 = bytes[0];
                byte b1 = bytes[1];
                byte b2 = bytes[2];
                byte b3 = bytes[3];
                byte b6 = bytes[6];
                byte b7 = bytes[7];
                byte b8 = bytes[8];
                byte b9 = bytes[9];
                if (b0 == (byte) 'G' && b1 == (byte) 'I' && b2 == (byte) 'F') {
                    tagType = "GIF";
                } else if (b1 == (byte) 'P' && b2 == (byte) 'N' && b3 == (byte) 'G') {
                    tagType = "PNG";
                } else if (b6 == (byte) 'J' && b7 == (byte) 'F' && b8 == (byte) 'I' && b9 == (byte) 'F') {
                    tagType = "JPG";
                }
            }
        } catch (Exception e) {
            // If opening or reading the file throws, null is returned without trying the name
            // fallback.
            return tagType;
        }
        if (TextUtils.isEmpty(tagType)) {
            return getImageTypeByName(file.getPath());
        }
        return tagType;
    }

    private static void applyExifRotation(File file, ImageItem2 item) throws IOException {
        if (item == null || file == null) {
            return;
        }

        int rotation = 0;
        ExifInterface exif = new ExifInterface(file.getPath());
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            }
        }

        // True for 90 and 270; e.g. a 4000x3000 image tagged ROTATE_90 becomes width 3000, height
        // 4000.
        if (rotation % 180 == 90) {
            int temp = item.height;
            item.height = item.width;
            item.width = temp;
        }
    }


    /**
     * Any path not ending in .jpg or .gif is reported as PNG, so this method never returns null.
     */
    private static String getImageTypeByName(String fn) {
        String result;
        if (fn.toLowerCase().endsWith(".jpg")) {
            result = "JPG";
        } else if (fn.endsWith(".gif")) {
            result = "GIF";
        } else {
            result = "PNG";
        }
        return result;

    }
}
