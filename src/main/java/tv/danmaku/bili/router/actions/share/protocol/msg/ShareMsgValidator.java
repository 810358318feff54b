/*
 * One check that each share message implements to say whether its parsed content is usable.
 */
package tv.danmaku.bili.router.actions.share.protocol.msg;

public interface ShareMsgValidator {
    boolean isValid();
}
