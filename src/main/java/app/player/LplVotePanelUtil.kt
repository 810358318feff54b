package app.player

/**
 * The vote panel's choice while it is open: the player picked (-1 none) and the vote count
 * (-1 none); the panel resets both when it opens and when a match loads.
 */
object LplVotePanelUtil {

    private var selectedPlayerId = -1
    private var selectedNum = -1

    @JvmStatic
    fun getSelectedPlayerId(): Int = selectedPlayerId

    @JvmStatic
    fun setSelectedPlayerId(id: Int) {
        selectedPlayerId = id
    }

    @JvmStatic
    fun getSelectedNum(): Int = selectedNum

    @JvmStatic
    fun setSelectedNum(num: Int) {
        selectedNum = num
    }
}
