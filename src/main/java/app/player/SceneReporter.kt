/*
 * Sends menu events through InfoEyesReporter. Each function builds a MoreMenuEvent with its own
 * fixed event code as arg2 and the caller's scene as arg3. The functions differ only in that code,
 * and each call sends exactly one event without checking the scene.
 */
package app.player

object SceneReporter {

    fun reportEvent43(scene: String) {
        // The code goes in as a string and matches the number in the function's name.
        InfoEyesReporter.send(MoreMenuEvent(arg2="43", arg3=scene))
    }

    fun reportEvent44(scene: String) {
        InfoEyesReporter.send(MoreMenuEvent(arg2="44", arg3=scene))
    }

    fun reportEvent28(scene: String) {
        InfoEyesReporter.send(MoreMenuEvent(arg2="28", arg3=scene))
    }

    fun reportEvent29(scene: String) {
        InfoEyesReporter.send(MoreMenuEvent(arg2="29", arg3=scene))
    }

    fun reportEvent45(scene: String) {
        InfoEyesReporter.send(MoreMenuEvent(arg2="45", arg3=scene))
    }

    fun reportEvent41(scene: String) {
        InfoEyesReporter.send(MoreMenuEvent(arg2="41", arg3=scene))
    }

    fun reportEvent42(scene: String) {
        InfoEyesReporter.send(MoreMenuEvent(arg2="42", arg3=scene))
    }

    fun reportEvent46(scene: String) {
        InfoEyesReporter.send(MoreMenuEvent(arg2="46", arg3=scene))
    }

    fun reportEvent47(scene: String) {
        InfoEyesReporter.send(MoreMenuEvent(arg2="47", arg3=scene))
    }

    fun reportEvent48(scene: String) {
        InfoEyesReporter.send(MoreMenuEvent(arg2="48", arg3=scene))
    }

    fun reportEvent31(scene: String) {
        InfoEyesReporter.send(MoreMenuEvent(arg2="31", arg3=scene))
    }

    fun reportEvent36(scene: String) {
        InfoEyesReporter.send(MoreMenuEvent(arg2="36", arg3=scene))
    }
}
