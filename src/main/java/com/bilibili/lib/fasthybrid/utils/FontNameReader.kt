/*
 * Reads a font's names from the name table of a TrueType/OpenType file. readNameTable clears the
 * shared fontNames map and steps past the 12-byte offset table. It then scans the 16-byte table
 * directory records for the "name" table and stores the string of each name record by its nameID.
 * getFontName then picks from that map. The object holds a single map, so getFontName reflects
 * only the last file read, and names parsed before an I/O error remain in the map.
 */
package com.bilibili.lib.fasthybrid.utils

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.charset.Charset

object FontNameReader {
    /**
     * 高保真的字体名来自于name table，这里直接解析字体文件的name table
     */

    //高保真字体名，有可能为null，优先取 nameID 为 4 的名称，再取 nameID 为 1 的名称
    private val fontNames = LinkedHashMap<Int, String>()

    /**
     * 优先使用name table中nameID为4的名称作为高保真字体名
     * 否则使用nameID为1的名称作为高保真字体名
     */
    fun getFontName(): String? {
        return when {
            fontNames.containsKey(4) -> fontNames[4] //nameID 4
            fontNames.containsKey(1) -> fontNames[1] //family
            else -> null
        }
    }

    /**
     * 入参为字体文件路径
     */
    @Throws(IOException::class)
    fun readNameTable(fileName: String) {
        // Clearing first means a rejected file, or one with no name table, makes getFontName
        // return null.
        fontNames.clear()
        val file = File(fileName)
        RandomAccessFile(file, "r").use {
            parseNameTable(it)
        }
    }


    @Throws(IOException::class)
    private fun parseNameTable(file: RandomAccessFile) {
        // The sfnt version is a 32-bit value read here as two shorts, so version 1.0 gives 1 then
        // 0; the third short is the table count.
        var shortData = file.readShort() // short
        val majorVersion = shortData
        shortData = file.readShort() // short
        val minorVersion = shortData
        shortData = file.readShort() // short
        val numberOfTables = shortData
        //只解析sfnt版本为1.0的字体
        if (majorVersion != 1.toShort() || minorVersion != 0.toShort()) {
            return
        }
        //跳过offset table，定位到table directory
        file.seek(12L)
        val bytes: ByteArray = ByteArray(4)
        val tableRecord = TableRecord()
        var fontNameTableFound = false
        // Each directory record is a 4-byte tag followed by checksum, offset and length as ints.
        for (i in 0 until numberOfTables) {
            file.read(bytes)
            tableRecord.tag = String(bytes, Charsets.UTF_8)
            tableRecord.checksum = file.readInt()
            tableRecord.offset = file.readInt()
            tableRecord.length = file.readInt()
            if ("name".equals(tableRecord.tag, ignoreCase = true)) {
                fontNameTableFound = true
                break
            }
            //validate
            val tagIsValid = (tableRecord.tag?.isNullOrEmpty() == false)
            if (!tagIsValid) {
                break
            }
        }
        if (!fontNameTableFound) {
            return
        }

        //Font Name Table Format
        file.seek(tableRecord.offset.toLong())
        val nameTableHeader = TripleHolder()
        // Name table header: format, record count, and offset of string storage from the table
        // start.
        nameTableHeader.first = file.readShort().toInt()
        nameTableHeader.second = file.readShort().toInt()
        nameTableHeader.third = file.readShort().toInt()

        val nameRecord = RectBounds()
        for (i in 0 until nameTableHeader.second as Int) {
            //nameRecord
            nameRecord.left = file.readShort().toInt()
            nameRecord.top = file.readShort().toInt()
            nameRecord.right = file.readShort().toInt()
            nameRecord.bottom = file.readShort().toInt()
            nameRecord.width = file.readShort().toInt()
            nameRecord.height = file.readShort().toInt()

            val filePointer = file.filePointer
            val fontNameBytes = ByteArray(nameRecord.width as Int)
            // The string starts at table offset + storage offset + record offset, e.g. 400 + 78 +
            // 12 = 490, and runs for length bytes.
            file.seek((tableRecord.offset + nameRecord.height as Int + nameTableHeader.third as Int).toLong())
            file.read(fontNameBytes)
            // Later records with the same nameID overwrite earlier ones. UTF-16 without a BOM is
            // decoded as big-endian.
            // Macintosh Roman records (platform 1, encoding 0) are single-byte text.
            val nameCharset = if (nameRecord.left == 1 && nameRecord.top == 0) Charsets.ISO_8859_1 else Charset.forName("utf-16")
            fontNames[nameRecord.bottom as Int] = String(fontNameBytes, nameCharset)
            // Going back to the saved pointer lets the next pass read the following record after
            // jumping to the string.
            file.seek(filePointer)
        }
    }
}
