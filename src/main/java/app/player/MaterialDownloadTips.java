/*
 * Shows a download-failed toast for editor materials after cancelling any current toast, and does
 * nothing for a null context.
 */
package app.player;

import android.content.Context;

import com.bilibili.studio.videoeditor.EditorResources;

public class MaterialDownloadTips {
    public static void showMaterialDownloadFailed(Context context) {
        if (context == null) {
            return;
        }
        ToastUtils.cancel();
        ToastUtils.show(context,
                context.getString(EditorResources.Str.video_editor_download_mater_fail), 1500);
    }
}
