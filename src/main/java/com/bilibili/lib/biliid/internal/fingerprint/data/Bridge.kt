/*
 * Loads the biliid native library when the object is first used, and exposes native calls for
 * properties, root, emulator checks, files and commands.
 */
package com.bilibili.lib.biliid.internal.fingerprint.data

object Bridge {

    init {
        System.loadLibrary("biliid")
    }

    external fun property(data: MutableMap<String, String>): Boolean

    external fun root(): Boolean

    external fun emulator(): String

    external fun checkFileExist(path: String): Boolean

    external fun read(path: String): ByteArray

    external fun exec(cmd: String): ByteArray

}
