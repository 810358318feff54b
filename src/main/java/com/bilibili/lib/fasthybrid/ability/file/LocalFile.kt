/*
 * Performs local file operations on the path held in basePath and returns each outcome as a
 * ReturnValue holding a result, a status code and a message. Most expected failures become a code
 * rather than an exception. Every method builds a java.io.File from basePath, checks whether the
 * path exists and whether it is a file or a directory, then does one operation. Code 0 means
 * success, 901 a missing path and 900 any other failure. Most methods are @Synchronized on the
 * instance, so calls on one object run one at a time, and unzip reads its archive twice: first to
 * total the size, then to extract.
 */
package com.bilibili.lib.fasthybrid.ability.file

import android.os.Build
import android.util.Base64
import app.player.ErrorReporter2
import util.HexUtils
import com.bilibili.commons.io.FileIo
import com.bilibili.lib.fasthybrid.files.AbsFile
import com.bilibili.lib.fasthybrid.files.ReturnValue
import okio.Okio
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.charset.Charset
import java.util.zip.ZipInputStream

/**
 * Each instance works on a single path taken from AbsFile.basePath, with AbsFile.name used only in
 * messages.
 */
class LocalFile : AbsFile() {

    /**
     * Returns the byte length of a regular file; a directory is rejected with 900 rather than
     * reporting its length.
     */
    @Synchronized
    override fun getFileInfo(): ReturnValue<Long>{
        val file = File(basePath)
        if (!file.exists()){
            return ReturnValue(null, 901, "fail file not exist")
        }else if (file.isDirectory){
            return ReturnValue(null, 900, "fail $name is a directory")
        }
        return ReturnValue(file.length(), 0, "getFileInfo:ok")
    }

    /**
     * Directories are refused, so this never removes a folder; a delete that returns false yields
     * the generic 900 result.
     */
    @Synchronized
    override fun removeFile(): ReturnValue<Any>{
        val file = File(basePath)
        if (!file.exists()){
            return ReturnValue(null, 901, "fail file not exist")
        }else if (file.isDirectory){
            return ReturnValue(null, 900, "illegal operation on a directory $name")
        }else if (file.delete()){
            return ReturnValue(null, 0, "removeSavedFile:ok")
        }
        return ReturnValue(null, 900, "unknown error")
    }

    /**
     * Lists only immediate child names, not full paths, in the order listFiles gives them; an
     * empty directory yields an empty list with code 0.
     */
    @Synchronized
    override fun readDir(): ReturnValue<List<String>>{
        val file = File(basePath)
        if (!file.exists()){
            return ReturnValue(null, 901, "fail no such file or directory $name")
        }else if (!file.isDirectory){
            return ReturnValue(null, 900, "fail not a directory $name")
        }
        val filesName = mutableListOf<String>()
        file.listFiles().forEach {
            filesName.add(it.name)
        }
        return ReturnValue(filesName, 0, "readdir:ok")
    }

    /**
     * The destination's parent directory must already exist, and an existing directory at the
     * destination is refused. An existing regular file there is left to File.renameTo, and a false
     * return from it gives 900.
     */
    @Synchronized
    override fun rename(newFile: AbsFile): ReturnValue<Any>{
        val file = File(basePath)
        if (!file.exists()){
            return ReturnValue(null, 901, "rename:fail no such file or directory $name")
        }
        val dstFile = File(newFile.basePath)
        if (!dstFile.parentFile.exists()){
            return ReturnValue(null, 901, "rename:fail no such file or directory $name")
        }
        if (dstFile.exists() && dstFile.isDirectory){
            return ReturnValue(null, 900, "rename:fail RET ALREADY EXISTS")
        }
        if (file.renameTo(dstFile)){
            return ReturnValue(null, 0, "rename:ok")
        }
        return ReturnValue(null, 900, "rename:fail operate file $name")
    }

    /**
     * Any existing path, whether a file or a directory, is refused first. With recursive true,
     * missing parents are made by mkdirs; otherwise mkdir returns false when the parent is absent,
     * giving 900.
     */
    @Synchronized
    override fun makeDir(recursive: Boolean): ReturnValue<Any>{
        val file = File(basePath)
        if (file.exists()){
            return ReturnValue(null, 900, "fail file already exists $name")
        }
        if (if (recursive) file.mkdirs() else file.mkdir() ){
            return ReturnValue(null, 0, "mkdir:ok")
        }
        return ReturnValue(null, 900, "fail operate file $name")
    }

