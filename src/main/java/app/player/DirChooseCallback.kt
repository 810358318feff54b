/*
 * Receives the tapped file, plus a separate back action.
 */
package app.player

import java.io.File

interface DirChooseCallback {
    fun onFileSelected(file: File)
    fun onBack()
}
