/*
 * Fallback process setup: the full BaseBiliAppProc behavior with nothing changed.
 */
package tv.danmaku.bili.proc;

final class DefaultAppProc extends BaseBiliAppProc {

}