    //打开并读取文件，读取Json、二进制等内容时，需要将编码进行转换。
    @Synchronized
    fun fetchStats(encoding: String): ReturnValue<String>{
        val file = File(basePath)
        if (!file.exists()){
            return ReturnValue(null, 901, "fail no such file or directory $name")
        }else if (file.isDirectory){
            return ReturnValue(null, 900, "illegal operation on a directory $name")
        }
        // A known text charset reads the whole file as a string. Otherwise base64 and hex turn the
        // raw bytes into an encoded string; for example, the bytes 0x48 0x69 come back as "SGk="
        // in base64.
        val chartset = getCharset(encoding)
        return try {
            chartset?.let {
                ReturnValue(file.readText(it), 0, "readFile:ok")
            }?: run {
                when{
                    encoding == "base64" ->{
                        Okio.buffer(Okio.source(file)).use {
                            ReturnValue(it.readByteString().base64(), 0, "readFile:ok")
                        }
                    }
                    encoding == "binary" ->{
                        ReturnValue(String(file.readBytes(), Charsets.ISO_8859_1), 0, "readFile:ok")
                    }
                    encoding == "hex" ->{
                        Okio.buffer(Okio.source(file)).use {
                            ReturnValue(HexUtils.bytesToHex(it.readByteArray()), 0, "readFile:ok")
                        }
                    }
                    else ->{
                        ReturnValue(null, 900, "fail invalid encoding $encoding")
                    }
                }
            }
        } catch (e: Exception) {
            // Any read or encoding exception, such as an unreadable file, becomes 900 instead of
            // propagating.
            ReturnValue(null, 900, "fail operate file $name")
        }
    }

    @Synchronized
    @Throws(IOException::class)
    override fun writeFile(data: String, encoding: String): ReturnValue<Any>{
        // The old file is deleted and recreated empty before any decoding is done. createNewFile
        // runs outside the try, so an IOException there reaches the caller, as the @Throws
        // declares.
        val file = File(basePath)
        if (!file.parentFile.exists()){
            return ReturnValue(null, 901, "fail no such file or directory $name")
        }
        if (file.isDirectory){
            return ReturnValue(null, 900, "fail illegal operation on a directory $name")
        }
        if (file.exists()){
            file.delete()
        }
        file.createNewFile()
        val chartset = getCharset(encoding)
        return try {
            if (chartset != null){
                file.writeText(data, chartset)
            }else{
                when{
                    encoding == "base64" ->{
                        // Base64.decode throws IllegalArgumentException on malformed input, and
                        // the first catch turns that into the decode failure message after
                        // removing the file.
                        file.writeBytes(Base64.decode(data, Base64.DEFAULT))
                    }
                    encoding == "hex" ->{
                        // A null result from hexToBytes ends the call with 900 before any bytes
                        // are written.
                        file.writeBytes(HexUtils.hexToBytes(data)?: return ReturnValue(null, 900, "fail invalid data for hex decode"))
                    }
                    else ->{
                        if (file.exists()){
                            file.delete()
                        }
                        return ReturnValue(null, 900, "fail invalid encoding $encoding")
                    }
                }
            }
            ReturnValue(null, 0, "writeFile:ok")
        } catch (e: IllegalArgumentException) {
            ErrorReporter2.report(e)
            if (file.exists()){
                file.delete()
            }
            ReturnValue(null, 900, "fail to decode content to encoding")
        } catch (e: Exception) {
            ErrorReporter2.report(e)
            if (file.exists()){
                file.delete()
            }
            // Other exceptions hand their own message to the caller when one exists, after the
            // partial file has been deleted.
            ReturnValue(null, 900, e.message?:"writeFile: fail exception occur")
        }
    }

