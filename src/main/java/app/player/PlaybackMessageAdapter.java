/*
 * Lets the adapter chain react to player messages. handleMessage runs this class's
 * handlePlayerMessage first and then the chain, and returns true if either consumed the message.
 * Attaching the view gives the controller the UI handler and starts a resolve task. Message 10211
 * later installs a playback listener and attaches the core to the container. Message 20100 keeps
 * re-posting itself with one PlaybackSnapshot whose fields serve as poll state. The
 * bufferingActive flag and the single cached listener are shared between attachPlaybackListener,
 * the listener itself and onDestroy.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.norraria.blps.playerwrapper.adapter.MediaPlayerAdapter;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.lib.media.resource.MediaResource;

import tv.danmaku.android.util.WeakCallbackHandler;

/**
 * Chain adapter that handles player message codes 10201, 10211 and 20100, sends the resolve and
 * load outcomes (10100, 10101, 10202, 10302) as events, and registers playback listeners on the
 * player core.
 */
public class PlaybackMessageAdapter extends MediaPlayerAdapter {

    private PlayerContext.PlayerControllerListener playbackListener;
    private boolean bufferingActive = false;

    /**
     * Final, so subclasses hook in through onPlayerViewAttached instead; the reattach runs before
     * the chain's own onViewCreated.
     */
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        onPlayerViewAttached(view, bundle);
        super.onViewCreated(view, bundle);
    }

    public void onPlayerViewAttached(View view, Bundle bundle) {
        if (getContext() != null) {
            reattachPlayer();
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Both handlers always run, this one first and then super, because super sits on the left
        // of the OR and is never short-circuited.
        boolean flag = handlePlayerMessage(msg);
        return super.handleMessage(msg) || flag;
    }

    public boolean handlePlayerMessage(Message msg) {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        boolean flag = false;
        switch (msg.what) {
            // The engine's resolve and load outcomes reach the chain's listeners as the player's
            // events, as the demand player's context sends them.
            case 10100:
                logEvent("BasePlayerEventResolveBegin");
                break;
            case 10101:
                logEvent("BasePlayerEventResolveSuccess", getPlayerParams());
                break;
            case 10202:
                logEvent("BasePlayerEventResolveFailed");
                break;
            case 10302:
                logEvent("BasePlayerEventMediaPlayerLoadFailed");
                break;
            case 10201:
                handleBufferingStart((Boolean) msg.obj);
                flag = true;
                break;
            case 10211: {
                ViewGroup group = getContainerView();
                attachPlaybackListener();
                PlayerContext playerCore = getPlayerCore();
                // Attaching is skipped when the core already sits in this container, so a repeated
                // 10211 leaves it where it is.
                if (playerCore != null && !playerCore.isAttachedTo(group)) {
                    playerCore.attachToView(group);
                }
                flag = true;
            }
            break;
            case 20100: {
                // polls the playback position every 500 ms until it moves by less than 5 s or after three larger jumps
                MediaPlayerAdapter.PlaybackSnapshot info = (MediaPlayerAdapter.PlaybackSnapshot) msg.obj;
                if (info != null && getPlayerCore() != null && !isReadyToPlay()) {
                    // The snapshot's fields are reused as loop state: height counts large jumps,
                    // width holds the last seen position, and timestamp is carried through
                    // unchanged.
                    int preSize = info.height;
                    int target = info.width;
                    int newPos = getPlayerCore().getCurrentPosition();
                    long dur = info.timestamp;
                    if (newPos != target && getCurrentState() != 1) {
                        // Example: target 10000, newPos 16000 and count 0 give a 6000 ms jump, so
                        // count becomes 1 and polling goes on. newPos 12000 gives a 2000 ms jump
                        // and ends polling, as would any jump once count has reached 3.
                        if (Math.abs(newPos - target) >= 5000 && preSize < 3) {
                            preSize += 1;
                        } else {
                            sendEmptyCommand(20100);
                            onRenderStop();
                            flag = true;
                            break;
                        }
                    } else {
                        // An unchanged position, or state 1, does not count as a jump; the poll
                        // repeats with the same target and the same count.
                        newPos = target;
                    }
                    sendEmptyCommand(20100);
                    info.width = newPos;
                    info.height = preSize;
                    info.timestamp = dur;
                    // The same snapshot object is posted again after 500 ms with the updated
                    // fields.
                    sendCommand(20100, info, 500L);
                } else {
                    // A missing snapshot, a missing core or isReadyToPlay ends the loop at once.
                    sendEmptyCommand(20100);
                    onRenderStop();
                }
                flag = true;
            }
            break;
        }
        return flag;
    }

    /**
     * The listener is created once and kept, so onDestroy can remove that same instance;
     * addPlayerControllerListener is still called with it on every call.
     */
    protected void attachPlaybackListener() {
        PlayerContext playerCore = getPlayerCore();
        if (playerCore != null) {
            if (playbackListener == null) {
                playbackListener = (event, args) -> {
                    if (event == 235) {
                        bufferingActive = false;
                    }
                };
            }
            playerCore.addPlayerControllerListener(playbackListener);
            // A new IjkPlayerAdapter is set only while bufferingActive is false. That happens on
            // the first call, and again only after the listener sees event 235 and clears the
            // flag.
            if (!bufferingActive) {
                playerCore.setPlayerProvider(new IjkPlayerAdapter());
                bufferingActive = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed only if one was ever created and a core is still reachable.
        if (playbackListener != null) {
            PlayerContext playerCore = getPlayerCore();
            if (playerCore != null) {
                playerCore.removePlayerControllerListener(playbackListener);
            }
        }
    }

    /**
     * Runs only with a context: it points the controller at the UI handler, hides the controller
     * at once, then starts a task through submitTask with no callback.
     */
    private void reattachPlayer() {
        Context context = getContext();
        if (context != null) {
            WeakCallbackHandler weakcallbackhandler = getUiHandler();
            getPlayerWrapper().setHandler(weakcallbackhandler);
            if (getVideoInfo() != null) {
                getVideoInfo().hideNow();
            }
            submitTask(context, null);
        }
    }

    protected void handleBufferingStart(Boolean message) {
        // onInfo runs before any check, so it is reported even when params, the resource or the
        // play index are missing.
        onInfo(null, 701, -1, null);
        PlayerParams params = getPlayerParams();
        if (params != null) {
            MediaResource mediaresource = params.videoParams.getMediaResource();
            if (mediaresource != null && mediaresource.getPlayIndex() != null) {
                // True requests play-when-ready. Null or false starts playback directly. Both
                // branches run only when the resource and its play index are present.
                if (message != null && message) {
                    setPlayWhenReady(true);
                } else {
                    onStartPlayback();
                }
                if (getVideoInfo() != null) {
                    getVideoInfo().hideNow();
                }
            }
        }
    }
}
