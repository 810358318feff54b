/*
 * Plain mutable holders for player data: operation material that fastjson fills from snake_case
 * JSON keys, an overlay view state, a playlist of video parts with index tracking, and chapter
 * entries. None has methods, so callers set and read fields directly.
 */
package tv.danmaku.biliplayer.viewmodel

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

class PlayerUgcVideo {
    /**
     * Keep tells shrinking tools not to strip or rename this class, since fastjson finds its
     * properties by reflection.
     */
    @Keep
    class OperationMaterialData {
        /**
         * JSONField binds each property to its JSON key, so bg_color fills bgColor.
         */
        @JSONField(name = "bg_color")
        var bgColor: String? = null
        @JSONField(name = "bg_pic")
        var bgPic: String? = null
        @JSONField(name = "icon")
        var icon: String? = null
        @JSONField(name = "id")
        var id: Long = 0L
        @JSONField(name = "name")
        var name: String? = null
        @JSONField(name = "type")
        var type: Int = 0
        @JSONField(name = "url")
        var url: String? = null
    }

    class ViewState {
        var badge: Badge2? = null
        var caption: Caption? = null
        var muted: Boolean = false
        var position: Int = 0
        var visible: Boolean = false
        var volume: Int = 0

        class Badge2 {
            var color: String = ""
            var label: String = ""
        }

        class Caption {
            var link: String = ""
            var text: String = ""
        }
    }

    class PlaylistState {
        /**
         * -1 lies outside any index into parts, so it can stand for no selected part.
         */
        var currentIndex: Int = -1
        var lastUpdated: Long = 0L
        var looping: Boolean = false
        var parts: List<VideoPart> = emptyList()
        var pendingIndex: Int = -1
    }

    class Chapter {
        var description: String = ""
        var index: Int = 0
        var thumbnail: String? = null
        var title: String = ""
    }

    class VideoPart {
        var cover: String = ""
        var endTime: Long = 0L
        var format: String = ""
        var quality: String = ""
        var startTime: Long = 0L
        var title: String = ""
        var url: String = ""
    }

}
