/*
 * Reports click events to InfoEyesManager under the PLAYER_SYSTEM code. Each method builds a fresh
 * InfoEyesEvent2, sets the event name plus whichever fields it receives, and spreads the nine-slot
 * array from toArray as varargs, with false as the first argument. Setter order inside apply
 * doesn't matter, because toArray fixes each slot. The card style slot is taken when the event is
 * built, and a missing application makes that constructor throw before anything is reported.
 */
package app.player

import com.bilibili.lib.infoeyes.InfoEyesManager

object Reporter2 {

    /**
     * Every method here sends this as the second report argument.
     */
    const val PLAYER_SYSTEM = "000122"

    /**
     *  code  :000122
     *  eventName :tianma_watchitlater_click
     */
    @JvmStatic
    @JvmOverloads
    fun reportWatchLaterClick(
        sectionId: String?,
        extra: String?,
        source: String? = null
    ) {
        // @JvmOverloads with the defaulted source also gives Java callers a two-argument form.
        // sectionId, extra and source fill slots 4, 5 and 8, and only extra is URI-encoded.
        val reporter = InfoEyesEvent2().apply {
            setEventName("tianma_watchitlater_click")
            setSectionId(sectionId)
            setExtra(extra)
            setSource(source)
        }
        // The spread operator passes the array's nine elements as separate vararg values after the
        // two fixed arguments.
        InfoEyesManager.getInstance().report(
            false,
            PLAYER_SYSTEM,
            *reporter.toArray()
        )
    }

    /**
     *  code  :000122
     *  eventName :tianma_myth_watchitlater_video_click
     */
    @JvmStatic
    fun reportMythWatchLaterVideoClick(
        sectionId: String?
    ) {
        // Only sectionId is set besides the name, so slots 2, 3 and 5 through 8 stay unset.
        val reporter = InfoEyesEvent2().apply {
            setEventName("tianma_myth_watchitlater_video_click")
            setSectionId(sectionId)
        }
        InfoEyesManager.getInstance().report(
            false,
            PLAYER_SYSTEM,
            *reporter.toArray()
        )
    }

    /**
     *  code  :000122
     *  eventName :tianma_myth_watchitlater_clear_video_click
     */
    @JvmStatic
    fun reportMythWatchLaterClear() {
        // Takes no arguments, so apart from the constructor's card style only the event name is
        // filled.
        val reporter = InfoEyesEvent2().apply {
            setEventName("tianma_myth_watchitlater_clear_video_click")
        }
        InfoEyesManager.getInstance().report(
            false,
            PLAYER_SYSTEM,
            *reporter.toArray()
        )
    }

    /**
     *  code  :000122
     *  eventName :tianma_myth_watchitlater_delete_video_click
     */
    @JvmStatic
    fun reportMythWatchLaterDelete() {
        // Shaped like reportMythWatchLaterClear; the event name is the only difference.
        val reporter = InfoEyesEvent2().apply {
            setEventName("tianma_myth_watchitlater_delete_video_click")
        }
        InfoEyesManager.getInstance().report(
            false,
            PLAYER_SYSTEM,
            *reporter.toArray()
        )
    }

    /**
     *  code  :000122
     *  eventName :tianma_vinfo_watchitlater_video_click
     */
    @JvmStatic
    fun reportVinfoWatchLaterVideoClick(
        sectionId: String?
    ) {
        // sectionId goes into slot 4 unencoded, as in every method that sets it.
        val reporter = InfoEyesEvent2().apply {
            setEventName("tianma_vinfo_watchitlater_video_click")
            setSectionId(sectionId)
        }
        InfoEyesManager.getInstance().report(
            false,
            PLAYER_SYSTEM,
            *reporter.toArray()
        )
    }

