/*
 * Turns feed-card interactions into analytics events and sends most of them twice. One copy is a
 * positional InfoEyes record under "001365", sent by EventParams.report. The other is a keyed map
 * sent through EventReporter2 under an id built by sendEvent. Card events flow from
 * reportNeuronEvent through buildParams, then report, toMap and sendEvent; tab shows skip
 * buildParams. The constructor's pageType picks the module and page segments of every id and the
 * page_from and page_id values, while promo only decides the style column.
 */
package app.player

import android.net.Uri
import com.bilibili.lib.infoeyes.InfoEyesManager
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.model.HasFooterEntrance
import com.bilibili.pegasus.promo.PromoCardInfo

class CardReporter(private val promo: PromoCardInfo?, private val pageType: Int) {
    /**
     * All fields are nullable, and defaults are applied only when values are written out, so in
     * both outputs a null looks the same as an omitted argument.
     */
    private class EventParams(
        val event: String? = null,
        val style: String? = null,
        val param: String? = null,
        val title: String? = null,
        val gotoUrl: String? = null,
        val subGoto: String? = null,
        val subParam: String? = null,
        val pageFrom: String? = null,
        val pageId: String? = null,
        val fromType: String? = null,
        val state: String? = null,
        val upId: String? = null,
        val rid: String? = null,
        val tid: String? = null,
        val trackId: String? = null,
        val cardType: String? = null
    ) {
        /**
         * Positional: reordering shifts every column after it. trackId and cardType are not
         * included; only toMap carries them. Empty fields fall back to toMap's defaults ("0" or "").
         */
        fun encodeFields(): Array<String> {
            // Each value is URI-encoded, and pipe characters are removed from the title before
            // encoding, which toMap does not do.
            return arrayOf(
                Uri.encode(this.event ?: ""),
                Uri.encode(this.style ?: "0"),
                Uri.encode(this.param ?: "0"),
                Uri.encode(this.title?.replace("|", "") ?: ""),
                Uri.encode(this.gotoUrl ?: ""),
                Uri.encode(this.subGoto ?: ""),
                Uri.encode(this.subParam ?: "0"),
                Uri.encode(this.pageFrom ?: "0"),
                Uri.encode(this.pageId ?: "0"),
                Uri.encode(this.fromType ?: ""),
                Uri.encode(this.state ?: ""),
                Uri.encode(this.upId ?: "0"),
                Uri.encode(this.rid ?: "0"),
                Uri.encode(this.tid ?: "0")
            )
        }

        fun report() {
            val manager = InfoEyesManager.getInstance()
            val fields = this.encodeFields()
            manager.report(false, "001365", *fields)
        }
    }

    fun reportTabShow(tabId: String?) {
        // Only event, page_from and page_id are set. Here page_from is the raw pageType, so
        // pageType 42 reports "42", whereas buildParams maps unlisted types to "0".
        val params = EventParams("tab_show", pageFrom = this.pageType.toString(), pageId = tabId)
        params.report()
        // The tab id becomes the page-name suffix and the neuron segment is "0": pageType 2 with
        // tab "7" gives "traffic.operation-7.0.show".
        this.sendEvent(tabId, "0", "show", this.toMap(params))
    }

    fun reportCardClick(item: BasicIndexItem?, gotoUrl: String?, param: String?) {
        reportNeuronEvent("card_click", "main-card", item, gotoUrl = gotoUrl, param = param, neuronEventType = "click")
    }

    fun reportTabCardShow(item: BasicIndexItem?) {
        reportNeuronEvent("tab_card_show", "card", item, neuronEventType = "show")
    }

    fun reportUpClick(item: BasicIndexItem?) {
        reportCardEvent("up_click", "up-click", item)
    }

