/*
 * Converts a brpc SuggestReply into a SearchSuggest. Each item's count picks the subtype: PGC_NEW
 * makes a PgcSugWord, USER_NEW makes a UserSugWord, and anything else makes a plain
 * SearchSuggestItem. All three go through fillCommonFields and carry the reply's requestId as
 * trackId. Fields are copied by the pairings written here, not by matching names; title, for
 * instance, comes from subtitle. Changes must follow these assignments exactly.
 */
package app.player

import com.bilibili.search.api.SearchOfficialVerify
import com.bilibili.search.api.SearchSuggest
import com.bilibili.search.api.Tag
import com.bilibili.search.api.suggest.PgcSugWord
import com.bilibili.search.api.suggest.SearchSuggestItem
import com.bilibili.search.api.suggest.UserSugWord
import com.bilibili.search.stardust.suggest.SugType

fun SuggestReply.toSearchSuggest(): SearchSuggest {
    val suggest = SearchSuggest().also {
        it.trackId = this.requestId
        // A null itemsList gives an empty list, not null.
        it.list = this.itemsList?.map { item ->
            when (item.count) {
                SugType.PGC_NEW.value -> item.toPgcWord(it.trackId)
                SugType.USER_NEW.value -> item.toUserWord(it.trackId)
                else -> {
                    item.toGenericWord(it.trackId)
                }
            }
        } ?: listOf()
    }
    return suggest
}

private fun SuggestItem.toGenericWord(trackId: String?): SearchSuggestItem {
    return SearchSuggestItem().also {
        fillCommonFields(it, this, trackId)
    }
}

private fun SuggestItem.toPgcWord(trackId: String?): PgcSugWord {
    return PgcSugWord().also {
        fillCommonFields(it, this, trackId)
        // Widens the numeric weight into the Float rating field.
        it.rating = this.weight.toFloat()
        it.vote = this.level
        it.styles = this.footer
        it.style = this.label
        it.label = this.badge
    }
}

private fun SuggestItem.toUserWord(trackId: String?): UserSugWord {
    return UserSugWord().also {
        fillCommonFields(it, this, trackId)
        it.fans = this.rank
        it.level = this.position
        it.archives = this.style
        // An item without extra leaves mOfficial null.
        it.mOfficial = this.extra?.toOfficialVerify()
    }
}

private fun SuggestExtra.toOfficialVerify(): SearchOfficialVerify {
    return SearchOfficialVerify().also {
        it.type = this.type
        it.desc = this.desc
    }
}

private fun fillCommonFields(target: SearchSuggestItem, origin: SuggestItem, trackId: String?) {
    target.title = origin.subtitle
    target.from = origin.keyword
    target.goTo = origin.tag
    target.uri = origin.desc
    target.keyword = origin.cover
    target.sugType = origin.icon
    target.position = origin.type
    target.cover = origin.url
    target.termType = origin.count
    // The score becomes a Float coverSize, so very large values can lose precision.
    target.coverSize = origin.score.toFloat()
    target.param = origin.trace
    // Badges come from the nested items, and null nested items give an empty list.
    target.badges = origin.itemsList?.map { it.toTag() } ?: listOf()
    target.trackId = trackId
}

/**
 * Copies the text and the day and night colour and style fields one to one.
 */
private fun SuggestItemEntry.toTag(): Tag {
    return Tag().also {
        it.text = this.text
        it.textColor = this.textColor
        it.textColorNight = this.textColorNight
        it.bgColor = this.bgColor
        it.bgColorNight = this.bgColorNight
        it.borderColor = this.borderColor
        it.borderColorNight = this.borderColorNight
        it.bgStyle = this.bgStyle
    }
}
