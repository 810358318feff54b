/*
 * Maps a pre-resource JSON response onto plain objects through fastjson. Each @JSONField names the
 * JSON key its field is filled from, and @JvmField turns each Kotlin property into a public Java
 * field. The top level has its own hash plus three optional sections, and each section pairs its
 * own hash with its data, so a section's version can be read apart from the whole. Keys missing
 * from the JSON keep the defaults declared here.
 */
package com.bilibili.norraria.videoliveplayer.net.beans

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class NorraRiaPreReourceInfo {
    /**
     * Stays null when the response has no guard_resource object, so readers must check it before
     * use; birthdayInfo and medalIcon behave the same way.
     */
    @JSONField(name = "guard_resource")
    @JvmField
    var guardResource: GuardResourceInfo? = null
    @JSONField(name = "birthday")
    @JvmField
    var birthdayInfo: BirthdayInfo? = null
    /**
     * Read from the top-level key hash. Each section below also has a hash key at its own level,
     * so the same JSON name fills a different field at each level.
     */
    @JSONField(name = "hash")
    @JvmField
    var allHashVersion:String = ""
    @JSONField(name = "medal_icon")
    @JvmField
    var medalIcon:MedalIcon? = null

    @Keep
    class GuardResourceInfo {
        @JSONField(name = "data")
        @JvmField
        var data: ResourceBean? = null
        @JSONField(name = "hash")
        @JvmField
        var guardResourceVersion: String=""

        /**
         * Holds one string per key, with the keys paired by the endings _2 and _3; any key the
         * response leaves out stays empty, not null.
         */
        @Keep
        class ResourceBean {
            @JSONField(name = "guard_1_2")
            @JvmField
            var guard12: String = ""
            @JSONField(name = "guard_1_3")
            @JvmField
            var guard13: String = ""
            @JSONField(name = "guard_2_2")
            @JvmField
            var guard22: String = ""
            @JSONField(name = "guard_2_3")
            @JvmField
            var guard23: String = ""
            @JSONField(name = "guard_3_2")
            @JvmField
            var guard32: String = ""

            @JSONField(name = "guard_3_3")
            @JvmField
            var guard33: String = ""
            @JSONField(name = "list_bg_2")
            @JvmField
            var listBg2: String = ""
            @JSONField(name = "list_bg_3")
            @JvmField
            var listBg3: String = ""
            @JSONField(name = "rhombus_2")
            @JvmField
            var rhombus2: String = ""
            @JSONField(name = "rhombus_3")
            @JvmField
            var rhombus3: String = ""

            @JSONField(name = "buy_guard_2")
            @JvmField
            var buyGuard2: String = ""
            @JSONField(name = "buy_guard_3")
            @JvmField
            var buyGuard3: String = ""

            @JSONField(name = "dialog_bg_2")
            @JvmField
            var dialogBg2: String = ""
            @JSONField(name = "dialog_bg_3")
            @JvmField
            var dialogBg3: String = ""
            @JSONField(name = "anchor_dialog_bg_2")
            @JvmField
            var anchorDialogBg2: String = ""
            @JSONField(name = "anchor_dialog_bg_3")
            @JvmField
            var anchorDialogBg3: String = ""

            @JSONField(name = "color_highlight_2")
            @JvmField
            var colorHighlight2: String = ""
            @JSONField(name = "color_minor_2")
            @JvmField
            var colorMinor2: String = ""
            @JSONField(name = "color_name_2")
            @JvmField
            var colorName2: String = ""

            @JSONField(name = "color_highlight_3")
            @JvmField
            var colorHighlight3: String = ""
            @JSONField(name = "color_minor_3")
            @JvmField
            var colorMinor3: String = ""
            @JSONField(name = "color_name_3")
            @JvmField
            var colorName3: String = ""
        }
    }

    @Keep
    class BirthdayInfo {
        @JSONField(name = "hash")
        @JvmField
        var birthdayVersion:String = ""
        /**
         * Starts as an empty list, so a response without data yields zero entries instead of null;
         * medalIconDataList does the same.
         */
        @JSONField(name = "data")
        @JvmField
        var birthdayDataList: ArrayList<BirthdayData> = arrayListOf()
    }

    @Keep
    class MedalIcon {
        @JSONField(name = "hash")
        @JvmField
        var medalIconVersion = ""
        @JSONField(name = "data")
        @JvmField
        var medalIconDataList:ArrayList<MedalIconData> = arrayListOf()
    }

    @Keep
    class BirthdayData {
        @JSONField(name = "icon_id")
        @JvmField
        var iconId: Int = 0
        /**
         * start and end are copied as raw numbers with no conversion, and both stay 0 when
         * missing.
         */
        @JSONField(name = "start")
        @JvmField
        var startTime: Long = 0
        @JSONField(name = "end")
        @JvmField
        var endTime: Long = 0
        @JSONField(name = "target_id")
        @JvmField
        var targetId: Long = 0
    }

    @Keep
    class MedalIconData{
        @JSONField(name = "id")
        @JvmField
        var id = -1
        @JSONField(name = "url")
        @JvmField
        var url = ""
    }
}
