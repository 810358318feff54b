/*
 * Holds the visual-effect clips laid over a timeline, and deep-copies itself through a JSON round
 * trip. A split cuts the first clip whose range contains the split position into two and keeps the
 * list sorted.
 */
package com.bilibili.studio.videoeditor.editbase.visualeffects.model;

import android.support.annotation.Keep;

import app.player.EditUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.studio.videoeditor.bean.BClip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@Keep
public class EditVisualEffectsInfo  implements Serializable {
    public List<EditVisualEffectClip> clips = new ArrayList<>();

    public boolean isEdit() {
        return clips != null && clips.size() > 0;
    }

    public void split(BClip clip, long splitTimelinePos) {
        if (!EditUtils.isListEmpty(clips)) {
            for (EditVisualEffectClip it : clips) {
                // Both ends are inclusive, so a position equal to an in or out point still splits,
                // leaving one half of zero length; e.g. a clip 0–1000 split at 400 becomes 0–400
                // and 400–1000.
                if ((it.getInPoint() <= splitTimelinePos) && (splitTimelinePos <= it.getOutPoint())){
                    EditVisualEffectClip newClip = it.clone();
                    it.setOutPoint(splitTimelinePos);
                    newClip.setInPoint(splitTimelinePos);
                    newClip.setAppendClipId(clip.id);

                    clips.add(newClip);
                    // The break is required: after adding to the list, the loop's next step would
                    // fail on the changed list.
                    Collections.sort(clips);
                    break;
                }
            }
        }
    }

    @Override
    public EditVisualEffectsInfo clone(){
        // Only the fields the JSON library writes and reads back survive the copy.
        return JSON.parseObject(JSON.toJSONString(this), EditVisualEffectsInfo.class);
    }
}
