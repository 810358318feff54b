/*
 * Immutable pairing of a mod name with a file, with no behavior.
 */
package com.bilibili.app.comm.hybrid

import java.io.File

class ModFileEntry(val modName: String, val file: File)
