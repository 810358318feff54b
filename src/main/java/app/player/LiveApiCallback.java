package app.player;

import com.bilibili.okretro.ApiCallback;

/**
 * The callback of the live API's calls that the live client hands back (a sent danmaku) and of
 * the chat's live requests: the payload of a code-0 answer goes to onSuccess, an error to onError.
 */
public abstract class LiveApiCallback<T> extends ApiCallback<T> {
}
