/*
 * Packs a list of files into a single zip archive at maximum compression, each stored under its
 * bare file name, and copyFileToStream streams one file into the zip stream that zipFiles opened.
 * zipFiles returns false for an empty list or when any step throws, logging the message.
 */
package com.bilibili.norraria.videoliveplayer.utils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import tv.danmaku.android.log.BLog

object FileZipper {
    fun zipFiles(inputFiles: List<File>, outputFile: File): Boolean {
        if (inputFiles.isEmpty()) return false
        if (outputFile.exists()) outputFile.delete()
        return try {
            // 显式声明zipOut类型
            val zipOut: ZipOutputStream = ZipOutputStream(
                BufferedOutputStream(FileOutputStream(outputFile))
            )
            // use closes the zip stream, which finishes the archive, and true is returned only
            // after that close succeeds.
            zipOut.use {
              it.setLevel(9)
              for (file in inputFiles) {
                // Two inputs with the same name in different folders make a duplicate entry, which
                // ZipOutputStream rejects with an exception, so the call returns false.
                it.putNextEntry(ZipEntry(file.getName()))
                copyFileToStream(file, it)
              }
            }
            true
        } catch (e: Exception) {
            BLog.e("zipFiles " + e.message)
            false
        }
    }

    @Throws(IOException::class)
    fun copyFileToStream(inputFile: File, outputStream: OutputStream) {
        // 显式声明input类型
        val input: BufferedInputStream = BufferedInputStream(FileInputStream(inputFile), 2048)
        // Only the input is closed here, and the output stays open for the next entry.
        input.use {
            val buffer = ByteArray(4096)
            var len: Int
            while (it.read(buffer).also { len = it } >= 0) {
                outputStream.write(buffer, 0, len)
            }
            outputStream.flush()
        }
    }
}
