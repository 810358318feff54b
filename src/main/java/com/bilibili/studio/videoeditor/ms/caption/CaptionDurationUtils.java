/*
 * Works out how long a caption starting at a given position may run, cutting the requested length
 * where eight chained captions overlap it and clipping it at the timeline end.
 */
package com.bilibili.studio.videoeditor.ms.caption;

import com.meicam.sdk.NvsTimelineCaption;

import java.util.Collections;
import java.util.List;

public class CaptionDurationUtils {
    public static long calculateAvailableDuration(List<NvsTimelineCaption> captionList, long excludeId, long fullDuration, long currentPosition, long expectedDuration) {
        if (captionList != null) {
            // Sorts the caller's list in place by in point.
            Collections.sort(captionList, (o1, o2) -> Long.compare(o1.getInPoint(), o2.getInPoint()));
            long currentLast = currentPosition + expectedDuration;
            long nearFullDuration = Long.MAX_VALUE;
            long currentDuration = 0;
            int repeatTime = 0;
            for (NvsTimelineCaption caption : captionList) {
                Object object = caption.getAttachment("caption_info");
                if (object instanceof CaptionInfo && ((CaptionInfo) object).id == excludeId) {
                    continue;
                }

                long in = caption.getInPoint();
                long out = caption.getOutPoint();
                if ((currentPosition >= in && currentPosition <= out) || (currentPosition < in && currentLast >= in)) {
                    repeatTime++;
                    if (in > currentDuration) {
                        currentDuration = in;
                    }
                    // A caption starting after the previous counted one ended breaks the chain,
                    // restarting the count at 1.
                    if (in > nearFullDuration) {
                        repeatTime = 1;
                    }

                    if (repeatTime >= 8) {
                        // Example: position 1000 and eight chained captions starting 1000 to 1700
                        // give 700, ending at the eighth start.
                        expectedDuration = currentDuration - currentPosition;
                        break;
                    }
                    nearFullDuration = out;
                }
            }
        }

        // Example: position 9000, length 3000, timeline 10000 gives 1000.
        return currentPosition + expectedDuration > fullDuration ? fullDuration - currentPosition : expectedDuration;
    }

}
