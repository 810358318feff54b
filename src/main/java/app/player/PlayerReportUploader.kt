/*
 * Collects the player log files for one day, zips them into the app's external log folder and
 * uploads the archive through a router action, returning the download URL from the response.
 * uploadPlayerReport builds the archive path and filters log files by name. zipLogFiles then
 * streams each file in through copyStream, and the upload response is parsed last. Any failure
 * along the way yields an empty string instead of a URL.
 */
package app.player

import android.content.Context
import android.os.Bundle
import com.bilibili.lib.router.Router
import org.json.JSONObject
import tv.danmaku.android.log.BLog
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object PlayerReportUploader {

    /**
     * 打包上传日志（一般是main 和 ijkservice）,返回下载地址，没有则为""
     */
    @JvmStatic
    fun uploadPlayerReport(context: Context?): String? {
        try {
            // Returns "" for a null context, or when getExternalFilesDir returns null because
            // external storage is unavailable.
            context ?: return ""
            // 压缩包名为带时间戳的player_report.zip
            val logDir = context.getExternalFilesDir("log") ?: return ""
            if (!logDir.exists()) {
                logDir.mkdirs()
            }

            val sb = StringBuilder()
            sb.append(logDir.absolutePath)
            // Ensures exactly one slash before the name, e.g. "<dir>/log" becomes
            // "<dir>/log/player_report_<millis>.zip".
            if (!logDir.absolutePath.endsWith("/")) {
                sb.append("/")
                sb.append("player_report_")
                sb.append(System.currentTimeMillis())
            } else {
                sb.append("player_report_")
                sb.append(System.currentTimeMillis())
            }
            sb.append(".zip")
            val zipName = sb.toString()
            val reportFile = File(zipName)
            //获取1天的日志文件
            val logFiles = mutableListOf<File>()
            // Keeps only names containing "ijkservice" or "main". If BLog returns null, logFiles
            // stays empty, so zipping fails and "" is returned.
            val files = BLog.getLogFilesByDate(1, Date(System.currentTimeMillis()))
            files?.forEach {
                if (it.name.contains("ijkservice")) {
                    logFiles.add(it)
                } else if (it.name?.contains("main") == true) {
                    logFiles.add(it)
                }
            }
            if (!zipLogFiles(logFiles, reportFile)) {
                return ""
            }

            val bundle = Bundle()
            bundle.putString("bundle_upload_feedback_file_path", reportFile.absolutePath)
            // The action receives the zip path in the bundle; its result is cast to a nullable
            // String.
            val response = Router.getGlobal().withExtras(bundle).open("action://bangumi/feedback/upload-feedback-file/") as String?

            return if (response != null) {
                // Reads data.url; a missing key or wrong type throws, and the catch below turns
                // that into "".
                val jsonObj = JSONObject(response)
                val data = jsonObj.get("data") as JSONObject
                val downloadUrl = data.get("url") as String
                downloadUrl
            } else {
                ""
            }
        } catch (e: Exception) {

        }
        return ""
    }

    /**
     * 将已存在的log文件zip压缩
     *
     * @return true 表示已经成功压缩
     */
    private fun zipLogFiles(files: MutableList<File>?, targetZipFile: File): Boolean {
        // Returns false for a null or empty list or for any exception while writing; otherwise
        // returns true once every file is added.
        var zos: ZipOutputStream? = null
        var bis: BufferedInputStream? = null
        files ?: return false
        if (files.isEmpty()) {
            return false
        }
        try {
            val out = FileOutputStream(targetZipFile)
            zos = ZipOutputStream(BufferedOutputStream(out))
            // Level 9 is the maximum Deflater compression.
            zos.setLevel(9)

            files.forEach {
                val fis = FileInputStream(it)
                bis = BufferedInputStream(fis, 2048)

                // Each entry uses the bare file name, so the archive is flat.
                val entryName = it.name
                val ze = ZipEntry(entryName)
                zos!!.putNextEntry(ze)
                copyStream(bis!!, zos!!)
                bis!!.close()
            }
        } catch (e: Exception) {
            return false
        } finally {
            try {
                // Closing zos writes the zip's central directory; the archive is incomplete until
                // then.
                zos?.close()
            } catch (e: IOException) {
            }

            try {
                bis?.close()
            } catch (e: IOException) {
            }

        }
        return true
    }

    /**
     * Copies in 8196-byte chunks until read returns -1 or 0, then flushes. An IOException is
     * reported and not rethrown, so zipLogFiles continues with the next file.
     */
    private fun copyStream(instream: InputStream, outstream: OutputStream) {
        val buffer = ByteArray(8196)
        var len: Int
        try {
            len = instream.read(buffer)
            while (len > 0) {
                outstream.write(buffer, 0, len)
                len = instream.read(buffer)
            }
            outstream.flush()
        } catch (e: IOException) {
            ErrorReporter2.report(e)
        }

    }
}
