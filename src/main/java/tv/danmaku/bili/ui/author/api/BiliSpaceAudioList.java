/*
 * Binds a JSON item array of BiliSpaceAudio entries plus the inherited count; isEmpty treats null
 * as empty.
 */
package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BiliSpaceAudioList extends BiliSpaceItemCount {
    @JSONField(name = "item")
    public List<BiliSpaceAudio> audios;

    public boolean isEmpty() {
        return audios == null || audios.isEmpty();
    }
}
