/*
 * A process-wide registry that creates each monitor on first request, caches it by type key, and
 * dumps the collected samples to text files. collectLogFiles fetches the normal and choreographer
 * monitors, overwrites live-cpu.txt, live-memory.txt and live-frame.txt in the app's private
 * blog_live directory, and returns those files. Monitors are created lazily here, so the first
 * collection holds only what was gathered since that call.
 */
package com.bilibili.norraria.videoliveplayer.ui.monitor

import android.content.Context
import com.bilibili.base.BiliContext
import app.player.LiveLog
import tv.danmaku.android.log.BLog

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.util.HashMap

class MonitorManager private constructor() {
    private var appContext: Context? = null
    private val monitors = HashMap<String, BaseMonitor>()


    init {
        val app = BiliContext.getApplication()
        // Stays null when no application is available, and collectLogFiles then returns an empty
        // list.
        appContext = app?.applicationContext
    }

    companion object {
        /**
         * Built once on first access; the lazy delegate is synchronized by default.
         */
        val instance: MonitorManager by lazy {
            MonitorManager()
        }
    }

    /**
     * Unknown keys yield a plain BaseMonitor, which collects nothing.
     */
    private fun createMonitor(monitorType: String): BaseMonitor =
        when (monitorType) {
            "normal" -> NormalMonitor()
            "choreographer" -> ChoreographerMonitor()
            else -> BaseMonitor()
        }

    /**
     * Returns the cached monitor, or creates one and stores it, so each key maps to one instance
     * for the manager's life.
     */
    private fun getMonitor(monitorType: String): BaseMonitor {
        return monitors.getOrElse(monitorType) {
            createMonitor(monitorType)
        }.apply {
            if (!monitors.containsKey(monitorType)) {
                monitors[monitorType] = this
            }
        }
    }

    fun collectLogFiles(): List<File> {
        val files = mutableListOf<File>()
        val context = appContext ?: return files
        try {
            // These casts hold because createMonitor is the only source of map entries, and it
            // maps each of these keys to the matching subclass.
            val monitor = getMonitor("normal") as NormalMonitor
            //cpu 相关的文件
            val cpuFile = File("${context.getDir("blog_live", Context.MODE_PRIVATE)}/live-cpu.txt")
            if (!cpuFile.exists()) {
                cpuFile.createNewFile()
            }
            // FileOutputStream without append truncates, so each call rewrites the file; the
            // column legend is written after the samples, as the last line.
            PrintWriter(BufferedWriter(OutputStreamWriter(FileOutputStream(cpuFile), Charsets.UTF_8), 8 * 1024)).use { out ->
                for (item in monitor.getCpuSamples()) {
                    out.write(
                        item + " \n"
                    )
                }
                out.write("系统Cpu|appCpu")
            }
            //内存相关的文件
            val memoryFile = File("${context.getDir("blog_live", Context.MODE_PRIVATE)}/live-memory.txt")
            if (!memoryFile.exists()) {
                memoryFile.createNewFile()
            }
            PrintWriter(BufferedWriter(OutputStreamWriter(FileOutputStream(memoryFile), Charsets.UTF_8), 8 * 1024)).use { out ->
                for (item in monitor.getMemorySamples()) {
                    out.write(
                        item + " \n"
                    )
                }
                out.write("|进程名字|当前进程总内存|进程已用内存 ... |虚拟机内存上限|系统空闲内存|系统空闲可用总内存|系统内存不足的阀值")
            }

            //帧率相关的文件
            val choreographer = getMonitor("choreographer") as ChoreographerMonitor
            val choreographerFile = File("${context.getDir("blog_live", Context.MODE_PRIVATE)}/live-frame.txt")
            if (!choreographerFile.exists()) {
                choreographerFile.createNewFile()
            }
            PrintWriter(BufferedWriter(OutputStreamWriter(FileOutputStream(choreographerFile), Charsets.UTF_8), 8 * 1024)).use { out ->
                for (item in choreographer.getFrameTimestamps()) {
                    out.write(
                        item.toString() + " \n"
                    )
                }
            }
            // Files are added only after all three are written, so an IOException anywhere returns
            // an empty list.
            files.add(cpuFile)
            files.add(memoryFile)
            files.add(choreographerFile)
        } catch (e: IOException) {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e("MonitorManager", " get file error", e)
            }
        }

        return files
    }


}
