package app.player

/**
 * 事件检查器
 */
interface ExposureChecker
