package tv.danmaku.bili.cb;

/**
 * The message that AuthResultObservable hands its observers when an identity verification
 * returns; its observers read nothing from it beyond its arrival.
 */
public class AuthResultCbMsg {
}
