package tv.danmaku.biliplayer.view;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.bilibili.base.BiliContext;

/**
 * The player's progress bar. Its thumb may be a pair of downloaded animations (the files that
 * getJsonPath names: the first while idle, the second while the user drags); refresh() loads them
 * when both are there, else the bar keeps its default thumb. showSeekHint() plays the thumb once.
 */
public class PlayerSeekBar extends KeyAwareSeekBar {

    private Drawable defaultThumb;
    private LottieDrawable idleThumb;
    private LottieDrawable trackingThumb;
    private boolean tracking;

    public PlayerSeekBar(Context context) {
        super(context);
        defaultThumb = getThumb();
    }

    public PlayerSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        defaultThumb = getThumb();
    }

    /** The idle and dragging thumb files, or null when the app has no files folder yet. */
    public static String[] getJsonPath() {
        Application app = BiliContext.application();
        if (app == null || app.getFilesDir() == null) {
            return null;
        }
        File dir = new File(app.getFilesDir(), "player_seek_bar");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new String[]{new File(dir, "seek_icon_1.json").getAbsolutePath(),
                new File(dir, "seek_icon_2.json").getAbsolutePath()};
    }

    public void refresh() {
        String[] paths = getJsonPath();
        if (paths == null) {
            return;
        }
        idleThumb = load(paths[0]);
        trackingThumb = idleThumb == null ? null : load(paths[1]);
        if (trackingThumb == null) {
            idleThumb = null;
        }
        updateThumb();
    }

    public void startTracking() {
        tracking = true;
        updateThumb();
    }

    public void stopTracking() {
        tracking = false;
        updateThumb();
    }

    public void showSeekHint() {
        Drawable thumb = getThumb();
        if (thumb instanceof LottieDrawable) {
            ((LottieDrawable) thumb).playAnimation();
        }
    }

    private void updateThumb() {
        Drawable thumb = idleThumb == null ? defaultThumb : (tracking ? trackingThumb : idleThumb);
        if (thumb != null && thumb != getThumb()) {
            setThumb(thumb);
        }
    }

    private static LottieDrawable load(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonInputStreamSync(in, path);
            if (result.getValue() == null) {
                return null;
            }
            LottieDrawable drawable = new LottieDrawable();
            drawable.setComposition(result.getValue());
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }
}
