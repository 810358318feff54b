/*
 * Works out where the blv8 and bcanvas native libraries are and emits them to an Rx Single
 * subscriber as a map from library file name to a path or a bare library name. When the debug
 * config turns remote loading off, it emits bare names straight away. Otherwise it looks up the
 * mall module locally and checks that both .so files exist. If the module is missing, it downloads
 * it only when the constructor flag allows. Each branch ends in an onSuccess or onError call and
 * reports a bcanvasModLoad success-rate event, except the debug branch, which reports nothing.
 * Successful branches store both locations in V8SoLoader's shared fields, which later loadSoPaths
 * calls return without running this class again.
 */
package app.player

import android.os.Bundle
import com.bilibili.lib.fasthybrid.HybridEnv.DebugConfig
import com.bilibili.lib.fasthybrid.packages.PackageEntry
import com.bilibili.lib.fasthybrid.packages.PackageListener
import com.bilibili.lib.fasthybrid.packages.PackageLoader
import com.bilibili.lib.fasthybrid.packages.exceptions.PackageLoadException
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import java.io.File
import rx.Single
import rx.SingleSubscriber
import tv.danmaku.android.log.BLog

/**
 * mFetchFromRemote only matters when no local package is found: it decides between a remote
 * download and an immediate error.
 */
