/*
 * Holds one home-feed statistics record as seven strings, each defaulting to empty so callers set
 * only what they know. Values are read through explicit getters and compared, hashed and printed
 * field by field.
 */
package com.bilibili.music.app.base.statistic

class HomeEvent(
        private val event_id: String = "",
        private val from: String = "",
        private val page: String = "",
        private val source: String = "",
        private val title: String = "",
        private val type: String = "",
        private val index: String = ""
) {


    fun getEvent_id(): String {
        return event_id
    }

    fun getFrom(): String {
        return from
    }

    fun getPage(): String {
        return page
    }

    fun getSource(): String {
        return source
    }

    fun getTitle(): String {
        return title
    }

    fun getType(): String {
        return type
    }

    fun getIndex(): String {
        return index
    }

    /**
     * Two events are equal only when every one of the seven fields matches. The identity check
     * short-circuits comparing an event with itself.
     */
    override operator fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is HomeEvent) return false
        if (event_id != other.event_id) return false
        if (from != other.from) return false
        if (page != other.page) return false
        if (source != other.source) return false
        if (title != other.title) return false
        if (type != other.type) return false
        if (index != other.index) return false
        return true
    }

    /**
     * Folds the seven field hashes with multiplier 31 in declaration order, so equal events hash
     * alike. With all fields empty each step adds 0, so the result is 0.
     */
    override fun hashCode(): Int {
        var result = event_id.hashCode()
        result = 31 * result + from.hashCode()
        result = 31 * result + page.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + index.hashCode()
        return result
    }

    override fun toString(): String {
        return "HomeEvent(event_id=$event_id, from=$from, page=$page, source=$source, title=$title, type=$type, index=$index)"
    }

}
