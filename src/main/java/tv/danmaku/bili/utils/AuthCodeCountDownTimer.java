package tv.danmaku.bili.utils;

/**
 * The verification page's auth-code countdown that ZhimaWebContract's callback receives with an
 * auth result; the contract calls none of its members.
 */
public class AuthCodeCountDownTimer {
}