internal class SoLoadSubscriber(private val mFetchFromRemote: Boolean) :
        Single.OnSubscribe<Map<String, String>> {

    /**
     * Single.create calls this once per subscription, so every subscriber reruns the whole lookup
     * and reporting.
     */
    override fun call(t: SingleSubscriber<in Map<String, String>>) {
        loadSo(t)
    }

    fun loadSo(subscriber: SingleSubscriber<in Map<String, String>>) {
        // The constructor already records a first split, so each later split measures from this
        // point.
        val timeLog = TimeLog("time_trace", "getBCanvasSoPath")
        // The bare names "blv8" and "bcanvas" are what V8SoLoader.loadV8So and loadCanvasSo
        // compare against to choose System.loadLibrary over System.load with an absolute path.
        if (!DebugConfig.useRemote()) {
            V8SoLoader.v8SoPath = "blv8"
            V8SoLoader.canvasSoPath = "bcanvas"
            subscriber.onSuccess(
                    mapOf(
                            "libblv8.so" to V8SoLoader.v8SoPath!!,
                            "libbcanvas.so" to V8SoLoader.canvasSoPath!!
                    )
            )
            return
        }
        var modName = "and-bcanvas"
        // Both the local lookup and any download use the same module name, so the test flag
        // switches the whole pipeline to the test package.
        if (DebugConfig.testSo()) {
            modName = "test-v8-bcanvas"
        }
        val entry = PackageLoader.findPackage(
                "mall", modName
        )

        // loading so from local pkg
        timeLog.addSplit("getEntrySync")
        // A local entry settles the result here, even when its files are missing; the remote
        // download is never tried in that case.
        if (entry != null) {
            BLog.d("V8_SO_LOADER", "bcanvas mod fetched path: ${entry.path}")
            V8SoLoader.v8SoPath = "${entry.path}/libblv8.so"
            V8SoLoader.canvasSoPath = "${entry.path}/libbcanvas.so"
            // For example, an entry path of /data/pkg gives /data/pkg/libblv8.so and
            // /data/pkg/libbcanvas.so. Both must exist or the subscriber gets an error.
            if (File(V8SoLoader.v8SoPath!!).exists() && File(V8SoLoader.canvasSoPath!!).exists()) {
                // The silent update is requested only after both files are confirmed, and the
                // current emission still uses the paths already found.
                PackageLoader.updateSilently("mall", modName)
                timeLog.addSplit("updateSilently")
                timeLog.printSplits()

                // upload success log
                SmallAppReporter.reportTimeLog(
                        "loadBaseResource", "loadBcanvas", timeLog, kv = *arrayOf("modVer", entry.version)
                )
                SmallAppReporter.reportSuccessRate("bcanvasModLoad", true)
                subscriber.onSuccess(
                        mapOf(
                                "libblv8.so" to V8SoLoader.v8SoPath!!,
                                "libbcanvas.so" to V8SoLoader.canvasSoPath!!
                        )
                )
            } else {
                // local so file not exist
                SmallAppReporter.reportEvent(
                        "loadBaseResource",
                        "loadBcanvas",
                        msg = "fetch bcanvas so fail, file not exist",
                        kv = *arrayOf("modVer", entry.version)
                )
                SmallAppReporter.reportSuccessRate("bcanvasModLoad", false)
                // A code of -1 marks failures found by this class, as opposed to codes passed
                // through from PackageLoader's onError.
                subscriber.onError(PackageLoadException(-1, "mod fetch bcanvas so fail"))
            }
            return
        }
        // With no local package and remote fetching off, the module is still queued for a silent
        // update before the error is emitted.
        if (!mFetchFromRemote) {
            // no need to fetch from remote, update silently and report error
            PackageLoader.updateSilently("mall", modName)
            SmallAppReporter.reportSuccessRate("bcanvasModLoad", false)
            subscriber.onError(PackageLoadException(-1, "can not find local bcanvas so"))
            return
        }
        BLog.d("V8_SO_LOADER", "start fetch bcanvas so")

        // no local pkg, do fetch from remote
        val bundle = Bundle()
        // The result is delivered asynchronously: the listener's onError or onLoaded completes the
        // subscriber, not this method.
        PackageLoader.loadPackage("mall", modName, bundle,
                object : PackageListener {
                    private var mCancelled: Boolean = false

                    override fun isActive(): Boolean {
                        return mCancelled
                    }

                    override fun onStart(entry: PackageEntry) {}

                    override fun onError(pkg: PackageEntry, code: Int, msg: String) {
                        SmallAppReporter.reportEvent(
                                "loadBaseResource",
                                "loadBcanvas",
                                msg = msg,
                                kv = *arrayOf(
                                        "modVer", pkg.version,
                                        "code", code.toString() + ""
                                )
                        )
                        SmallAppReporter.reportSuccessRate("bcanvasModLoad", false)
                        subscriber.onError(PackageLoadException(code, "mod fetch bcanvas so fail: " + msg))
                    }

                    override fun onLoaded(pkg: PackageEntry) {
                        // These strings are built before pkg.path is checked, which is why the
                        // null test comes first in the condition below.
                        val v8Path = pkg.path + "/libblv8.so"
                        val canvasPath = pkg.path + "/libbcanvas.so"
                        if (pkg.path == null || !File(v8Path).exists() || !File(canvasPath).exists()) {
                            SmallAppReporter.reportEvent(
                                    "loadBaseResource",
                                    "loadBcanvas",
                                    msg = "fetch bcanvas so fail, can not find so",
                                    kv = *arrayOf(
                                            "modVer", pkg.version,
                                            "code", pkg.toString()
                                    )
                            )
                            SmallAppReporter.reportSuccessRate("bcanvasModLoad", false)
                            subscriber.onError(PackageLoadException(-1, "mod fetch bcanvas so fail"))
                            return
                        }
                        V8SoLoader.v8SoPath = pkg.path + "/libblv8.so"
                        V8SoLoader.canvasSoPath = pkg.path + "/libbcanvas.so"
                        BLog.d("V8_SO_LOADER", "fetch bcanvas so success: path " + pkg.path)
                        // This split covers the time from the local lookup to the end of the
                        // download.
                        timeLog.addSplit("getEntrySuc")
                        timeLog.printSplits()
                        SmallAppReporter.reportTimeLog(
                                "loadBaseResource",
                                "loadBcanvas",
                                timeLog, kv = *arrayOf("modVer", pkg.version)
                        )
                        SmallAppReporter.reportSuccessRate("bcanvasModLoad", true)
                        subscriber.onSuccess(
                                mapOf(
                                        "libblv8.so" to V8SoLoader.v8SoPath!!,
                                        "libbcanvas.so" to V8SoLoader.canvasSoPath!!
                                )
                        )
                    }
                }, true)
    }

}
