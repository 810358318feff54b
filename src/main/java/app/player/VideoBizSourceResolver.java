/*
 * Reduces the biz-from values of a snapshot's clips to one code. Values 1 to 4 are recorded as
 * seen and others are ignored. A fixed priority then picks the result: 12 when both 2 and 1 are
 * present, otherwise 2, 1, 4 and 3 in that order. It returns -1 for a null snapshot or one with no
 * recorded value.
 */
package app.player;

import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;

import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;

import java.util.Iterator;
import java.util.List;

public class VideoBizSourceResolver {
    public static int resolveBizFrom(@Nullable EditVideoInfo snapshot) {
        if (snapshot != null) {
            SparseBooleanArray booleanArray = new SparseBooleanArray(16);
            List<BClip> bClipList = snapshot.getBClipList();
            // When EditUtils.isListEmpty reports true, all flags stay false and the result is -1.
            if (!EditUtils.isListEmpty(bClipList)) {
                Iterator iterator = bClipList.iterator();

                while(iterator.hasNext()) {
                    BClip b = (BClip)iterator.next();
                    // case 4 has no break, but it is the last case, so nothing falls through.
                    switch(b.getBizFrom()) {
                        case 1:
                            booleanArray.put(1, true);
                            break;
                        case 2:
                            booleanArray.put(2, true);
                            break;
                        case 3:
                            booleanArray.put(3, true);
                            break;
                        case 4:
                            booleanArray.put(4, true);
                    }
                }
            }

            // Example: clips with biz-from 1, 3 and 2 give 12; clips with 4 and 3 give 4.
            if (booleanArray.get(2) && booleanArray.get(1)) {
                return 12;
            }

            if (booleanArray.get(2)) {
                return 2;
            }

            if (booleanArray.get(1)) {
                return 1;
            }

            if (booleanArray.get(4)) {
                return 4;
            }

            if (booleanArray.get(3)) {
                return 3;
            }
        }
        return -1;
    }

}
