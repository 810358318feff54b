/*
 * Finds the distribution channel name embedded in the installed APK. It tries two channel readers
 * in turn and falls back to "master", so whenever it returns normally the name is non-empty.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.avatar.Avatar;
import com.bilibili.avatar.DirectApkChannel;
import com.bilibili.avatar.WalleApkChannel;

import java.io.File;

import tv.danmaku.android.log.BLog;

/**
 * <p>
 * Wrapper of {@link DirectApkChannel} and {@link WalleApkChannel}.
 */
final class ChannelReader {
    public static String getChannel(Context context) {
        // sourceDir is the path of the installed base APK, which is the file both readers parse.
        final String apkFilePath = context.getApplicationInfo().sourceDir;
        File apkFile = new File(apkFilePath);
        return readChannel(apkFile);
    }

    private static String readChannel(File apkFile) {
        String channel = null;
        try {
            DirectApkChannel channel1 = Avatar.getChannel(DirectApkChannel.class);
            channel = channel1.readChannel(apkFile);

            // The second reader runs only when the first yields null or an empty string.
            if (TextUtils.isEmpty(channel)) {
                WalleApkChannel channel2 = Avatar.getChannel(WalleApkChannel.class);
                channel = channel2.readChannel(apkFile);
            }

            if (TextUtils.isEmpty(channel)) {
                channel = "master";
            }
        } catch (Avatar.AvatarError avatarError) {
            BLog.w("Channel", "reading channel error", avatarError);
            channel = "master";
        }
        return channel;
    }
}
