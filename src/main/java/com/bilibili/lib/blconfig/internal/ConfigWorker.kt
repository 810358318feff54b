/*
 * Downloads and installs new config data whenever a newer header version is announced.
 * onVersionChanged pushes version strings into a subject, and a pipeline on the io scheduler
 * parses them, drops versions that failed before or are not newer than the stored header version,
 * then fetches the item describing that version. If the item's data version differs from the
 * stored one, the worker first tries to rebuild the file from a diff with the file migrator, and
 * otherwise falls back to a full download. A file reaches saver only when its MD5 matches the
 * item, and the header and data versions in the store advance only after saver returns.
 */
package com.bilibili.lib.blconfig.internal

import app.player.Closeables.closeQuietly
import com.bilibili.lib.blconfig.internal.BlConfigSettings as CommonContext
import com.bilibili.lib.foundation.log.asTag
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JSON
import kotlinx.serialization.serializer
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSource
import okio.HashingSource
import okio.Okio
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject

internal class ConfigWorker(
    internal val saver: (zipSource: BufferedSource, context: DataVersionStore) -> Unit,
    private val context: DataVersionStore
) {

    private val logger = "${context.type.label}.Worker".asTag()
    /**
     * Fed by onVersionChanged; the backpressure stage keeps only the latest pending version while
     * an earlier one is still being processed.
     */
    private val versionSubject = PublishSubject.create<String>()
    /**
     * Header versions that hit a non-IO failure; they are filtered out of later notifications.
     */
    private val failedIds = ConcurrentHashMap<Long, Any>()
    private val clearFailedIds = { failedIds.clear() }

    init {
        versionSubject.onBackpressureLatest()
            .observeOn(Schedulers.io())
            .serialize()
            .map { it.toLongOrNull() }
            .filter { it != null && !failedIds.containsKey(it) }
            .filter { it!! > context.getHeaderVersion() }.map {
                return@map try {
                    val currentItem = fetchItem(it!!)
                    currentItem to it
                } catch (e: Exception) {
                    failedIds[it!!] = this
                    null
                }
            }.filter { it != null && it.first != null }.doOnNext {
                val headerVer = it!!.second
                // Checked again because the item was fetched over the network after the first
                // check.
                if (headerVer > context.getHeaderVersion()) {
                    val item = it.first!!
                    logger.debug(item.toString())
                    val currentDataVer = context.getDataVersion()
                    // The data is unchanged, so only the header version moves (for example from 5
                    // to 7) and nothing is downloaded.
                    if (item.cv == currentDataVer) {
                        context.setHeaderVersion(headerVer)
                        return@doOnNext
                    }

                    // Files are named label_dataVersion.json, so current data 3 lives in
                    // label_3.json and a new cv of 4 lands in label_4.json.
                    val baseFile = File(context.envContext.baseDir, context.type.label + "_" + currentDataVer + ".json")
                    val target = File(context.envContext.baseDir, context.type.label + "_" + item.cv + ".json")
                    val filer = CommonContext.fileMigrator
                    // Diffs are keyed by the data version they patch from; the patch path needs a
                    // migrator, the old file on disk and a matching diff.
                    val diffUrl = item.diffs[context.getDataVersion()]
                    if (filer != null && baseFile.exists() && diffUrl != null) {
                        try {
                            val byteSource = download(diffUrl).body()!!
                            try {
                                val temp = File(context.envContext.baseDir, context.type.label + "_" + item.cv + ".patch")
                                val tempSink = Okio.sink(temp)
                                try {
                                    // A partially written patch is removed before the error
                                    // propagates.
                                    try {
                                        byteSource.source().readAll(tempSink)
                                    } catch (e: IOException) {
                                        temp.delete()
                                        throw e
                                    }
                                } finally {
                                    closeQuietly(tempSink)
                                }
                                try {
                                    // The migrator builds target from baseFile plus the patch; the
                                    // patch file is deleted whether or not this succeeds.
                                    filer.invoke(baseFile, target, temp)
                                } finally {
                                    temp.delete()
                                }
                                // Hashes the rebuilt file by reading it fully into a blackhole
                                // sink; hex() yields lowercase hex, which is why the expected md5
                                // is lowercased.
                                val targetDigest = HashingSource.md5(Okio.source(target))
                                val targetBuffer = Okio.buffer(targetDigest)
                                try {
                                    targetBuffer.readAll(Okio.blackhole())
                                } finally {
                                    closeQuietly(targetBuffer)
                                }
                                val srcDigest = targetDigest.hash().hex()
                                if (srcDigest == item.md5.toLowerCase()) {
                                    val zipSource = openZipSource(target)
                                    try {
                                        saver.invoke(zipSource, context)
                                    } finally {
                                        closeQuietly(zipSource)
                                    }
                                    logger.debug("patch success")
                                    // Versions are stored only after saver returns, so a throwing
                                    // saver leaves the old versions in place.
                                    context.setHeaderVersion(headerVer)
                                    context.setDataVersion(item.cv)
                                    baseFile.delete()
                                    return@doOnNext
                                }
                                // On a digest mismatch the rebuilt file is discarded and control
                                // falls through to the full download.
                                target.delete()
                            } finally {
                                closeQuietly(byteSource)
                            }
                        } catch (e: IOException) {
                            logger.warn(e, "IO Failed")
                            target.delete()
                        } catch (e: Exception) {
                            logger.warn(e, "Apply patch failed")
                            target.delete()
                        }
                    }

                    try {
                        val byteSource = download(item.url).body()!!
                        // The MD5 is computed while the body streams into target, so no second
                        // read of the file is needed.
                        val digestSource = HashingSource.md5(byteSource.source())
                        val bufferedSource = Okio.buffer(digestSource)
                        try {
                            val targetSink = Okio.sink(target)
                            try {
                                bufferedSource.readAll(targetSink)
                            } finally {
                                closeQuietly(targetSink)
                            }
                        } finally {
                            closeQuietly(bufferedSource)
                        }
                        val actualDig = digestSource.hash().hex()
                        // The versions and the old file change only on a digest match.
                        if (actualDig == item.md5.toLowerCase()) {
                            val zipSource = openZipSource(target)
                            try {
                                saver.invoke(zipSource, context)
                            } finally {
                                closeQuietly(zipSource)
                            }
                            context.setHeaderVersion(headerVer)
                            context.setDataVersion(item.cv)
                            baseFile.delete()
                        }
                        return@doOnNext
                    } catch (e: IOException) {
                        target.delete()
                        logger.warn(e, "IO failed")
                    } catch (e: Exception) {
                        target.delete()
                        failedIds[headerVer] = this
                        logger.warn(e, "Something error")
                    }
                }
            }

            .subscribe()
    }

    /**
     * Entry point from ConfigValue.setValue; null versions are ignored, and nothing is queued
     * while environmentKey is empty.
     */
    fun onVersionChanged(version: String?) {
        logger.debug("${context.type.label},ver: $version")
        if (version != null && CommonContext.environmentKey != "")
            versionSubject.onNext(version)
    }

    /**
     * Requests baseUrl/environmentKey_version.zip (version 7 gives a name ending in _7.zip),
     * unzips the body and parses it leniently into CStruct to pick the current item. A failed
     * status or an IOException returns null, while parse errors propagate to the caller.
     */
    private fun fetchItem(version: Long): CItem? {
        try {
            val client = CommonContext.getClientFactory.invoke()
            val request = Request.Builder()
                .url("${context.baseUrl}/${CommonContext.environmentKey}_$version.zip")
                .build()
            val resp = client.newCall(request).execute()
            if (resp.isSuccessful) {
                return JSON.nonstrict.parse(CStruct::class.serializer(), resp.unzipBody().string()).getCurrentItem()
            }
            resp.close()
        } catch (e: IOException) {
            logger.warn(e, "IO failed")
        }
        return null
    }

    /**
     * Returns only a successful response, which the caller must close; other statuses are closed
     * and thrown as IOException, so callers take their IO catch path.
     */
    private fun download(outUrl: String): Response {
        val client = CommonContext.getClientFactory.invoke()
        val request = Request.Builder()
            .url(outUrl)
            .build()
        val response = client.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException("Unexpected: $response")
        }
        return response
    }
}