    /**
     *  code  :000122
     *  eventName :tianma_vinfo_watchitlater_list_click
     */
    @JvmStatic
    fun reportVinfoWatchLaterListClick(page: String?) {
        // page lands in slot 7 without URI encoding, unlike referrer and extra.
        val reporter = InfoEyesEvent2().apply {
            setEventName("tianma_vinfo_watchitlater_list_click")
            setPage(page)
        }
        InfoEyesManager.getInstance().report(
            false,
            PLAYER_SYSTEM,
            *reporter.toArray()
        )
    }

    /**
     *  code  :000122
     *  eventName :tianma_vinfo_recommend_click
     */
    @JvmStatic
    fun reportVinfoRecommendClick(
        referrer: String?,
        sectionId: String?
    ) {
        // referrer is URI-encoded into slot 3, while sectionId goes into slot 4 unchanged.
        val reporter = InfoEyesEvent2().apply {
            setEventName("tianma_vinfo_recommend_click")
            setReferrer(referrer)
            setSectionId(sectionId)
        }
        InfoEyesManager.getInstance().report(
            false,
            PLAYER_SYSTEM,
            *reporter.toArray()
        )
    }

    /**
     *  code  :000122
     *  eventName :tianma_vinfo_undo_recommend_click
     */
    @JvmStatic
    fun reportVinfoUndoRecommendClick(
        referrer: String?,
        sectionId: String?
    ) {
        // Same parameters and order as reportVinfoRecommendClick, with referrer first.
        val reporter = InfoEyesEvent2().apply {
            setEventName("tianma_vinfo_undo_recommend_click")
            setReferrer(referrer)
            setSectionId(sectionId)
        }
        InfoEyesManager.getInstance().report(
            false,
            PLAYER_SYSTEM,
            *reporter.toArray()
        )
    }

    /**
     *  code  :000122
     *  eventName :tianma_endpage_recommend_click
     */
    @JvmStatic
    fun reportEndpageRecommendClick(
        sectionId: String?,
        referrer: String?
    ) {
        // Takes sectionId before referrer, the reverse of the vinfo recommend pair. Both are
        // strings, so swapped arguments still compile and land in the wrong slots.
        val reporter = InfoEyesEvent2().apply {
            setEventName("tianma_endpage_recommend_click")
            setSectionId(sectionId)
            setReferrer(referrer)
        }
        InfoEyesManager.getInstance().report(
            false,
            PLAYER_SYSTEM,
            *reporter.toArray()
        )
    }

    /**
     *  code  :000122
     *  eventName :tianma_endpage_undo_recommend_click
     */
    @JvmStatic
    fun reportEndpageUndoRecommendClick(
        sectionId: String?,
        referrer: String?
    ) {
        // Parameter order matches reportEndpageRecommendClick: sectionId, then referrer.
        val reporter = InfoEyesEvent2().apply {
            setEventName("tianma_endpage_undo_recommend_click")
            setSectionId(sectionId)
            setReferrer(referrer)
        }
        InfoEyesManager.getInstance().report(
            false,
            PLAYER_SYSTEM,
            *reporter.toArray()
        )
    }

    /**
     *  code  :000122
     *  eventName :tianma_vinfo_negative_click
     */
    @JvmStatic
    fun reportVinfoNegativeClick(
        sectionId: String?,
        referrer: String?
    ) {
        // The parameters run sectionId then referrer, while the setters run the other way;
        // placement follows toArray, not setter order.
        val reporter = InfoEyesEvent2().apply {
            setEventName("tianma_vinfo_negative_click")
            setReferrer(referrer)
            setSectionId(sectionId)
        }
        InfoEyesManager.getInstance().report(
            false,
            PLAYER_SYSTEM,
            *reporter.toArray()
        )
    }

    /**
     *  code  :000122
     *  eventName :tianma_vinfo_undo_negative_click
     */
    @JvmStatic
    fun reportVinfoUndoNegativeClick(
        sectionId: String?,
        referrer: String?
    ) {
        // Same argument order and fields as reportVinfoNegativeClick, under a different event
        // name.
        val reporter = InfoEyesEvent2().apply {
            setEventName("tianma_vinfo_undo_negative_click")
            setReferrer(referrer)
            setSectionId(sectionId)
        }
        InfoEyesManager.getInstance().report(
            false,
            PLAYER_SYSTEM,
            *reporter.toArray()
        )
    }