    @Synchronized
    override fun removeDir(recursive: Boolean): ReturnValue<Any>{
        // Without recursive, File.delete succeeds only on an empty directory, so a non-empty one
        // gives 900. deleteRecursively removes the contents first and reports false if any part
        // could not be deleted.
        val file = File(basePath)
        if (!file.exists()){
            return ReturnValue(null, 901, "fail no such file or directory $name")
        }else if (!file.isDirectory){
            return ReturnValue(null, 900, "fail not a directory $name")
        }else if (recursive){
            if (file.deleteRecursively()){
                return ReturnValue(null, 0, "rmdir:ok")
            }else{
                return ReturnValue(null, 900, "fail operate file $name")
            }
        }else if (file.delete()){
            return ReturnValue(null, 0, "rmdir:ok")
        }
        return ReturnValue(null, 900, "fail operate file $name")
    }

    @Synchronized
    override fun unlink(): ReturnValue<Any>{
        // Makes the same checks as removeFile but returns unlink messages; directories are
        // refused.
        val file = File(basePath)
        if (!file.exists()){
            return ReturnValue(null, 901, "fail no such file or directory $name")
        }else if (file.isDirectory){
            return ReturnValue(null, 900, "fail operation not permitted, unlink $name")
        }else if (file.delete()){
            return ReturnValue(null, 0, "unlink:ok")
        }
        return ReturnValue(null, 900, "fail unlink file")
    }

    override fun checkAccess(): ReturnValue<Any>{
        return try {
            val file = File(basePath)
            if (!file.exists()){
                ReturnValue(null, 901, "fail no such file or directory $name")
            }else{
                ReturnValue(null, 0, "access:ok")
            }
        } catch (e: Exception) {
            ReturnValue(null, 900, "fail no such file or directory $name")
        }
    }

    @Synchronized
    @Throws(IOException::class)
    override fun appendFile(data: String, encoding: String): ReturnValue<Any>{
        // Unlike writeFile, this requires an existing file and never creates one.
        val file = File(basePath)
        if (!file.exists()){
            return ReturnValue(null, 901, "fail no such file or directory $name")
        }
        if (file.isDirectory){
            return ReturnValue(null, 900, "fail illegal operation on a directory, open $name")
        }
        val charset = getCharset(encoding)
        var rand: RandomAccessFile? = null
        try {
            rand = RandomAccessFile(file, "rw")
            // Seeking to the current length makes every call append after the existing bytes. The
            // finally block closes the RandomAccessFile on every path, including the early return
            // for an invalid encoding.
            rand.seek(rand.length())
            if (charset != null){
                rand.write(data.toByteArray(charset))
            }else{
                when{
                    encoding == "base64" -> rand.write(Base64.decode(data, Base64.DEFAULT))
                    encoding == "binary" -> rand.write(data.toByteArray())
                    encoding == "hex" -> rand.write(HexUtils.hexToBytes(data))
                    else -> {
                        return ReturnValue(null, 900, "fail invalid encoding $encoding")
                    }
                }
            }
            return ReturnValue(null, 0, "appendFile:ok")
        } catch (e: Exception) {
            // A failure is reported and then falls through to the 900 result below; bytes already
            // written by this call stay in the file.
            ErrorReporter2.report(e)
        } finally {
            rand?.close()
        }
        return ReturnValue(null, 900, "fail append file $name")
    }

