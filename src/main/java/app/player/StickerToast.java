/*
 * Shows a long toast for a sticker-making error. Code 1 shows the max-custom-sticker warning, and
 * any other code shows the generic add-failed message.
 */
package app.player;

import android.content.Context;

import com.bilibili.studio.videoeditor.EditorResources;

/**
 * 显示自定义表情制作错误Toast
 */
public class StickerToast {

    public static void showStickerToast(Context context, int errorCode) {
        switch (errorCode) {
            case 1:
                ToastUtils.showLong(context, EditorResources.str.video_editor_max_customize_sticker_warning);
                break;

            default:
                ToastUtils.showLong(context, EditorResources.str.video_editor_add_customize_sticker_failed);
                break;
        }
    }
}
