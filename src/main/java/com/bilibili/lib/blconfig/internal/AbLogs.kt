/*
 * Shared logger for this package, tagged with the AB label.
 */
package com.bilibili.lib.blconfig.internal

import com.bilibili.lib.foundation.log.Log2
import com.bilibili.lib.foundation.log.TaggedLogger

internal val log: TaggedLogger = Log2.forTag("ABs")