    @Synchronized
    @Throws(IOException::class)
    fun unzip(targetPath: AbsFile, maxSize: Long): ReturnValue<Any>{
        // The archive must exist, and so must the parent of the target directory; the target
        // itself is created as entries are extracted.
        val file = File(basePath)
        if (!file.exists() || !File(targetPath.basePath).parentFile.exists()){
            return ReturnValue(null, 901, "fail no such file or directory, unzip $name -> ${targetPath.name}")
        }
        var zipInputStream: ZipInputStream? = null
        try {
            try {
                // From API level N, ZipInputStream accepts a charset for entry names, so names are
                // decoded as GBK there; older levels use the constructor without a charset.
                zipInputStream = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ZipInputStream(FileInputStream(file), Charset.forName("gbk"))
                } else {
                    ZipInputStream(FileInputStream(file))
                }
            } catch (e: Exception) {
                return ReturnValue(null, 900, "unzip:fail unzip failed")
            }
            // First pass: sums the uncompressed sizes of all non-directory entries and
            // checks them against maxSize before anything is written. For example, three 40-byte
            // files with maxSize 100 give 120, so the archive is rejected and the target is left
            // untouched.
            zipInputStream?.let {
                try {
                    var totalSize = 0L
                    var zipEntry = it.nextEntry
                    while (zipEntry != null){
                        if (!zipEntry.isDirectory){
                            totalSize += if (zipEntry.size >= 0) zipEntry.size else countEntryBytes(it)
                        }
                        // Skips the rest of this entry's data so the next header can be read.
                        // Entries without a size in the header are counted by reading their data.
                        it.closeEntry()
                        zipEntry = it.nextEntry
                    }
                    // A total equal to maxSize is still accepted; only a strictly larger total
                    // fails.
                    if (totalSize > maxSize){
                        it.close()
                        return ReturnValue(null, 900, "unzip:fail exceeded the maximum size of the file storage limit")
                    }
                } catch (e: Exception) {
                    it.close()
                    return ReturnValue(null, 900, "unzip:fail unzip failed")
                }
                it.close()
            }
        }finally {
            zipInputStream?.close()
        }
        // The second pass reopens the archive, because the first stream has been read through and
        // closed.
        try {
            zipInputStream = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ZipInputStream(FileInputStream(file), Charset.forName("gbk"))
            } else {
                ZipInputStream(FileInputStream(file))
            }
            var zipEntry = zipInputStream.nextEntry
            while (zipEntry != null){
                val filename = targetPath.basePath + File.separator +zipEntry.name
                // reject entries that would land outside the target directory
                val targetDir = File(targetPath.basePath).canonicalPath
                val entryPath = File(filename).canonicalPath
                // Canonical paths resolve ".." segments. With target /data/t, the entry "../x"
                // becomes /data/x and is rejected, while "a/b" becomes /data/t/a/b and passes.
                // Entries extracted before a rejected one stay on disk.
                if (entryPath != targetDir && !entryPath.startsWith(targetDir + File.separator)){
                    return ReturnValue(null, 900, "unzip:fail unzip failed")
                }
                if (!zipEntry.isDirectory){
                    val zipFile = File(filename)
                    // Parent directories are made on demand, because a file entry may come before
                    // its directory entry or have no directory entry at all.
                    if (!zipFile.parentFile.exists()){
                        zipFile.parentFile.mkdirs()
                    }
                    copyZipEntry(zipInputStream, filename)
                }else{
                    val dir = File(filename)
                    FileIo.forceMkdir(dir)
                }
                // closeEntry skips any data the copy left unread and moves the stream to the next
                // entry header.
                zipInputStream.closeEntry()
                zipEntry = zipInputStream.nextEntry
            }
        } catch (e: Exception) {
            return ReturnValue(null, 900, "unzip:fail unzip failed")
        }finally {
            zipInputStream?.close()
        }
        return ReturnValue(null, 0, "unzip:ok")
    }

    /**
     * Maps encoding names to text charsets. Names such as base64 and hex, and unknown names,
     * return null; callers then handle base64 and hex as byte encodings and report any other name
     * as an invalid encoding.
     */
    private fun getCharset(encoding: String): Charset?{
        return when(encoding){
            "ascii" -> Charsets.US_ASCII
            "latin1", "binary" -> Charsets.ISO_8859_1
            "utf8", "utf-8", "" -> Charsets.UTF_8
            "utf16le", "ucs2", "ucs-2", "utf-16le" -> Charset.forName("UTF-16LE")
            else -> null
        }
    }

    @Throws(IOException::class)
    private fun countEntryBytes(inputStream: ZipInputStream): Long{
        val buffer = ByteArray(4096)
        var count = 0L
        var bytesRead = inputStream.read(buffer)
        while (bytesRead != -1) {
            count += bytesRead
            bytesRead = inputStream.read(buffer)
        }
        return count
    }

    @Throws(IOException::class)
    private fun copyZipEntry(inputStream: ZipInputStream, filename: String){
        val outputStream = BufferedOutputStream(
                FileOutputStream(filename))
        try {
            var bytesRead: Int
            val buffer = ByteArray(4096)
            bytesRead = inputStream.read(buffer)
            while (bytesRead != -1) {
                outputStream.write(buffer, 0, bytesRead)
                bytesRead = inputStream.read(buffer)
            }
        } finally {
            outputStream.close()
        }
    }

    companion object
}