    /**
     *  code  :000122
     *  eventName :tianma_endpage_negative_click
     */
    @JvmStatic
    fun reportEndpageNegativeClick(
        sectionId: String?,
        referrer: String?
    ) {
        // Parameter order is sectionId then referrer, matching the other endpage methods.
        val reporter = InfoEyesEvent2().apply {
            setEventName("tianma_endpage_negative_click")
            setSectionId(sectionId)
            setReferrer(referrer)
        }
        InfoEyesManager.getInstance().report(
            false,
            PLAYER_SYSTEM,
            *reporter.toArray()
        )
    }

    /**
     *  code  :000122
     *  eventName :tianma_endpage_undo_negative_click
     */
    @JvmStatic
    fun reportEndpageUndoNegativeClick(
        sectionId: String?,
        referrer: String?
    ) {
        // Carries the same two fields as reportEndpageNegativeClick.
        val reporter = InfoEyesEvent2().apply {
            setEventName("tianma_endpage_undo_negative_click")
            setSectionId(sectionId)
            setReferrer(referrer)
        }
        InfoEyesManager.getInstance().report(
            false,
            PLAYER_SYSTEM,
            *reporter.toArray()
        )
    }

    /**
     *  code  :000122
     *  eventName :tianma_player_negative_click
     */
    @JvmStatic
    fun reportPlayerNegativeClick(
        sectionId: String?,
        referrer: String?
    ) {
        // The player methods take sectionId then referrer and fill slots 4 and 3 respectively.
        val reporter = InfoEyesEvent2().apply {
            setEventName("tianma_player_negative_click")
            setSectionId(sectionId)
            setReferrer(referrer)
        }
        InfoEyesManager.getInstance().report(
            false,
            PLAYER_SYSTEM,
            *reporter.toArray()
        )
    }

    /**
     *  code  :000122
     *  eventName :tianma_player_undo_recommend_click
     */
    @JvmStatic
    fun reportPlayerUndoRecommendClick(
        sectionId: String?,
        referrer: String?
    ) {
        // Fills the same two slots as the other player reports; only the event name differs.
        val reporter = InfoEyesEvent2().apply {
            setEventName("tianma_player_undo_recommend_click")
            setSectionId(sectionId)
            setReferrer(referrer)
        }
        InfoEyesManager.getInstance().report(
            false,
            PLAYER_SYSTEM,
            *reporter.toArray()
        )
    }

    /**
     *  code  :000122
     *  eventName :tianma_player_recommend_click
     */
    @JvmStatic
    fun reportPlayerRecommendClick(
        sectionId: String?,
        referrer: String?
    ) {
        // Of sectionId and referrer, only referrer is URI-encoded.
        val reporter = InfoEyesEvent2().apply {
            setEventName("tianma_player_recommend_click")
            setSectionId(sectionId)
            setReferrer(referrer)
        }
        InfoEyesManager.getInstance().report(
            false,
            PLAYER_SYSTEM,
            *reporter.toArray()
        )
    }

    /**
     *  code  :000122
     *  eventName :tianma_player_undo_recommend_click
     */
    @JvmStatic
    fun reportPlayerUndoRecommendAgainClick(
        sectionId: String?,
        referrer: String?
    ) {
        // Takes sectionId then referrer, like the other player reports.
        val reporter = InfoEyesEvent2().apply {
            setEventName("tianma_player_undo_recommend_click")
            setSectionId(sectionId)
            setReferrer(referrer)
        }
        InfoEyesManager.getInstance().report(
            false,
            PLAYER_SYSTEM,
            *reporter.toArray()
        )
    }
}
