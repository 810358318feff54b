package app.player;

import com.bilibili.studio.videoeditor.ms.picture.Transform2DFxInfo;

import java.util.List;

/** The picture transforms of an edit, made usable after a draft or an edit is read back. */
public class Transform2DFxHelper {

    /**
     * A scale of 0 (a transform saved before it had a scale) would shrink the picture to nothing:
     * it becomes 1, the unscaled picture. A null list is left alone.
     */
    public static void normalize(List<Transform2DFxInfo> transforms) {
        if (transforms == null) return;
        for (Transform2DFxInfo info : transforms) {
            if (info == null) continue;
            if (info.scaleValueX == 0) info.scaleValueX = 1;
            if (info.scaleValueY == 0) info.scaleValueY = 1;
        }
    }
}
