package app.player

/** A chat line whose user name is clickable: the live text base, which holds the name's click span. */
typealias ClickableUserText = BaseLiveText
