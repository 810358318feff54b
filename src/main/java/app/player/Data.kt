package app.player

/**
 * 设备原始数据：main 中的字段逐项写入设备信息，propery 与 sys 整体写入
 */
data class Data(val main: Map<String, String>, val propery: Map<String, String>, val sys: Map<String, String>)
