/*
 * Handles the loadFont call from the hybrid runtime. It parses the JSON argument, resolves the
 * path either through the blfile protocol or under the package root, and reads the font's name
 * table. Relative paths are checked against the root by canonical path before use. Failures while
 * resolving the path and a missing file both return code 901 with the same message. On success the
 * name from FontNameReader is wrapped under data with code 0.
 */
package com.bilibili.lib.fasthybrid.ability.ui.game

import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.ability.file.PackageFileManager
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.utils.FontNameReader
import java.io.File
import org.json.JSONObject

class LoadFontAbility(private val fileSystemManager: PackageFileManager) : HybridAbility {

    private val supportedMethods = arrayOf("loadFont")
    private var enabled = false


    override fun getMethodNames(): Array<String> {
        return supportedMethods
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Returns null when the argument can't be parsed or the method name isn't loadFont; otherwise
     * it returns a wrapped JSON string.
     */
    override fun invokeSync(methodName: String, arg: String?, extra: String?, invoker: CallMonitor): String? {
        val args = (BridgeArgs.parseJsonArg(methodName, arg, extra, invoker)
                ?: return null)
        when (methodName) {
            "loadFont" -> {
                val path = args["path"] as String
                var file: File
                // "blfile" paths use the file protocol, others are relative to the package root
                if (path.startsWith("blfile")) {
                    // Any error while resolving a blfile path is reported as a missing file.
                    file = try {
                        File(fileSystemManager.resolveProtocolPath(path, getUserId()))
                    } catch (e: Exception) {
                        return BridgeArgs.wrapResult(BridgeArgs.emptyObject,
                                901,
                                "fail load font, file not exists.").toString()
                    }
                } else {
                    file = try {
                        File(fileSystemManager.packageRootDir, path).also {
                            // require throws when the path escapes the root, for example ../x.ttf,
                            // and the catch maps that to code 901.
                            require(isInsideDir(it, File(fileSystemManager.packageRootDir, ".")))
                        }
                    } catch (e: Exception) {
                        return BridgeArgs.wrapResult(BridgeArgs.emptyObject,
                                901,
                                "fail load font, file not exists.").toString()
                    }
                }
                if (file.exists()) {
                    // The name table is read first, and getFontName is called right after it on
                    // the same reader.
                    FontNameReader.readNameTable(file.absolutePath)
                    return BridgeArgs.wrapResult(JSONObject().put("data", FontNameReader.getFontName()),
                            0, "loadFont:ok").toString()
                } else {
                    return BridgeArgs.wrapResult(BridgeArgs.emptyObject,
                            901,
                            "fail load font, file not exists.").toString()
                }
            }

        }
        return null
    }

    private fun getUserId() = PassportManager.getUserId()

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved before the check.
     */
    private fun isInsideDir(file: File, dir: File): Boolean {
        val base = dir.canonicalPath
        val target = file.canonicalPath
        // Appending a separator stops a sibling such as /data/pkg2 from matching a root of
        // /data/pkg; a root that already ends in a separator is used as is.
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        return target == base || target.startsWith(prefix)
    }

}
