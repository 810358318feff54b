package tv.danmaku.videoplayer.core.common;

import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.Nullable;

import com.bilibili.base.BiliContext;

/**
 * The players' one audio focus: focus is asked of the system once for the whole process, and its
 * changes reach the listener that is current.
 */
public class AudioFocusManager {
    private static final AudioFocusManager INSTANCE = new AudioFocusManager();

    @Nullable
    private AudioManager.OnAudioFocusChangeListener current;

    private final AudioManager.OnAudioFocusChangeListener dispatcher = focusChange -> {
        if (current != null) {
            current.onAudioFocusChange(focusChange);
        }
    };

    public static AudioFocusManager getInstance() {
        return INSTANCE;
    }

    /** Makes the listener current and asks the system for focus; returns AudioManager's answer. */
    public int requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener, int streamType, int durationHint) {
        setListener(listener, true);
        AudioManager audioManager = audioManager();
        return audioManager == null ? AudioManager.AUDIOFOCUS_REQUEST_FAILED
                : audioManager.requestAudioFocus(dispatcher, streamType, durationHint);
    }

    /** An active listener becomes current; an inactive one stops being current. */
    public void setListener(AudioManager.OnAudioFocusChangeListener listener, boolean active) {
        if (active) {
            current = listener;
        } else if (current == listener) {
            current = null;
        }
    }

    /** Gives the focus back to the system when the listener is the current one. */
    public void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        AudioManager audioManager = audioManager();
        if (current == listener && audioManager != null) {
            audioManager.abandonAudioFocus(dispatcher);
        }
    }

    public void removeListener(AudioManager.OnAudioFocusChangeListener listener) {
        setListener(listener, false);
    }

    @Nullable
    private static AudioManager audioManager() {
        Context context = BiliContext.getApplication();
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
