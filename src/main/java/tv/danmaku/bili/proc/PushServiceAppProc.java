/*
 * Runs only BaseAppProc's base setup, without the BaseBiliAppProc service stack.
 */
package tv.danmaku.bili.proc;

final class PushServiceAppProc extends BaseAppProc {
}
