package app.player

/**
 * A gift combo's line (the socket's combo_send): who sent how many of which gift, with the
 * action's text. A gift message carries it as its badge.
 */
class ComboSendMessage {
    var userId: Long = 0
    var userName: String? = null
    var comboCount: Int = 0
    var giftName: String? = null
    var giftId: Long = 0
    var text: String? = null
}
