package app;

import android.content.Context;
import android.widget.Toast;

/** Says that nothing usable came of the picked media (no clip could be made of them). */
public class EmptyClipTip {
    public static void show(Context context) {
        if (context != null) {
            Toast.makeText(context, com.bilibili.studio.videoeditor.R.string.video_editor_no_usable_clip, Toast.LENGTH_SHORT).show();
        }
    }
}
