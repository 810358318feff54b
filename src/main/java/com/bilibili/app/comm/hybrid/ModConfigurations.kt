/*
 * Holds the URL match rules parsed from each mod's config.json and maps a request URL to a file
 * inside a mod. reloadAll rebuilds the whole list from the pool given to setPool and registers the
 * pool's resources with ModResourceRegistry; loadModConfig replaces one mod's entries. resolveFile
 * uses the first matching non-prefix rule, or the URL path on the pages host. It splits that path
 * into a mod name and a file path and asks the registry for the file. The copy-on-write list lets
 * lookups iterate a snapshot while a worker thread changes entries.
 */
package com.bilibili.app.comm.hybrid

import android.content.Context
import android.net.Uri
import android.support.annotation.VisibleForTesting
import android.support.annotation.WorkerThread
import android.util.JsonReader
import android.util.Log
import com.bilibili.app.comm.bh.report.WebPerfReport
import com.bilibili.lib.mod.ModResource
import com.bilibili.lib.mod.ModResourcePool
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

internal class ModConfigurations : ResourceResolver {

    @JvmField
    val configs = CopyOnWriteArrayList<UrlMatchRule>()

    private var modPool: ModResourcePool? = null

    fun setPool(pool: ModResourcePool?) = synchronized(this) {
        modPool = pool
    }

    override fun findRule(url: String): UrlMatchRule? {
        // Prefix rules are skipped. The first match in list order wins, so the order of the config
        // files decides ties.
        return configs.firstOrNull { !it.isPrefixMatch() && it.matches(url) }
    }

    override fun resolveFile(context: Context, url: Uri, offlineScheme: String?): File? {
        // Matches only when the whole URL equals offlineScheme; a null offlineScheme never
        // matches.
        if (url.toString() == offlineScheme) {
            if (url.host == "pages.webhost.example") {
                WebPerfReport.getInstance().offline = 1
            }
        }
        if (!ModResourceRegistry.hasModResources()) return null

        val rule = findRule(url.toString())
        // A matching rule is used only when it is schemeless; its target becomes the mod path.
        var path = rule?.takeIf { it.isSchemeless() }?.run {
            if (url.toString() == offlineScheme) {
                WebPerfReport.getInstance().offline = 1
            }
            getTarget()
        }

        // Fallback for the pages host: the URL path, such as "/modA/index.html", is used as the
        // mod path.
        if (path == null && url.host == "pages.webhost.example") {
            path = url.path
        }

        if (path.isNullOrEmpty()) return null

        // For example, "/modA/js/app.js" splits into ("modA", "js/app.js").
        val (modName, fileTarget) = ConfigParser.splitModPath(path)
        if (modName == null) return null

        val file = ModResourceRegistry.getModFile(modName, fileTarget)
        if (file == null && WebDebugLog.isDebugEnabled()) {
            WebDebugLog.warn("'$fileTarget' not found in mod '$modName'")
        }
        return file
    }

    @WorkerThread
    internal fun loadModConfig(modResource: ModResource) {
        // Without a config.json, this mod's existing entries are left untouched.
        val configFile = modResource.findFile("config.json") ?: return

        val configEntry = ModFileEntry(modResource.version, configFile)
        // The version string is used as the mod name, as in reloadAll, so removeModEntries matches
        // entries by it.
        val modName = modResource.version
        ConfigParser.removeModEntries(configs, modName)
        val newConfigs = ConfigParser.parseConfigFile(configEntry)
        configs.addAll(newConfigs)
    }

    /**
     * Load config json files from the mod resource pool.
     */
    @WorkerThread
    internal fun reloadAll() {
        // Clearing happens before the pool checks, so a missing or empty pool leaves no rules at
        // all.
        configs.clear()

        val pool = modPool ?: return
        if (!pool.hasEntries()) {
            return
        }

        val modResources = pool.resources
        ModResourceRegistry.setModResources(modResources)

        val configEntries = modResources.mapNotNull {
            val configFile = it.findFile("config.json") ?: return@mapNotNull null
            ModFileEntry(it.version, configFile)
        }

        // Parsed rules are appended straight into configs in pool order.
        configEntries.asSequence()
            .map { ConfigParser.parseConfigFile(it) }
            .flatMap { it.asSequence() }
            .toCollection(configs)
        if (configs.size > 100) {
            Log.w("ModConfigurations", "100 entries !")
        }
        Log.d("ModConfigurations", configs.toString())
    }

    companion object ConfigParser {

        @VisibleForTesting

        fun splitModPath(modPath: String): Pair<String?, String> {
            // Requires a non-empty path, because first() throws on an empty string. resolveFile
            // checks for this before calling.
            var start = if (modPath.first() == '/') 1 else 0
            val end = modPath.indexOf('/', startIndex = start)
            // Covers a path with no slash after the name and an empty name. For example,
            // "/index.html" gives indexOf = -1, and "//a" gives end 1 = start 1; both return
            // (null, "").
            if (end <= start) {
                return Pair(null, "")
            }
            val modName = modPath.substring(start, end)
            start = end + 1
            val fileTarget = modPath.substring(start)
            return Pair(modName, fileTarget)
        }

        @VisibleForTesting

        fun parseEntries(jsonReader: JsonReader, modName: String): List<UrlMatchRule> {
            val result = ArrayList<UrlMatchRule>()
            // Any error stops the parse, and the rules read so far are still returned.
            try {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    val entry = parseEntry(jsonReader, modName)
                    result.add(entry)
                }
                jsonReader.endObject()
            } catch (e: Exception) {
                Log.w("ModConfigurations", "error reading config object, skip", e)
            }
            return result
        }

        private fun parseEntry(jsonReader: JsonReader, modName: String): UrlMatchRule {
            // Each top-level key is a URL pattern. Only the "url" member of its object is kept, as
            // the target; other members are skipped.
            val urlPattern = jsonReader.nextName()
            val config = UrlMatchRule(urlPattern, modName)
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                val name = jsonReader.nextName()
                if ("url" == name) {
                    config.setTarget(jsonReader.nextString())
                } else {
                    jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
            return config
        }

        private fun parseConfigFile(entry: ModFileEntry): List<UrlMatchRule> {
            try {
                // use closes the reader, and an IOException such as an unreadable file yields no
                // rules.
                entry.file.reader().buffered().use { bufferedReader ->
                    val reader = JsonReader(bufferedReader)
                    return ConfigParser.parseEntries(reader, entry.modName)
                }
            } catch (e: IOException) {
                return emptyList()
            }

        }

        @VisibleForTesting
        @WorkerThread
        fun removeModEntries(list: CopyOnWriteArrayList<UrlMatchRule>, modName: String) {
            // Matches are collected first and then removed in one removeAll, which copies the list
            // once.
            val removing = list.filter { it.getModName() == modName }
            list.removeAll(removing)
        }

    }

}
