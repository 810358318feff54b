package tv.danmaku.bili.ui.personinfo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * The signed-in user's cached info, and the photos that an avatar is made from: one the camera
 * took into the app's cache, one chosen from the gallery, or a random one (a plain colour).
 */
final class AccountInfoHelper {
    private static String randomAvatarPath;

    static AccountInfo getAccountInfo(Context context) {
        return BiliAccount.get(context).getAccountInfo2();
    }

    /** The file that the camera is asked to write the taken photo to. */
    static File getTakenPhoto(Activity activity) {
        return new File(activity.getCacheDir(), "avatar_taken.jpg");
    }

    static String getPhotoPath(File photo) {
        return photo.exists() ? photo.getAbsolutePath() : null;
    }

    static Bitmap getTakenPhotoBitmap(Activity activity) {
        return BitmapFactory.decodeFile(getTakenPhoto(activity).getAbsolutePath());
    }

    static Bitmap getChosenPhotoBitmap(Activity activity, Uri data) {
        if (data == null) {
            return null;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(data)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    static String getChosenPhotoPath(Activity activity, Uri data) {
        return data == null ? null : data.toString();
    }

    static Bitmap getRandomAvatarBitmap(Activity activity) {
        Random random = new Random();
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
        File file = new File(activity.getCacheDir(), "avatar_random.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            randomAvatarPath = file.getAbsolutePath();
        } catch (IOException e) {
            randomAvatarPath = null;
        }
        return bitmap;
    }

    static String getRandomAvatarPath() {
        return randomAvatarPath;
    }
}
