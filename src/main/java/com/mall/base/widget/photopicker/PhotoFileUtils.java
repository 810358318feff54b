/*
 * Helpers for the photo picker's files. They build the output path a camera capture writes to,
 * turn gallery or file uris into filesystem paths, and decode JPEG or PNG files into bitmaps
 * shrunk by powers of two. The static fileName is shared state. A caller sets it before a capture
 * starts, and decodeCapturedPhoto later rebuilds the same path from it. It must therefore not
 * change between launching the camera and reading the photo back.
 */
package com.mall.base.widget.photopicker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import app.player.ErrorReporter2;

import com.bilibili.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 相册文件操作类
 */
public class PhotoFileUtils {
	/**
	 * Base name without extension; getPhotoFilePath appends ".jpg".
	 */
	private static String fileName = "idcard.temp";

	public static void setFileName(String name) {
		fileName = name;
	}

	/**
	 * Returns <Pictures>/shopalbum/<fileName>.jpg, creating the folder when needed, or null when
	 * external storage is not mounted.
	 */
	public static String getPhotoFilePath(Context context) {
		String fPath = null;
		File mediaStorageDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shopalbum");
		}
		if (mediaStorageDir != null) {
			if (!mediaStorageDir.exists()) {
				mediaStorageDir.mkdirs();
			}
			fPath = mediaStorageDir.getAbsolutePath() + File.separator + fileName + ".jpg";
		}
		return fPath;
	}

	/**
	 * Reads the DATA column of the first row the resolver returns. The uri counts as a GIF only if
	 * that path ends in ".gif" or ".GIF"; a null cursor, no rows or a null path give false.
	 */
	public static boolean isGifUri(Context context, Uri uri) {

		String[] filePathColumn = {MediaStore.Images.Media.DATA};
		boolean isGif = false;
		Cursor cursor = context.getContentResolver().query(uri,
				filePathColumn, null, null, null);
		if (cursor != null) {
			String path = null;
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
			if(path != null && (path.endsWith(".gif") || path.endsWith(".GIF"))) {
				isGif = true;
			}
		}
		return isGif;
	}

	public static String toFileUri(String imagePath) {
		String imageUri = null;
		if (imagePath != null) {
			File file = new File(imagePath);
			if (file.exists()) {
				imageUri = Uri.fromFile(file).toString();
			}
		}
		return imageUri;
	}

	/**
	 * 返回图片文件的 file 格式 Uri 字符串，非图片时返回 null
	 */
	public static String getImageFileUri(Context context, Uri uri) {
		// A path is resolved first, and the result stays null unless its extension is a JPEG or
		// PNG one and the file exists.
		String imageUri = null;
		String imagePath = getRealPath(context, uri);
		if (imagePath != null && isImagePath(imagePath)) {
			imageUri = toFileUri(imagePath);
		}
		return imageUri;
	}

	private static String getRealPath(Context context, Uri uri) {
		String imagePath = null;
		if (uri != null) {
			String schemePath = uri.toString();
			if (schemePath.startsWith("file://")) {
				imagePath = schemePath.replaceFirst("file://", "");
			} else {
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						imagePath = cursor.getString(0);
					}
					cursor.close();
				}
			}
		}
		return imagePath;
	}

	/**
	 * Only all-lowercase or all-uppercase extensions match, so ".Jpg" is rejected.
	 */
	private static boolean isImagePath(String imagePath) {
		return imagePath != null && (imagePath.endsWith(".png") || imagePath.endsWith(".PNG")
				|| imagePath.endsWith(".jpg") || imagePath.endsWith(".JPG")
				|| imagePath.endsWith(".jpeg") || imagePath.endsWith(".JPEG"));
	}

	/**
	 * Decodes the last captured photo, named by the current fileName, in two passes. Null comes
	 * back when storage is unavailable, the file is absent or the stream cannot be opened.
	 */
	public static Bitmap decodeCapturedPhoto(Context context) {
		Bitmap capturedPhoto = null;
		String photoPath = PhotoFileUtils.getPhotoFilePath(context);
		if (photoPath != null) {
			File photoFile = new File(photoPath);
			if (photoFile.exists()) {
				BitmapFactory.Options sampleOptions = null;
				BitmapFactory.Options outOptions = new BitmapFactory.Options();
				// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
				// allocates no pixels.
				outOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(photoFile.getPath(), outOptions);
				int imageHeight = outOptions.outHeight;
				int imageWith = outOptions.outWidth;
				// Caps the longer edge at 1600 pixels before the real decode.
				sampleOptions = calculateSampleOptions(imageHeight, imageWith, 1600);
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(photoPath);
					capturedPhoto = BitmapFactory.decodeStream(fis, null, sampleOptions);
				} catch (FileNotFoundException e) {
					//ignore
				} finally {
					IOUtils.closeQuietly(fis);
				}
			}
		}
		return capturedPhoto;
	}

	/**
	 * decode photo with a appropriate scale (no larger than 1600 * 1600)
	 */
	public static Bitmap decodeScaledBitmap(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		Bitmap scaledBitmap = null;
		String uriSchemePath = null;
		FileInputStream fis = null;
		try {
			String imagePath = getRealPath(context, uri);
			if (imagePath != null && isImagePath(imagePath)) {
				String path = imagePath;
				uriSchemePath = path;
				BitmapFactory.Options sampleOptions = null;
				BitmapFactory.Options outOptions = new BitmapFactory.Options();
				outOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(uriSchemePath, outOptions);
				int imageHeight = outOptions.outHeight;
				int imageWith = outOptions.outWidth;
				sampleOptions = calculateSampleOptions(imageHeight, imageWith, 1600);
				fis = new FileInputStream(uriSchemePath);
				scaledBitmap = BitmapFactory.decodeStream(fis, null, sampleOptions);
			}

		} catch (FileNotFoundException e) {
			ErrorReporter2.report(e);
		} finally {
			IOUtils.closeQuietly(fis);
		}
		return scaledBitmap;
	}

	/*
	 *  取合适的 inSampleSize，注意 bitmap decode 时，inSampleSize 必须等于2的指数次幂
	 * */
	private static BitmapFactory.Options calculateSampleOptions(int imageHeight, int imageWith, int maxMeteSize) {
		BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
		int inSampleSize = 1;
		while (maxMeteSize < imageHeight || maxMeteSize < imageWith) {
			imageHeight = imageHeight / 2;
			imageWith = imageWith / 2;
			inSampleSize = inSampleSize * 2;
		}
		sampleOptions.inSampleSize = inSampleSize;
		return sampleOptions;
	}

	/**
	 * 解码成缩略图
	 */
	public static Bitmap decodeThumbnail(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		Bitmap scaledBitmap = null;
		String uriSchemePath = null;
		FileInputStream fis = null;
		try {
			String imagePath = getRealPath(context, uri);
			if (imagePath != null && isImagePath(imagePath)) {
				String path = imagePath;
				uriSchemePath = path;
				BitmapFactory.Options sampleOptions = null;
				BitmapFactory.Options outOptions = new BitmapFactory.Options();
				outOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(uriSchemePath, outOptions);
				int imageHeight = outOptions.outHeight;
				int imageWith = outOptions.outWidth;
				// Same decode as decodeScaledBitmap with a 1000-pixel cap. For example, 4000x3000
				// halves twice to 1000x750, giving sample 4.
				sampleOptions = calculateSampleOptions(imageHeight, imageWith, 1000);
				fis = new FileInputStream(uriSchemePath);
				scaledBitmap = BitmapFactory.decodeStream(fis, null, sampleOptions);
			}

		} catch (FileNotFoundException e) {
			ErrorReporter2.report(e);
		} finally {
			IOUtils.closeQuietly(fis);
		}
		return scaledBitmap;
	}
}