    fun reportHotAggreClick(item: BasicIndexItem?) {
        // This id has no "0" segment, unlike sendEvent's format: pageType 1 gives
        // "tm.recommend.main-card.hot-aggre.click". No InfoEyes record is sent for it.
        val event = module() + "." + pageName() + ".main-card.hot-aggre.click"
        val footer = (item as? HasFooterEntrance)?.getFooterEntrance()
        var id: String? = null
        // A hotword id of 0 counts as absent and is sent as an empty string, as are a missing
        // footer and an item without footer support.
        if (footer != null && footer.hotwordId != 0L) {
            id = footer.hotwordId.toString()
        }

        EventReporter2.reportClick(false, event, mapOf("hot_avcard" to (item?.param ?: ""), "hot_aggre_id" to (id ?: "")))
    }

    fun reportConvergeClick(item: BasicIndexItem?, displayId: Int, convergeType: Int, convergeId: String?, convergeName: String?) {
        val item = item ?: return
        // The id is fixed and ignores pageType and promo; a null item has already returned above,
        // so nothing is sent for it.
        val event = "tm.aiconverge-list.main-card.0.click"
        val map = mutableMapOf<String, String?>(
            "event" to "card_click",
            "param" to (item.param ?: "0"),
            "title" to (item.title ?: ""),
            "goto" to (item.cardGoto ?: ""),
            "from_type" to (item.fromType ?: ""),
            "up_id" to (item.args?.upId?.toString() ?: "0"),
            "type" to "traffic",
            "card_type" to (item.cardType ?: ""),
            "display_id" to displayId.toString())
        map["converge_type"] = convergeType.toString()
        map["converge_id"] = convergeId ?: ""
        map["converge_name"] = convergeName ?: ""
        EventReporter2.reportClick(false, event, map)
    }

    fun reportMoreClick(item: BasicIndexItem?) {
        reportNeuronEvent("more", "more", item, neuronEventType = "click")
    }

    /**
     * Arguments are forwarded by position, so type lands in gotoUrl and extra in param, and the
     * neuron type is always click.
     */
    @JvmOverloads
    fun reportCardEvent(event: String?, neuronEvent: String?, item: BasicIndexItem?, state: String? = null, type: String? = null, extra: String? = null) {
        reportNeuronEvent(event, neuronEvent, item, state, type, extra, "click")
    }

    fun reportNeuronEvent(event: String?, neuronEvent: String?, item: BasicIndexItem?, state: String? = null, gotoUrl: String? = null, param: String? = null, neuronEventType: String = "click") {
        val item = item ?: return
        val params: CardReporter.EventParams = this.buildParams(event, item, state, gotoUrl, param)
        params.report()
        var pageId: String? = null
        // Only operation pages (2 and 32) put the page id into the event name; on channel detail
        // (3) the channel id travels only in the page_id field.
        if (this.pageType == 2 || this.pageType == 32) {
            pageId = params.pageId
        }
        val map = this.toMap(params)

        // converge_type exists only in this map, not in the InfoEyes columns; missing args or a
        // missing type yield "0".
        map["converge_type"] = item.args?.convergeType?.toString() ?: "0"

        this.sendEvent(pageId, neuronEvent, neuronEventType, map)
    }

    fun sendEvent(pageName: String?, neuronEvent: String?, eventType: String, data: MutableMap<String, String>?) {
        val page = this.pageName()
        // A null or blank page name adds no suffix: pageType 1 with neuron "main-card" and click
        // gives "tm.recommend.main-card.0.click".
        val suffix = if (pageName.isNullOrBlank()) "" else "-$pageName"
        val event = String.format("%s.%s.%s.0.%s", module(), page + suffix, neuronEvent ?: "0", eventType)

        // type is set before the branches, so any non-null map is non-empty by then, and the calls
        // without extras run only when data is null; an existing type key is overwritten.
        data?.put("type", "traffic")
        // An eventType other than show or click sends nothing here, though callers have already
        // sent the InfoEyes record.
        when (eventType) {
            "show" -> {
                if (data != null && data.isNotEmpty()) {
                    EventReporter2.reportShowWithExtras(false, event, data)
                } else {
                    EventReporter2.reportShow(false, event)
                }
            }
            "click" -> {
                if (data != null && data.isNotEmpty()) {
                    EventReporter2.reportClick(false, event, data)
                } else {
                    EventReporter2.reportClick(false, event)
                }
            }
        }
    }

