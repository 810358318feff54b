/*
 * Mutable upload state: url, key, part count and size, and progress, exposed as Java fields.
 */
package com.bilibili.bfs

import kotlin.jvm.JvmField

class UploadInfo {
  @JvmField
  var url: String? = null
  @JvmField
  var key: String? = null
  @JvmField
  var partCount = 0
  @JvmField
  var partSize = 0
  @JvmField
  var progress = 0f
}