    private fun buildParams(event: String?, item: BasicIndexItem, state: String?, gotoUrl: String?, param: String?): CardReporter.EventParams {
        // A null event defaults to card_click, so reportCardEvent with a null event still logs a
        // click record.
        val event = event ?: "card_click"
        var subGoto: String? = null
        var subParam: String? = null
        var item = item
        val superItem = item.superItem
        // For a card nested in a super item, the nested card's goto and param become the sub
        // fields, and every main field, including page id and args, comes from the super item. For
        // example, child goto "av" and param "5" under parent param "9" give param "9", sub_goto
        // "av" and sub_param "5".
        if (superItem != null) {
            subGoto = item.goTo
            subParam = item.param
            item = superItem
        }

        return EventParams(
            event,
            this.promoType(),
            item.param,
            item.title,
            item.cardGoto,
            if (gotoUrl.isNullOrBlank()) subGoto else gotoUrl,
            if (param.isNullOrBlank()) subParam else param,
            when (this.pageType) {
                // page_from keeps only the listed page types; 42 and any unknown type fall back to
                // "0".
                1, 2, 3, 4, 32 -> this.pageType.toString()
                else -> "0"
            },
            when (this.pageType) {
                // page_id is the tab id on operation pages and the channel id on channel detail;
                // other pages leave it null, which is written as "0".
                2, 32 -> item.tabId
                3 -> item.channelId.toString()
                else -> null
            },
            item.fromType,
            if (state.isNullOrBlank()) item.args?.state else state,
            item.args?.upId?.toString(),
            item.args?.rid?.toString(),
            item.args?.tid?.toString(),
            item.args?.trackId,
            item.cardType
        )
    }

    /**
     * Uses the same defaults as encodeFields but keeps values unencoded and pipes in the title,
     * and adds track_id and card_type. It returns a fresh mutable map so callers can add keys such
     * as converge_type.
     */
    private fun toMap(params: CardReporter.EventParams): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["event"] = params.event ?: ""
        map["style"] = params.style ?: "0"
        map["param"] = params.param ?: "0"
        map["title"] = params.title ?: ""
        map["goto"] = params.gotoUrl ?: ""
        map["sub_goto"] = params.subGoto ?: ""
        map["sub_param"] = params.subParam ?: "0"
        map["page_from"] = params.pageFrom ?: "0"
        map["page_id"] = params.pageId ?: "0"
        map["from_type"] = params.fromType ?: ""
        map["state"] = params.state ?: ""
        map["up_id"] = params.upId ?: "0"
        map["rid"] = params.rid ?: "0"
        map["tid"] = params.tid ?: "0"
        map["track_id"] = params.trackId ?: ""
        map["card_type"] = params.cardType ?: ""
        return map
    }

    private fun promoType(): String? {
        // Without a promo the style is null and is reported as "0"; an alternate-style promo gives
        // "3", any other promo "2".
        return if (this.promo != null) if (this.promo.isAlternateStyle()) "3" else "2" else null
    }

    private fun pageName(): String {
        return when (this.pageType) {
            1 -> "recommend"
            2 -> "operation"
            3 -> "channel-detail"
            4 -> "hot-tab"
            32 -> "channel-detail-operation"
            42 -> "hot-page"
            else -> "0"
        }
    }

    private fun module(): String {
        // Module prefix of event ids: operation and channel pages share "traffic", and the two hot
        // pages share "creation".
        return when (this.pageType) {
            1 -> "tm"
            2, 3, 32 -> "traffic"
            4, 42 -> "creation"
            else -> "0"
        }
    }

    companion object
}
